/*
 * Stores the illustration id, title, instruction, two button texts, a passcode hint and a
 * deprecated drawable id for a passcode confirmation screen as a Parcelable value. The nested
 * Builder gathers values through chained setters, and build() copies them into a new instance; the
 * class exposes only getters. writeToParcel and the Parcel constructor, reached through CREATOR,
 * handle the same seven fields in the same order.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents the customizable settings for the confirm passcode screen.
 */
public class ConfirmPasscodeScreenSettings extends ScreenSettings {

    public static class Builder{
        private int imageResId;
        private String title;
        private String instruction;
        private String doneButtonText;
        private String cancelButtonText;
        /**
         * Starts at -1 rather than 0, unlike imageResId, and is copied and parceled unchanged
         * whether or not the deprecated setter is used.
         */
        private int clearTextDrawableResId = -1;
        private String passcodeHint;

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

        public Builder setDoneButtonText(String doneButtonText){
            this.doneButtonText = doneButtonText;
            return this;
        }

        public Builder setCancelButtonText(String cancelButtonText){
            this.cancelButtonText = cancelButtonText;
            return this;
        }

        /**
         * Though deprecated, the value is still copied into the instance and written to the
         * parcel, so removing the field means editing the builder, both constructors,
         * writeToParcel and the getter together.
         */
        @Deprecated
        public Builder setClearTextDrawableResId(int resId){
            this.clearTextDrawableResId = resId;
            return this;
        }

        public Builder setPasscodeHint(String passcodeHint){
            this.passcodeHint = passcodeHint;
            return this;
        }

        public ConfirmPasscodeScreenSettings build(){
            return new ConfirmPasscodeScreenSettings(this);
        }
    }

    private int imageResId;
    private String title;
    private String instruction;
    private String doneButtonText;
    private String cancelButtonText;
    private int clearTextDrawableResId;
    private String passcodeHint;

    private ConfirmPasscodeScreenSettings(Builder builder){
        this.imageResId = builder.imageResId;
        this.title = builder.title;
        this.instruction = builder.instruction;
        this.doneButtonText = builder.doneButtonText;
        this.cancelButtonText = builder.cancelButtonText;
        this.clearTextDrawableResId = builder.clearTextDrawableResId;
        this.passcodeHint = builder.passcodeHint;
    }

    /**
     * Reads ints and strings in the exact sequence writeToParcel uses: image id, title,
     * instruction, done text, cancel text, drawable id, then hint.
     */
    protected ConfirmPasscodeScreenSettings(Parcel in) {
        this.imageResId = in.readInt();
        this.title = in.readString();
        this.instruction = in.readString();
        this.doneButtonText = in.readString();
        this.cancelButtonText = in.readString();
        this.clearTextDrawableResId = in.readInt();
        this.passcodeHint = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.imageResId);
        dest.writeString(this.title);
        dest.writeString(this.instruction);
        dest.writeString(this.doneButtonText);
        dest.writeString(this.cancelButtonText);
        dest.writeInt(this.clearTextDrawableResId);
        dest.writeString(this.passcodeHint);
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

    public String getDoneButtonText(){
        return this.doneButtonText;
    }

    public String getCancelButtonText(){
        return this.cancelButtonText;
    }

    /**
     * Returns -1 when the builder's deprecated setter was never called.
     */
    @Deprecated
    public int getClearTextDrawableResId() {
        return clearTextDrawableResId;
    }

    public String getPasscodeHint(){
        return this.passcodeHint;
    }

    /**
     * Android looks up this static field to recreate instances from a parcel; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ConfirmPasscodeScreenSettings> CREATOR = new Parcelable.Creator<ConfirmPasscodeScreenSettings>() {
        @Override
        public ConfirmPasscodeScreenSettings createFromParcel(Parcel in) {
            return new ConfirmPasscodeScreenSettings(in);
        }

        @Override
        public ConfirmPasscodeScreenSettings[] newArray(int size) {
            return new ConfirmPasscodeScreenSettings[size];
        }
    };
}
