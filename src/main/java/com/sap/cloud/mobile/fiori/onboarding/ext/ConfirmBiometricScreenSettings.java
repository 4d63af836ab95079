/*
 * Bundles a title, detail text, two button texts, three visibility flags and one extra string for
 * a biometric confirmation screen into a Parcelable value. The Builder presets every flag to true
 * and urlSecurity to a fixed non-null string; build() copies all eight values into the private
 * constructor. writeToParcel, placed after CREATOR, emits the fields in the same order the Parcel
 * constructor reads them, and each boolean is stored as an int.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfirmBiometricScreenSettings extends ScreenSettings {

    private String title;
    private String detailText;
    private String passcodeButtonText;
    private String confirmButtonText;
    private boolean passcodeButtonVisible;
    private boolean confirmButtonVisible;
    private boolean footerLabelVisible;
    private String urlSecurity;

    public static class Builder{
        private String title;
        private String detailText;
        private String passcodeButtonText;
        private String confirmButtonText;
        private boolean passcodeButtonVisible = true;
        private boolean confirmButtonVisible = true;
        private boolean footerLabelVisible = true;
        /**
         * The only string with a builder default; the other strings stay null until their setters
         * are called.
         */
        private String urlSecurity = "https://source.android.com/security/features";

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setDetailText(String detailText){
            this.detailText = detailText;
            return this;
        }

        public Builder setPasscodeButtonText(String passcodeButtonText){
            this.passcodeButtonText = passcodeButtonText;
            return this;
        }

        public Builder setConfirmButtonText(String confirmButtonText){
            this.confirmButtonText = confirmButtonText;
            return this;
        }

        /**
         * Takes a boxed Boolean that is unboxed into a primitive field, so passing null throws
         * NullPointerException here rather than at build time.
         */
        public Builder setPasscodeButtonVisible(Boolean b) {
            passcodeButtonVisible = b;
            return this;
        }

        /**
         * Follows the same unboxing rule as setPasscodeButtonVisible: a null argument throws
         * NullPointerException.
         */
        public Builder setConfirmButtonVisible(Boolean b) {
            confirmButtonVisible = b;
            return this;
        }

        /**
         * Follows the same unboxing rule: a null argument throws NullPointerException.
         */
        public Builder setFooterLabelVisible(Boolean b) {
            footerLabelVisible = b;
            return this;
        }

        public Builder setUrlSecurity(String url){
            urlSecurity = url;
            return this;
        }

        public ConfirmBiometricScreenSettings build(){
            return new ConfirmBiometricScreenSettings(this);
        }
    }

    private ConfirmBiometricScreenSettings(Builder builder){
        title = builder.title;
        detailText = builder.detailText;
        passcodeButtonText = builder.passcodeButtonText;
        confirmButtonText = builder.confirmButtonText;
        passcodeButtonVisible = builder.passcodeButtonVisible;
        confirmButtonVisible = builder.confirmButtonVisible;
        footerLabelVisible = builder.footerLabelVisible;
        urlSecurity = builder.urlSecurity;
    }

    protected ConfirmBiometricScreenSettings(Parcel in) {
        title = in.readString();
        detailText = in.readString();
        passcodeButtonText = in.readString();
        confirmButtonText = in.readString();
        // The three flags are read in the order passcode, confirm, footer, matching the three
        // writeInt calls; swapping any pair would quietly exchange the visibilities.
        passcodeButtonVisible = in.readInt() == 1;
        confirmButtonVisible = in.readInt() == 1;
        footerLabelVisible = in.readInt() == 1;
        urlSecurity = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getDetailText() {
        return detailText;
    }

    public String getPasscodeButtonText() {
        return passcodeButtonText;
    }

    public String getConfirmButtonText() {
        return confirmButtonText;
    }

    public boolean isConfirmButtonVisible() {
        return confirmButtonVisible;
    }

    public boolean isFooterLabelVisible() {
        return footerLabelVisible;
    }

    public boolean isPasscodeButtonVisible() {
        return passcodeButtonVisible;
    }

    public String getUrlSecurity() {
        return urlSecurity;
    }

    /**
     * Android uses this static field to rebuild instances from a parcel, delegating to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<ConfirmBiometricScreenSettings> CREATOR = new Parcelable.Creator<ConfirmBiometricScreenSettings>() {
        @Override
        public ConfirmBiometricScreenSettings createFromParcel(Parcel in) {
            return new ConfirmBiometricScreenSettings(in);
        }

        @Override
        public ConfirmBiometricScreenSettings[] newArray(int size) {
            return new ConfirmBiometricScreenSettings[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(detailText);
        dest.writeString(passcodeButtonText);
        dest.writeString(confirmButtonText);
        // Each flag goes out as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(passcodeButtonVisible ? 1 : 0);
        dest.writeInt(confirmButtonVisible ? 1 : 0);
        dest.writeInt(footerLabelVisible ? 1 : 0);
        dest.writeString(urlSecurity);
    }
}
