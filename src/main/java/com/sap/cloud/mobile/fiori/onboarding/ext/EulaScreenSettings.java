/*
 * Holds the button texts, title, title visibility and document URL for a EULA screen, and can be
 * passed between Android components as a Parcel. The nested Builder collects the values, and
 * build() copies them into a new instance. CREATOR recreates an instance through the protected
 * Parcel constructor, whose reads must match the write order in writeToParcel. The URL starts as a
 * file URL into the app's raw resources, and the title starts hidden.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings for a screen used for the EULA.
 */
public class EulaScreenSettings extends ScreenSettings {

    /**
     * These strings are null unless the builder set them; eulaUrl is null only if a caller passed
     * null.
     */
    private String agreeButtonText;
    private String rejectButtonText;
    private String title;
    private String eulaUrl;
    /**
     * The false initializer runs before either constructor body, which then overwrites it, so the
     * stored value always comes from the builder or the Parcel.
     */
    private boolean titleVisible = false;

    /**
     * Reads four strings and then one int, in the order writeToParcel writes them; a mismatch
     * would put, for example, the title into eulaUrl. Only an int of exactly 1 makes the title
     * visible.
     */
    protected EulaScreenSettings(Parcel in) {
        this.agreeButtonText = in.readString();
        this.rejectButtonText = in.readString();
        this.title = in.readString();
        this.eulaUrl = in.readString();
        this.titleVisible = in.readInt() == 1;
    }

    /**
     * Copies each builder value by value, so reusing the builder later does not change this
     * instance.
     */
    private EulaScreenSettings(Builder builder) {
        this.agreeButtonText = builder.agreeButtonText;
        this.rejectButtonText = builder.rejectButtonText;
        this.title = builder.title;
        this.eulaUrl = builder.eulaUrl;
        this.titleVisible = builder.titleVisible;
    }

    public static final Parcelable.Creator<EulaScreenSettings> CREATOR = new Parcelable.Creator<EulaScreenSettings>() {
        @Override
        public EulaScreenSettings createFromParcel(Parcel in) {
            return new EulaScreenSettings(in);
        }

        @Override
        public EulaScreenSettings[] newArray(int size) {
            return new EulaScreenSettings[size];
        }
    };

    /**
     * flags is ignored. With builder defaults the final int is 0, because the title starts hidden.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.agreeButtonText);
        dest.writeString(this.rejectButtonText);
        dest.writeString(this.title);
        dest.writeString(this.eulaUrl);
        dest.writeInt(this.titleVisible ? 1 : 0);
    }

    public String getAgreeButtonText() {
        return agreeButtonText;
    }

    public String getRejectButtonText() {
        return rejectButtonText;
    }

    public String getTitle() {
        return title;
    }

    public String getEulaUrl() {
        return eulaUrl;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    /**
     * Obtain a builder to build {@link EulaScreenSettings}.
     */
    public static class Builder {
        private String agreeButtonText;
        private String rejectButtonText;
        private String title;
        /**
         * Preset file URL into the app's raw resources, used unless setEulaUrl replaces it.
         */
        private String eulaUrl = "file:///android_res/raw/eula.html";
        private boolean titleVisible = false;

        /**
         * Set a text for the agree button.
         */
        public Builder setAgreeButtonText(String agreeButtonText) {
            this.agreeButtonText = agreeButtonText;
            return this;
        }

        /**
         * Set a text for the reject button.
         */
        public Builder setRejectButtonText(String rejectButtonText) {
            this.rejectButtonText = rejectButtonText;
            return this;
        }

        /**
         * Set the title text.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the EULA url. Defaults to eula.html in the raw resources.
         */
        public Builder setEulaUrl(String eulaUrl) {
            this.eulaUrl = eulaUrl;
            return this;
        }

        /**
         * Set whether the title is visible. Defaults to false.
         */
        public Builder setTitleVisible(boolean titleVisible) {
            this.titleVisible = titleVisible;
            return this;
        }

        /**
         * Construct a {@code EulaScreenSettings} with these settings.
         */
        public EulaScreenSettings build() {
            // Returns a new instance on each call, reflecting the builder's current values.
            return new EulaScreenSettings(this);
        }
    }
}
