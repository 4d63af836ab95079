package com.sap.cloud.mobile.flowv2.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import com.sap.cloud.mobile.fiori.onboarding.ext.ScreenSettings

/**
 * Settings for PrivacyNoticeScreen; null text fields and a zero image id make the screen use its
 * defaults for the chosen type.
 */
class PrivacyNoticeScreenSettings : ScreenSettings {

    var screenType: PrivacyNoticeScreenType = PrivacyNoticeScreenType.CAMERA_NOTICE

    var imageResId: Int = 0

    var screenTitle: String? = null

    var instruction: String? = null

    var buttonLabel: String? = null

    /**
     * Types of privacy notice screens
     */
    enum class PrivacyNoticeScreenType {
        CAMERA_NOTICE, // Camera privacy notice
        NOTIFICATION_NOTICE // Notification privacy notice
    }

    /**
     * Used only by the parcel constructor, which sets every field itself.
     */
    private constructor() : super()

    constructor(builder: Builder) : super() {
        screenType = builder.screenType
        imageResId = builder.imageResId
        screenTitle = builder.screenTitle
        instruction = builder.instruction
        buttonLabel = builder.buttonLabel
    }

    constructor(parcel: Parcel) : this() {
        // A null string falls back to CAMERA_NOTICE; a name matching no constant makes valueOf
        // throw.
        screenType = PrivacyNoticeScreenType.valueOf(parcel.readString() ?: PrivacyNoticeScreenType.CAMERA_NOTICE.name)
        // Fields are read in exactly the order writeToParcel writes them: type name, image id,
        // title, instruction, label. Changing one order without the other shifts every later
        // value.
        imageResId = parcel.readInt()
        screenTitle = parcel.readString()
        instruction = parcel.readString()
        buttonLabel = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The enum is stored by name, so renaming a constant breaks reading parcels written before
        // the rename.
        dest.writeString(screenType.name)
        dest.writeInt(imageResId)
        dest.writeString(screenTitle)
        dest.writeString(instruction)
        dest.writeString(buttonLabel)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Defaults match those of the settings class: camera notice, no image, no custom texts.
     */
    class Builder {
        internal var screenType: PrivacyNoticeScreenType = PrivacyNoticeScreenType.CAMERA_NOTICE

        internal var imageResId: Int = 0

        internal var screenTitle: String? = null

        internal var instruction: String? = null

        internal var buttonLabel: String? = null

        fun build(): PrivacyNoticeScreenSettings {
            return PrivacyNoticeScreenSettings(this)
        }

        /**
         * set privacy notice screen type to CAMERA_NOTICE or NOTIFICATION_NOTICE
         * @param type the privacy screen type
         */
        fun setScreenType(type: PrivacyNoticeScreenType): Builder {
            this.screenType = type
            return this
        }

        /**
         * set drawable resource Id as illustration image using setIllustration API
         * @param imageResId - drawable resource ID
         * @return current Builder
         */
        fun setIllustration(@DrawableRes imageResId: Int): Builder {
            this.imageResId = imageResId
            return this
        }

        /**
         * set screen title using setScreenTitle API
         * @param title - title of this screen
         * @return current Builder
         */
        fun setScreenTitle(title: String?): Builder {
            this.screenTitle = title
            return this
        }

        /**
         * Optional: Set screen instruction. If not provided, it will set the default one.
         *
         * @param instruction the screen instruction
         */
        fun setScreenInstruction(instruction: String?): Builder {
            this.instruction = instruction
            return this
        }

        /**
         * set screen's button name using setButtonLabel API
         * @param buttonLabel - screen's button name
         * @return current Builder
         */
        fun setButtonLabel(buttonLabel: String?): Builder {
            this.buttonLabel = buttonLabel
            return this
        }
    }

    /**
     * Named CREATOR so the Android parcel framework can find it as the class's static creator.
     */
    companion object CREATOR : Parcelable.Creator<PrivacyNoticeScreenSettings> {
        override fun createFromParcel(parcel: Parcel): PrivacyNoticeScreenSettings {
            return PrivacyNoticeScreenSettings(parcel)
        }

        override fun newArray(size: Int): Array<PrivacyNoticeScreenSettings?> {
            return arrayOfNulls(size)
        }
    }
}
