/*
 * Carries the title, detail text, button texts and two button visibility flags for a screen that
 * offers to enable fingerprint use, and can be sent between Android components as a Parcel. A
 * nested Builder collects the values, and build() copies them into a new instance. CREATOR
 * restores an instance through the protected Parcel constructor, which reads fields in the order
 * writeToParcel writes them. In this builder the Skip button starts hidden and the Enable button
 * starts visible.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings for a screen that enables the fingerprint feature to the user.
 */
@Deprecated
public class EnableFingerprintScreenSettings extends ScreenSettings {

    /**
     * Each text stays null unless its setter was called, and a null string round-trips through the
     * Parcel unchanged.
     */
    private String title;
    private String detailText;
    private String skipButtonText;
    private String enableButtonText;
    /**
     * In the Parcel these flags are stored as ints, 1 for true and 0 for false.
     */
    private boolean skipButtonVisible;
    private boolean enableButtonVisible;

    /**
     * Values are copied, so later changes to the builder leave this instance as it was.
     */
    private EnableFingerprintScreenSettings(Builder builder) {
        this.title = builder.title;
        this.detailText = builder.detailText;
        this.skipButtonText = builder.skipButtonText;
        this.enableButtonText = builder.enableButtonText;
        this.skipButtonVisible = builder.skipButtonVisible;
        this.enableButtonVisible = builder.enableButtonVisible;
    }

    /**
     * The read order of four strings and then two ints must match writeToParcel exactly, or values
     * would land in the wrong fields. Only an int of exactly 1 restores true.
     */
    protected EnableFingerprintScreenSettings(Parcel in) {
        this.title = in.readString();
        this.detailText = in.readString();
        this.skipButtonText = in.readString();
        this.enableButtonText = in.readString();
        this.skipButtonVisible = in.readInt() == 1;
        this.enableButtonVisible = in.readInt() == 1;
    }

    /**
     * Android calls createFromParcel to rebuild the object; newArray only allocates a null-filled
     * array.
     */
    public static final Parcelable.Creator<EnableFingerprintScreenSettings> CREATOR = new Parcelable.Creator<EnableFingerprintScreenSettings>() {
        @Override
        public EnableFingerprintScreenSettings createFromParcel(Parcel in) {
            return new EnableFingerprintScreenSettings(in);
        }

        @Override
        public EnableFingerprintScreenSettings[] newArray(int size) {
            return new EnableFingerprintScreenSettings[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getDetailText() {
        return detailText;
    }

    public String getSkipButtonText() {
        return skipButtonText;
    }

    public String getEnableButtonText() {
        return enableButtonText;
    }

    public boolean isSkipButtonVisible() {
        return skipButtonVisible;
    }

    public boolean isEnableButtonVisible() {
        return enableButtonVisible;
    }

    /**
     * The flags argument is not used. With the builder defaults the two trailing ints are 0 for
     * skip and 1 for enable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.detailText);
        dest.writeString(this.skipButtonText);
        dest.writeString(this.enableButtonText);
        dest.writeInt(this.skipButtonVisible ? 1 : 0);
        dest.writeInt(this.enableButtonVisible ? 1 : 0);
    }

    /**
     * Obtain a builder to build {@link EnableFingerprintScreenSettings}.
     */
    public static class Builder {
        private String title;
        private String detailText;
        private String skipButtonText;
        private String enableButtonText;
        /**
         * Unlike the other flag, the Skip button starts hidden, so a caller must call
         * setSkipButtonVisible(true) to show it.
         */
        private boolean skipButtonVisible = false;
        private boolean enableButtonVisible = true;

        /**
         * Set a title.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a detail text.
         */
        public Builder setDetailText(String detailText) {
            this.detailText = detailText;
            return this;
        }

        /**
         * Set a text for the Skip button.
         */
        public Builder setSkipButtonText(String skipButtonText) {
            this.skipButtonText = skipButtonText;
            return this;
        }

        /**
         * Set a text for the Enable button.
         */
        public Builder setEnableButtonText(String enableButtonText) {
            this.enableButtonText = enableButtonText;
            return this;
        }

        /**
         * Set whether the Skip button is visible. Defaults to false.
         */
        public Builder setSkipButtonVisible(Boolean skipButtonVisible) {
            // The Boolean is unboxed on assignment, so a null argument throws
            // NullPointerException.
            this.skipButtonVisible = skipButtonVisible;
            return this;
        }

        /**
         * Set whether the Enable button is visible. Defaults to true.
         */
        public Builder setEnableButtonVisible(Boolean enableButtonVisible) {
            this.enableButtonVisible = enableButtonVisible;
            return this;
        }

        /**
         * Construct a {@code EnableFingerprintScreenSettings} with these settings.
         */
        public EnableFingerprintScreenSettings build() {
            // Each call returns a fresh instance from the builder's current state; the builder can
            // be reused.
            return new EnableFingerprintScreenSettings(this);
        }
    }
}
