/*
 * Adds a second instruction text to the shared offline error texts for the transaction failure
 * screen. Builder reuses the BaseBuilder setters and adds setInstruction2; build() copies
 * everything through the private constructor, and CREATOR restores an instance from a Parcel.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext

import android.os.Parcel
import android.os.Parcelable

/**
 * Defines the contents/settings for an offline transaction failed error screen.
 */
class OfflineTransactionIssueScreenSettings : OfflineErrorBaseScreenSettings {
    var instruction2: String? = null
        private set

    private constructor(builder: Builder) : super(builder) {
        instruction2 = builder.instruction2
    }

    private constructor(source: Parcel) : super(source) {
        // Fourth string in the parcel, after the header, instruction and button text read by the
        // base class.
        instruction2 = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(instruction2)
    }

    class Builder : BaseBuilder<Builder>() {
        internal var instruction2: String? = null
            private set

        fun setInstruction2(instruction2: String?): Builder {
            this.instruction2 = instruction2
            return this
        }

        /**
         * No field is checked, so an instance may have every text null.
         */
        fun build(): OfflineTransactionIssueScreenSettings {
            return OfflineTransactionIssueScreenSettings(this)
        }
    }

    companion object CREATOR : Parcelable.Creator<OfflineTransactionIssueScreenSettings> {
        override fun createFromParcel(parcel: Parcel): OfflineTransactionIssueScreenSettings {
            return OfflineTransactionIssueScreenSettings(parcel)
        }

        override fun newArray(size: Int): Array<OfflineTransactionIssueScreenSettings?> {
            return arrayOfNulls(size)
        }
    }
}
