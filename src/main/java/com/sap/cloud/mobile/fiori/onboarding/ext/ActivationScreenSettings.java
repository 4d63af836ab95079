/*
 * Holds the texts, image resources and mode for an activation screen as a value that can travel
 * inside an Android Parcel. A caller chains the nested Builder setters and calls build(), which
 * copies each builder field into a new instance through the private constructor. writeToParcel
 * writes nine fields, and the Parcel constructor, reached through CREATOR, reads the same nine
 * back in the same order, so the two lists must be edited together. The class has no setters; its
 * getters only return the stored values.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

import com.sap.cloud.mobile.onboarding.R;

public class ActivationScreenSettings extends ScreenSettings{

    /**
     * Constants are stored in a parcel by name, so renaming one makes a parcel written with the
     * old name fail in valueOf with IllegalArgumentException.
     */
    public enum ActivationScreenType{
        CHOOSE_ACTIVATION_METHOD,
        ACTIVATION_METHOD_DISCOVERY
    }

    public static class Builder{
        /**
         * Defaults to CHOOSE_ACTIVATION_METHOD, so a built instance has a type unless
         * setScreenType(null) is called; writeToParcel calls name() on it, so it must be non-null
         * when parceled.
         */
        private ActivationScreenType screenType = ActivationScreenType.CHOOSE_ACTIVATION_METHOD;
        /**
         * Stays 0 when setIllustration is never called, and 0 passes through build and the parcel
         * unchanged.
         */
        private int imageResId;
        private String title;
        private String instruction;
        private String chooseDiscoveryButtonText;
        private String chooseQRCodeButtonText;
        private String discoveryButtonText;
        /**
         * The only resource with a builder default: the icon is preset to a library drawable,
         * while every string field stays null until its setter runs.
         */
        private int discoveryEmailClearTextDrawableResId = R.drawable.ic_cancel_black_24dp;
        private String emailHint;

        public Builder setScreenType(ActivationScreenType screenType){
            this.screenType = screenType;
            return this;
        }

        public Builder setIllustration(int resId){
            this.imageResId = resId;
            return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setInstruction(String instruction){
            this.instruction = instruction;
            return this;
        }

        public Builder setChooseDiscoveryButtonText(String chooseButtonText){
            this.chooseDiscoveryButtonText = chooseButtonText;
            return this;
        }

        public Builder setChooseQRCodeButtonText(String chooseButtonText){
            this.chooseQRCodeButtonText = chooseButtonText;
            return this;
        }

        public Builder setDiscoveryButtonText(String discoveryButtonText){
            this.discoveryButtonText = discoveryButtonText;
            return this;
        }

        public Builder setDiscoveryEmailClearTextDrawableResId(int resId){
            this.discoveryEmailClearTextDrawableResId = resId;
            return this;
        }

        public Builder setEmailHint(String emailHint){
            this.emailHint = emailHint;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values; the copied fields are
         * strings, ints and an enum, so later setter calls on the same builder do not change
         * instances already built.
         */
        public ActivationScreenSettings build(){
            return new ActivationScreenSettings(this);
        }
    }

    private ActivationScreenType screenType;
    private int imageResId;
    private String title;
    private String instruction;
    private String chooseDiscoveryButtonText;
    private String chooseQRCodeButtonText;
    private String discoveryButtonText;
    private int discoveryEmailClearTextDrawableResId;
    private String emailHint;

    private ActivationScreenSettings(Builder builder){
        this.screenType = builder.screenType;
        this.imageResId = builder.imageResId;
        this.title = builder.title;
        this.instruction = builder.instruction;
        this.chooseDiscoveryButtonText = builder.chooseDiscoveryButtonText;
        this.chooseQRCodeButtonText= builder.chooseQRCodeButtonText;
        this.discoveryButtonText = builder.discoveryButtonText;
        this.discoveryEmailClearTextDrawableResId = builder.discoveryEmailClearTextDrawableResId;
        this.emailHint = builder.emailHint;
    }

    protected ActivationScreenSettings(Parcel in) {
        // Reads must follow writeToParcel exactly: enum name, image id, five strings, drawable id,
        // then the hint; a missing or reordered read shifts every later field.
        this.screenType = ActivationScreenType.valueOf(in.readString());
        this.imageResId = in.readInt();
        this.title = in.readString();
        this.instruction = in.readString();
        this.chooseDiscoveryButtonText = in.readString();
        this.chooseQRCodeButtonText = in.readString();
        this.discoveryButtonText = in.readString();
        this.discoveryEmailClearTextDrawableResId = in.readInt();
        this.emailHint = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the name rather than the ordinal lets the constants in ActivationScreenType be
        // reordered without affecting the reader.
        dest.writeString(this.screenType.name());
        dest.writeInt(this.imageResId);
        dest.writeString(this.title);
        dest.writeString(this.instruction);
        dest.writeString(this.chooseDiscoveryButtonText);
        dest.writeString(this.chooseQRCodeButtonText);
        dest.writeString(this.discoveryButtonText);
        dest.writeInt(this.discoveryEmailClearTextDrawableResId);
        dest.writeString(this.emailHint);
    }

    public ActivationScreenType getScreenType(){
        return this.screenType;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getTitle(){
        return this.title;
    }

    public String getInstruction(){
        return this.instruction;
    }

    public String getChooseDiscoveryButtonText(){
        return this.chooseDiscoveryButtonText;
    }

    public String getChooseQRCodeButtonText(){
        return this.chooseQRCodeButtonText;
    }

    public String getDiscoveryButtonText(){
        return this.discoveryButtonText;
    }

    public int getDiscoveryEmailClearTextDrawableResId() {
        return discoveryEmailClearTextDrawableResId;
    }

    public String getEmailHint() {
        return emailHint;
    }

    /**
     * Android finds this static field by name to rebuild instances from a parcel; createFromParcel
     * only delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ActivationScreenSettings> CREATOR = new Parcelable.Creator<ActivationScreenSettings>() {
        @Override
        public ActivationScreenSettings createFromParcel(Parcel in) {
            return new ActivationScreenSettings(in);
        }

        @Override
        public ActivationScreenSettings[] newArray(int size) {
            return new ActivationScreenSettings[size];
        }
    };
}
