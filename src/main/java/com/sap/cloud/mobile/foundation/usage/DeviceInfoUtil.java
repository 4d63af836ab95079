/*
 * Collects device facts for usage reporting by reading Build fields and Android system services.
 * An emulator check scores seven groups of Build strings, and further helpers report screen size
 * and orientation, network transport with carrier and cell type, RAM plus internal storage, and an
 * OS name/version string. Each helper reads state fresh on every call and shares nothing with the
 * others. Missing services or permissions lead to defaults (zero sizes, "unknown" strings, null
 * carrier) and never to an exception; a missing ConnectivityManager is the one case not checked.
 */
package com.sap.cloud.mobile.foundation.usage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

/**
 * Utility class for device info
 */
@SuppressWarnings("WeakerAccess")
public class DeviceInfoUtil {

    /**
     * Compared against the OS brand string obtained by reflection in isHarmony.
     */
    private static final String HARMONY = "harmony";

    /**
     * Only static helpers; no instances.
     */
    private DeviceInfoUtil(){}

    /**
     * <p>Determines if the Android application is running on a simulator or not. Returns "Simulator" or "Device".</p>
     */
    static String getSimulatorOrDevice() {
        // Each of the seven checks below adds at most one point, and more than two points means
        // "Simulator". For example, hardware "ranchu" plus a matching product and fingerprint
        // scores 3, giving "Simulator", while a phone whose manufacturer is "unknown" scores 1,
        // giving "Device".
        boolean isEmu = false;
        int points = 0;

        // Check product
        isEmu = Build.PRODUCT.contains("sdk") ||
                Build.PRODUCT.contains("google_sdk") ||
                Build.PRODUCT.contains("sdk_google") ||
                Build.PRODUCT.contains("sdk_x86") ||
                Build.PRODUCT.contains("sdk_gphone_x86_64") ||
                Build.PRODUCT.contains("Andy")||
                Build.PRODUCT.contains("nox")||
                Build.PRODUCT.contains("Droid4X")||
                Build.PRODUCT.contains("vbox86p");
        if (isEmu) {
            points++;
        }
        // Check manufacturer
        if(Build.MANUFACTURER.equals("unknown") ||
                Build.MANUFACTURER.equals("Genymotion") ||
                Build.MANUFACTURER.contains("Andy") ||
                Build.MANUFACTURER.contains("nox") ||
                Build.MANUFACTURER.contains("MIT")){
            points++;
        }
        // Check brand
        if(Build.BRAND.equals("generic") ||
                Build.BRAND.equals("generic_x86") ||
                Build.BRAND.contains("Andy"))
            points++;
        // Check device name
        if(Build.DEVICE.contains("generic") ||
                Build.DEVICE.contains("generic_x86") ||
                Build.DEVICE.contains("generic_x86_64") ||
                Build.DEVICE.contains("Andy") ||
                Build.DEVICE.contains("nox") ||
                Build.DEVICE.contains("Droid4X")||
                Build.DEVICE.contains("vbox86p"))
            points++;
        // Check model
        if(Build.MODEL.equals("sdk") ||
                Build.MODEL.equals("google_sdk") ||
                Build.MODEL.equals("Android SDK built for x86") ||
                Build.MODEL.equals("Android SDK built for x86_64") ||
                Build.MODEL.contains("Andy")||
                Build.MODEL.contains("Droid4X"))
            points++;
        // Check hardware
        if(Build.HARDWARE.equals("goldfish") ||
                Build.HARDWARE.equals("ranchu") ||
                Build.HARDWARE.contains("nox") ||
                Build.HARDWARE.equals("vbox86")){
            points++;
        }
        // Check fingerprint
        if (Build.FINGERPRINT.contains("generic/sdk/generic")
                || Build.FINGERPRINT.contains("generic/google_sdk/generic")
                || Build.FINGERPRINT.contains("generic_x86/sdk_x86/generic_x86")
                || Build.FINGERPRINT.contains("generic_x86_64")
                || Build.FINGERPRINT.contains("sdk_gphone_x86_64/generic_x86_64")
                ||Build.FINGERPRINT.contains("Andy") ||
                Build.FINGERPRINT.contains("vbox86p") ||
                Build.FINGERPRINT.contains("generic/vbox86p/vbox86p")){
            points++;
        }

        // The threshold is strictly greater than 2, so a score of exactly 2 still counts as a
        // device.
        if(points > 2 ) {
            return "Simulator";
        } else {
            return "Device";
        }
    }

