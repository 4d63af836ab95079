/*
 * Gives every settings subclass one shared Parcelable base, so each subclass only writes its own
 * fields and supplies a CREATOR that reads them back.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcelable;

/**
 * Base of the settings a screen is initialized with. Settings travel between components as
 * Parcelables: each subclass writes its fields in writeToParcel and reads them back, in the same
 * order, through its CREATOR.
 */
public abstract class ScreenSettings implements Parcelable {

    @Override
    public int describeContents() {
        // Zero declares no special contents, such as file descriptors, in the parcel.
        return 0;
    }
}
