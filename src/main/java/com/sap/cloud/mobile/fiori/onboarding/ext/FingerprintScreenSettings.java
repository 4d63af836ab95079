/*
 * Carries the title, detail text, Passcode button text and four visibility flags for a fingerprint
 * verification screen, and can be passed between Android components as a Parcel. The nested
 * Builder collects the values, and build() copies them into a new instance. CREATOR recreates an
 * instance through the protected Parcel constructor, which must read fields in the order
 * writeToParcel writes them. Strings are null unless set, and all four flags start as true.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings for a screen used for fingerprint verification.
 */
@Deprecated
public class FingerprintScreenSettings extends ScreenSettings {

    /**
     * Each string is null if never set; Parcel.writeString and readString preserve null.
     */
    private String title;
    private String detailText;
    private String passcodeButtonText;
    private boolean titleVisible;
    /**
     * textVisible is exposed as isDetailTextVisible and imageVisible as isFingerprintImageVisible,
     * and their builder setters use those longer names.
     */
    private boolean textVisible;
    private boolean imageVisible;
    private boolean passcodeButtonVisible;

    /**
     * Copies each value by value, so later builder changes do not reach this instance.
     */
    private FingerprintScreenSettings(Builder builder) {
        this.title = builder.title;
        this.detailText = builder.detailText;
        this.passcodeButtonText = builder.passcodeButtonText;
        this.titleVisible = builder.titleVisible;
        this.textVisible = builder.textVisible;
        this.imageVisible = builder.imageVisible;
        this.passcodeButtonVisible = builder.passcodeButtonVisible;
    }

    /**
     * Reads three strings and then four ints, the same sequence writeToParcel uses. Reordering the
     * int reads would swap visibility flags, for example the title flag with the image flag. Only
     * an int of exactly 1 restores true.
     */
    protected FingerprintScreenSettings(Parcel in) {
        this.title = in.readString();
        this.detailText = in.readString();
        this.passcodeButtonText = in.readString();
        this.titleVisible = in.readInt() == 1;
        this.textVisible = in.readInt() == 1;
        this.imageVisible = in.readInt() == 1;
        this.passcodeButtonVisible = in.readInt() == 1;
    }

    /**
     * Android uses createFromParcel to rebuild instances; newArray allocates a null-filled array
     * of the requested size.
     */
    public static final Parcelable.Creator<FingerprintScreenSettings> CREATOR = new Parcelable.Creator<FingerprintScreenSettings>() {
        @Override
        public FingerprintScreenSettings createFromParcel(Parcel in) {
            return new FingerprintScreenSettings(in);
        }

        @Override
        public FingerprintScreenSettings[] newArray(int size) {
            return new FingerprintScreenSettings[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getDetailText() {
        return detailText;
    }

    public String getPasscodeButtonText() {
        return passcodeButtonText;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public boolean isDetailTextVisible() {
        return textVisible;
    }

    public boolean isFingerprintImageVisible() {
        return imageVisible;
    }

    public boolean isPasscodeButtonVisible() {
        return passcodeButtonVisible;
    }

    /**
     * flags is ignored. With builder defaults the four trailing ints are 1, 1, 1, 1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.detailText);
        dest.writeString(this.passcodeButtonText);
        dest.writeInt(this.titleVisible ? 1 : 0);
        dest.writeInt(this.textVisible ? 1 : 0);
        dest.writeInt(this.imageVisible ? 1 : 0);
        dest.writeInt(this.passcodeButtonVisible ? 1 : 0);
    }

    /**
     * Obtain a builder to build {@link FingerprintScreenSettings}.
     */
    public static class Builder {
        private String title;
        private String detailText;
        private String passcodeButtonText;
        /**
         * A screen built without visibility setters reports the title, detail text, image and
         * Passcode button as visible.
         */
        private boolean titleVisible = true;
        private boolean textVisible = true;
        private boolean imageVisible = true;
        private boolean passcodeButtonVisible = true;

        /**
         * Set a title for the screen.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a detail text for the screen.
         */
        public Builder setDetailText(String detailText) {
            this.detailText = detailText;
            return this;
        }

        /**
         * Set a text for the Passcode button.
         */
        public Builder setPasscodeButtonText(String passcodeButtonText) {
            this.passcodeButtonText = passcodeButtonText;
            return this;
        }

        /**
         * Set whether the title label is visible. Defaults to true.
         */
        public Builder setTitleVisible(Boolean titleVisible) {
            this.titleVisible = titleVisible;
            return this;
        }

        /**
         * Set whether the detail text is visible. Defaults to true.
         */
        public Builder setDetailTextVisible(Boolean textVisible) {
            // The Boolean is unboxed into the primitive field, so passing null throws
            // NullPointerException at this call.
            this.textVisible = textVisible;
            return this;
        }

        /**
         * Set whether the fingerprint image is visible. Defaults to true.
         */
        public Builder setFingerprintImageVisible(Boolean imageVisible) {
            this.imageVisible = imageVisible;
            return this;
        }

        /**
         * Set whether the Passcode button is visible. Defaults to true.
         */
        public Builder setPasscodeButtonVisible(Boolean passcodeButtonVisible) {
            this.passcodeButtonVisible = passcodeButtonVisible;
            return this;
        }

        /**
         * Construct a {@code FingerprintScreenSettings} with these settings.
         */
        public FingerprintScreenSettings build() {
            // May be called repeatedly; each call yields an independent instance with the
            // builder's current values.
            return new FingerprintScreenSettings(this);
        }
    }
}
