/*
 * Holds the texts, button visibility flags and security link for a screen that offers to enable
 * biometrics, in an object that can be passed between Android components as a Parcel. Callers fill
 * the nested Builder, and build() copies its values into a new instance. CREATOR rebuilds an
 * instance from a Parcel through the protected constructor, which must read values in exactly the
 * order writeToParcel writes them. Strings that are never set stay null, while all three
 * visibility flags and the security link start with preset values.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings for a screen that enables the biometric feature to the user.
 *
 */
public class EnableBiometricScreenSettings extends ScreenSettings {

    /**
     * Each of these four strings is null when the builder never set it; a null survives the Parcel
     * round trip because Parcel.writeString accepts null and readString returns it.
     */
    private String title;
    private String detailText;
    private String skipButtonText;
    private String enableButtonText;
    /**
     * The visibility flags are primitives; in a Parcel each one takes a single int, 1 for true and
     * 0 for false.
     */
    private boolean skipButtonVisible;
    private boolean enableButtonVisible;
    private boolean footerLabelVisible;
    /**
     * Holds the builder's preset link unless setUrlSecurity replaced it, and is null if a caller
     * passed null.
     */
    private String urlSecurity;

    /**
     * Copies every builder field by value, so later setter calls on the same builder do not change
     * an instance that build() has already returned.
     */
    private EnableBiometricScreenSettings(Builder builder) {
        this.title = builder.title;
        this.detailText = builder.detailText;
        this.skipButtonText = builder.skipButtonText;
        this.enableButtonText = builder.enableButtonText;
        this.skipButtonVisible = builder.skipButtonVisible;
        this.enableButtonVisible = builder.enableButtonVisible;
        this.footerLabelVisible = builder.footerLabelVisible;
        this.urlSecurity = builder.urlSecurity;
    }

    /**
     * Reads four strings, three ints and a final string, the same sequence writeToParcel writes.
     * Swapping any two reads would move values into the wrong fields, for example the skip text
     * into the title. A flag is true only for an int of exactly 1; 0 or any other value gives
     * false.
     */
    protected EnableBiometricScreenSettings(Parcel in) {
        this.title = in.readString();
        this.detailText = in.readString();
        this.skipButtonText = in.readString();
        this.enableButtonText = in.readString();
        this.skipButtonVisible = in.readInt() == 1;
        this.enableButtonVisible = in.readInt() == 1;
        this.footerLabelVisible = in.readInt() == 1;
        this.urlSecurity = in.readString();
    }

    /**
     * Android uses this to recreate the object. createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<EnableBiometricScreenSettings> CREATOR = new Parcelable.Creator<EnableBiometricScreenSettings>() {
        @Override
        public EnableBiometricScreenSettings createFromParcel(Parcel in) {
            return new EnableBiometricScreenSettings(in);
        }

        @Override
        public EnableBiometricScreenSettings[] newArray(int size) {
            return new EnableBiometricScreenSettings[size];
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

    public boolean isFooterLabelVisible() {
        return footerLabelVisible;
    }

    public boolean isEnableButtonVisible() {
        return enableButtonVisible;
    }

    public String getUrlSecurity() {
        return urlSecurity;
    }

    /**
     * The flags argument is ignored. With the builder defaults for all three flags, the ints
     * written are 1, 1, 1 just before the final link string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.detailText);
        dest.writeString(this.skipButtonText);
        dest.writeString(this.enableButtonText);
        dest.writeInt(this.skipButtonVisible ? 1 : 0);
        dest.writeInt(this.enableButtonVisible ? 1 : 0);
        dest.writeInt(this.footerLabelVisible ? 1 : 0);
        dest.writeString(this.urlSecurity);
    }

    /**
     * Obtain a builder to build {@link EnableBiometricScreenSettings}.
     */
    public static class Builder {
        /**
         * With no setters called, a built instance has null texts and reports all three elements
         * as visible.
         */
        private String title;
        private String detailText;
        private String skipButtonText;
        private String enableButtonText;
        private boolean skipButtonVisible = true;
        private boolean enableButtonVisible = true;
        private boolean footerLabelVisible = true;
        private String urlSecurity = "https://source.android.com/security/features";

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
         * Set whether the Skip button is visible. Defaults to true.
         */
        public Builder setSkipButtonVisible(Boolean skipButtonVisible) {
            // The Boolean argument is unboxed into a primitive field, so passing null throws
            // NullPointerException here rather than in build().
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
         * Set whether the footer label is visible. Defaults to true.
         */
        public Builder setFooterLabelVisible(Boolean footerLabelVisible) {
            this.footerLabelVisible = footerLabelVisible;
            return this;
        }

        /**
         * Set the url security string.
         * <p>
         * Defaults to 'https://source.android.com/security/features'.
         */
        public Builder setUrlSecurity(String urlSecurity) {
            this.urlSecurity = urlSecurity;
            return this;
        }

        /**
         * Construct a {@code EnableBiometricScreenSettings} with these settings.
         */
        public EnableBiometricScreenSettings build() {
            // May be called repeatedly; each call returns a new instance with the builder's
            // current values.
            return new EnableBiometricScreenSettings(this);
        }
    }
}
