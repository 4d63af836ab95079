package com.sap.cloud.mobile.foundation.common;

import android.os.Build;

/**
 * This class provides information of SAP Mobile SDK
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class About {

    private About() { }

    /**
     * This method returns the current version of the SDK.
     * @return current version
     */
    public static String getSdkVersion() {
        // The version is a fixed literal, so it must be updated by hand on every release.
        return "24.12.0 release";
    }

    /**
     * Method to return Android OS build information.
     * @return Description of installed Android OS
     */
    public static String getOsVersion() {
        // CODENAME is appended after the release number, separated by a single space.
        return Build.VERSION.RELEASE + " " + Build.VERSION.CODENAME;
    }

    /**
     * Method to return Android device information.
     * @return Description of Android device
     */
    public static String getDeviceInfo() {
        // Brand, manufacturer and model are joined with single spaces and may repeat the same
        // name.
        return Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL;
    }

}
