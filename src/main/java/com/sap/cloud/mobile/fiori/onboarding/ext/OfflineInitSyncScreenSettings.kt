/*
 * Carries a header and a description for the offline initial sync screen and moves them across
 * Parcel boundaries. Callers fill an OfflineInitSyncScreenSettings.Builder and call build(), which
 * copies both nullable values into the private constructor; CREATOR rebuilds an instance by
 * reading the two strings back in the order writeToParcel wrote them.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext

import android.os.Parcel
import android.os.Parcelable

/**
 * Defines the contents/settings for an [OfflineInitSyncScreen](com.sap.cloud.mobile.onboarding.offlineinitsync.OfflineInitSyncScreen).
 */
class OfflineInitSyncScreenSettings : ScreenSettings {
    var headerText: String? = null
        private set

    var description: String? = null
        private set

    /**
     * Private constructor used by CREATOR.
     */
    private constructor(source: Parcel) : super() {
        // Header first, then description, matching writeToParcel.
        headerText = source.readString()
        description = source.readString()
    }

    private constructor(builder: Builder) : super() {
        headerText = builder.headerText
        description = builder.description
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(headerText)
        dest.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Neither field is required, so build() never throws and unset values stay null.
     */
    class Builder {
        internal var headerText: String? = null
            private set
        internal var description: String? = null
            private set

        fun setHeaderText(header: String?): Builder {
            headerText = header
            return this
        }

        fun setDescription(details: String?): Builder {
            description = details
            return this
        }

        fun build(): OfflineInitSyncScreenSettings {
            return OfflineInitSyncScreenSettings(this)
        }
    }

    companion object CREATOR : Parcelable.Creator<OfflineInitSyncScreenSettings> {
        override fun createFromParcel(parcel: Parcel): OfflineInitSyncScreenSettings {
            return OfflineInitSyncScreenSettings(parcel)
        }

        /**
         * Returns an array of the given size with every slot null, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<OfflineInitSyncScreenSettings?> {
            return arrayOfNulls(size)
        }
    }
}
