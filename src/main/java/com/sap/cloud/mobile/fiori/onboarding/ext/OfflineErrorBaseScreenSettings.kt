/*
 * Stores the header, instruction and button text common to offline error screens, filled either
 * from a BaseBuilder or from a Parcel. Subclasses call super.writeToParcel first and append their
 * own fields after these three.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext

import android.os.Parcel

/**
 * Abstract base class for specific offline error screen settings.
 */
abstract class OfflineErrorBaseScreenSettings : ScreenSettings {
    var headerText: String? = null
        protected set
    var instruction: String? = null
        protected set
    var buttonText: String? = null
        protected set

    protected constructor(builder: BaseBuilder<*>) : super() {
        headerText = builder.headerText
        instruction = builder.instruction
        buttonText = builder.buttonText
    }

    /**
     * Reads strictly in writeToParcel's order; swapping two reads would silently exchange the
     * texts.
     */
    protected constructor(source: Parcel) : super() {
        headerText = source.readString()
        instruction = source.readString()
        buttonText = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(headerText)
        dest.writeString(instruction)
        dest.writeString(buttonText)
    }

    override fun describeContents(): Int {
        return 0
    }
}
