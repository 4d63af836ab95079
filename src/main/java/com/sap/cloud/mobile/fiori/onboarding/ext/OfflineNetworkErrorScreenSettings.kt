/*
 * Adds an illustration resource id to the shared offline error texts. Builder inherits the text
 * setters from BaseBuilder and adds setIllustration; build() hands it to the private constructor,
 * which lets the base class copy the texts and then copies the id.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext

import android.os.Parcel
import android.os.Parcelable

/**
 * Defines the contents/settings for an offline network error screen.
 */
class OfflineNetworkErrorScreenSettings : OfflineErrorBaseScreenSettings {
    /**
     * Stays 0 when setIllustration is never called.
     */
    var imageResId = 0
        private set

    private constructor(builder: Builder) : super(builder) {
        imageResId = builder.imageResId
    }

    private constructor(source: Parcel) : super(source) {
        // Read after the base class's three strings, since writeToParcel writes the int last.
        imageResId = source.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(imageResId)
    }

    class Builder : BaseBuilder<Builder>() {
        internal var imageResId = 0
            private set

        fun setIllustration(imageResId: Int): Builder {
            this.imageResId = imageResId
            return this
        }

        fun build(): OfflineNetworkErrorScreenSettings {
            return OfflineNetworkErrorScreenSettings(this)
        }
    }

    companion object CREATOR : Parcelable.Creator<OfflineNetworkErrorScreenSettings> {
        override fun createFromParcel(parcel: Parcel): OfflineNetworkErrorScreenSettings {
            return OfflineNetworkErrorScreenSettings(parcel)
        }

        override fun newArray(size: Int): Array<OfflineNetworkErrorScreenSettings?> {
            return arrayOfNulls(size)
        }
    }
}
