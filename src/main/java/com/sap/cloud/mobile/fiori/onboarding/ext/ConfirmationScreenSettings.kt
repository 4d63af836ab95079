package com.sap.cloud.mobile.fiori.onboarding.ext

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.sap.cloud.mobile.onboarding.R

/**
 * Defines the contents/settings for a [ConfirmationScreen](com.sap.cloud.mobile.onboarding.ConfirmationScreen).
 */
class ConfirmationScreenSettings private constructor() : ScreenSettings() {
    /**
     * A [String] representing a known confirmation type.
     */
    var type: String = TYPE_RESET
        private set

    /**
     * A [String] representing the message to display on the confirmation screen.
     */
    lateinit var message: String
        private set

    /**
     * A [String] representing the title to display on the confirmation screen.
     */
    var title: String? = null
        private set

    /**
     * A [String] representing the caption of the positive button (e.g. yes).
     *
     */
    var positiveButtonCaption: String? = null
        private set

    /**
     * A [String] representing the caption of the negative button (e.g. cancel).
     *
     */
    var negativeButtonCaption: String? = null
        private set

    /**
     * Copies the builder's values; build() has already checked that message is initialized, so
     * reading it here cannot throw.
     */
    internal constructor(builder: Builder) : this() {
        type = builder.type
        message = builder.message
        title = builder.title
        positiveButtonCaption = builder.positiveButtonCaption
        negativeButtonCaption = builder.negativeButtonCaption
    }

    /**
     * Fields are read in the same order writeToParcel writes them; a null type falls back to
     * TYPE_RESET and a null message to an empty string.
     */
    internal constructor(source: Parcel) : this() {
        type = source.readString() ?: TYPE_RESET
        message = source.readString() ?: ""
        title = source.readString()
        positiveButtonCaption = source.readString()
        negativeButtonCaption = source.readString()
    }

    /**
     * Write order must match the Parcel constructor's read order, since Parcel values carry no
     * field names.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(message)
        dest.writeString(title)
        dest.writeString(positiveButtonCaption)
        dest.writeString(negativeButtonCaption)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builder to configure an instance of [ConfirmationScreenSettings].
     */

    class Builder(context: Context) {
        internal var type: String = TYPE_RESET
        internal lateinit var message: String
        internal var title: String? = null
        internal var positiveButtonCaption: String
        internal var negativeButtonCaption: String

        /**
         * Captions default to localized yes/no strings from the given context, so build() needs
         * only a message.
         */
        init {
            positiveButtonCaption = context.getString(R.string.confirm_yes)
            negativeButtonCaption = context.getString(R.string.confirm_no)
        }

        fun setType(type: String): Builder {
            this.type = type
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setPositiveButtonCaption(caption: String): Builder {
            positiveButtonCaption = caption
            return this
        }

        fun setNegativeButtonCaption(caption: String): Builder {
            negativeButtonCaption = caption
            return this
        }

        /**
         * message is lateinit with no default, so building without setMessage fails here with
         * IllegalStateException rather than later on first access.
         */
        fun build(): ConfirmationScreenSettings {
            if (!::message.isInitialized)
                throw IllegalStateException("Message must be provided.")

            return ConfirmationScreenSettings(this)
        }
    }

    /**
     * Named CREATOR so Android can find the Parcelable.Creator through the class's static CREATOR
     * field.
     */
    companion object CREATOR : Parcelable.Creator<ConfirmationScreenSettings> {
        /**
         * Used to reset application.
         */
        const val TYPE_RESET = "reset"

        /**
         * Used before logout to prompt for confirmation.
         */
        const val TYPE_LOGOUT = "logout"

        /**
         * Used when unregistering device from backend system to prompt for confirmation.
         */
        const val TYPE_REGISTRATION_DELETION = "registration_deletion"

        /**
         * Used when the EULA is not accepted.
         */
        const val TYPE_EULA_DISAGREE = "eula_disagree"

        override fun createFromParcel(parcel: Parcel): ConfirmationScreenSettings {
            return ConfirmationScreenSettings(parcel)
        }

        override fun newArray(size: Int): Array<ConfirmationScreenSettings?> {
            return arrayOfNulls(size)
        }
    }
}