    /** Returns a DeviceScreenInfo object containing the relevant device display related attributes, such as width height, and orientation.
     *
     * @param appContext The application context used to retrieve these properties.
     * @return A DeviceScreenInfo object containing all of the device dimensions related information.
     */
    static DeviceScreenInfo getScreenInfo(Context appContext) {

        // If the WindowManager or its display is missing, size stays 0×0 and rotation stays
        // ROTATION_0, so the result is 0, 0, "portrait".
        WindowManager wm =
                (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        Display display = null;
        int rotation = Surface.ROTATION_0;
        if(wm != null){
            display = wm.getDefaultDisplay();
        }

        if(display != null) {
            // Fills size in pixels and reads the current rotation from the same display.
            display.getSize(size);
            rotation = display.getRotation();
        }

        String orientationStr = getOrientation(rotation);

        return new DeviceScreenInfo(size.x, size.y, orientationStr);
    }


    /** Returns a DeviceNetwork object containing the relevant Networking related information, including connect status, wifi connection status, cellular connection status,
     * cellular carrier name and cellular network type.
     *
     * @param appContext The application context used to retrieve the networking information.
     * @return A DeviceNetworkInfo object containing the relevant Networking related information.
     */
    static DeviceNetworkInfo getNetworkingInfo(Context appContext) {

        ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network gives null capabilities, which produces an all-false result with null
        // carrier and network type.
        Network activeNetwork = cm.getActiveNetwork();
        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);

        if(networkCapabilities == null) {
            return new DeviceNetworkInfo(false, false, false, null, null);
        } else {
            boolean hasCellularTransport = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            boolean hasWifiTransport = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            // Only Wi-Fi or cellular transports count as connected; other transports such as
            // Ethernet report not connected.
            boolean isConnected = hasWifiTransport || hasCellularTransport;

            String carrier = null;
            String networkTypeStr = null;

            if(isConnected) {
                // 0 is TelephonyManager.NETWORK_TYPE_UNKNOWN, so without READ_PHONE_STATE or a
                // TelephonyManager the type string is "NETWORK_TYPE_UNKNOWN".
                int networkType = 0;
                TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

                if (tm != null) {
                    // Runs even on a Wi-Fi-only connection, so a carrier name can be reported
                    // while no cellular transport is active.
                    carrier = tm.getNetworkOperatorName();

                    // Need to check for permission before we get the network type.
                    if(ActivityCompat.checkSelfPermission(appContext, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        networkType = tm.getDataNetworkType();
                    }

                }

                networkTypeStr = getCellNetworkType(networkType);
            }

            return new DeviceNetworkInfo(isConnected, hasWifiTransport, hasCellularTransport, carrier, networkTypeStr);
        }
    }


    /** Returns the DeviceMemoryInfo object containing the relevant memory related information, such as the amount of ram, total memory and free memory available.
     *
     * @param appContext The Application context used to retrieve the memory information.
     * @return A DeviceMemoryInfo object containing the relevant memory information.
     */
    static DeviceMemoryInfo getMemoryInfo(Context appContext) {

        // The storage object is built first and the RAM figure is then written into it; all values
        // are bytes.
        long totalRAM = getTotalRam(appContext);
        DeviceMemoryInfo info = getTotalInternalMemorySize(appContext);
        info.ramTotalBytes = totalRAM;
        return info;
    }

    /** Returns the device os version
     */
    public static String getDeviceOSVersion() {
        // Produces "HarmonyOS/<version>" or "Android/<release>", for example "Android/13"; an
        // unreadable version gives "HarmonyOS/".
        if(isHarmony()) {
            return "HarmonyOS" +  "/" + getHarmonyOSVersion();
        }
        return  "Android" + "/" + Build.VERSION.RELEASE;
    }

    public static Boolean isSamsung(){
        // Lower-casing both manufacturer and brand makes the match case-insensitive, and either
        // field alone is enough.
        return Build.MANUFACTURER.toLowerCase().contains("samsung") || Build.BRAND.toLowerCase().contains("samsung");
    }

    private static Boolean isHarmony() {
        try {
            // The class and method are looked up reflectively; invoke passes the class as
            // receiver, which is ignored for a static method. Any Throwable, such as a missing
            // class, results in false.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return HARMONY.equals(osBrand);
        } catch (Throwable x) {
            //probably not harmony
        }
        return false;
    }

    private static String getHarmonyOSVersion() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            // Reads a system property through the hidden SystemProperties class by reflection; a
            // null value or any failure returns "".
            String version = (String) c.getDeclaredMethod("get", String.class).invoke(c, "hw_sc.build.platform.version");
            if (version != null) {
                return version;
            }
        } catch (Throwable e) {
            //probably not harmony
        }
        return "";
    }

    private static long getTotalRam(Context appContext) {

        // Without an ActivityManager, memInfo is never filled, so totalMem stays 0.
        ActivityManager actManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        if(actManager != null) {
            actManager.getMemoryInfo(memInfo);
        }
        return memInfo.totalMem;
    }

    private static DeviceMemoryInfo getTotalInternalMemorySize(Context appContext) {
        // Measures the filesystem that holds the app's files directory; getFreeBytes counts all
        // free bytes there, not only those available to the app.
        StatFs stat = new StatFs(appContext.getFilesDir().getAbsolutePath());
        final long total = stat.getTotalBytes();
        long free = stat.getFreeBytes();
        return new DeviceMemoryInfo(total,free);
    }

    private static String getOrientation(int rotation) {
        // Any rotation value outside the four Surface constants is reported as "unknown".
        String orientation = "unknown";
        switch(rotation) {
            // The natural orientation of the display.
            case Surface.ROTATION_0:
                orientation = "portrait";
                break;

            // Rotation constant: 90 degree rotation (counterclockwise).
            case Surface.ROTATION_90:
                // 90° maps to "landscapeLeft" and 270° to "landscapeRight".
                orientation = "landscapeLeft";
                break;

            // Rotation constant: 180 degree rotation.
            case Surface.ROTATION_180:
                // 180° is reported the same as 0°, so an upside-down display is not distinguished
                // from the natural one.
                orientation = "portrait";
                break;

            // Rotation constant: 270 degree rotation (counterclockwise).
            case Surface.ROTATION_270:
                orientation = "landscapeRight";
                break;

            default:
                break;
        }
        return orientation;
    }

    /**
     * Maps TelephonyManager constants to their names; any value not listed, such as
     * NETWORK_TYPE_NR, falls to the default "NETWORK_TYPE_UNKNOWN".
     */
    private static String getCellNetworkType(int networkType) {
        String retVal;
        switch(networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                retVal = "NETWORK_TYPE_UNKNOWN";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                retVal = "NETWORK_TYPE_GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                retVal = "NETWORK_TYPE_EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                retVal = "NETWORK_TYPE_UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                retVal = "NETWORK_TYPE_CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                retVal = "NETWORK_TYPE_EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                retVal = "NETWORK_TYPE_EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                retVal = "NETWORK_TYPE_1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                retVal = "NETWORK_TYPE_HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                retVal = "NETWORK_TYPE_HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                retVal = "NETWORK_TYPE_HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                retVal = "NETWORK_TYPE_IDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                retVal = "NETWORK_TYPE_EVDO_B";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                retVal = "NETWORK_TYPE_LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                retVal = "NETWORK_TYPE_EHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                retVal = "NETWORK_TYPE_HSPAP";
                break;
            case TelephonyManager.NETWORK_TYPE_GSM:
                retVal = "NETWORK_TYPE_GSM";
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                retVal = "NETWORK_TYPE_TD_SCDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                retVal = "NETWORK_TYPE_IWLAN";
                break;
            default:
                retVal = "NETWORK_TYPE_UNKNOWN";
        }

        return retVal;
    }
}
