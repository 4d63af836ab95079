/*
 * Carries the texts, field labels, hints, illustration id and cancel-button flag for a user name
 * and password screen as a Parcelable value. Callers chain the Builder setters and call build(),
 * which copies every value into the private constructor. The Parcel constructor, used by CREATOR,
 * restores the same ten fields in the order writeToParcel emits them, with the boolean carried as
 * an int. The class offers only getters, so an instance's values are fixed once constructed.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

public class BasicAuthenticationScreenSettings extends ScreenSettings{

    public static class Builder{
        private int imageResId;
        private String title;
        private String instruction;
        private String okButtonText;
        private String cancelButtonText;
        /**
         * The flag defaults to true; only an explicit setShowCancelButton(false) turns it off,
         * while the string fields default to null.
         */
        private boolean showCancelButton = true;
        private String userNameLabel;
        private String passwordLabel;
        private String userNameHint;
        private String passwordHint;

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

        public Builder setOkButtonText(String okButtonText){
            this.okButtonText = okButtonText;
            return this;
        }

        public Builder setCancelButtonText(String cancelButtonText){
            this.cancelButtonText = cancelButtonText;
            return this;
        }

        public Builder setShowCancelButton(boolean showCancelButton){
            this.showCancelButton = showCancelButton;
            return this;
        }

        public Builder setUserNameLabel(String userNameLabel){
            this.userNameLabel = userNameLabel;
            return this;
        }

        public Builder setPasswordLabel(String passwordLabel){
            this.passwordLabel = passwordLabel;
            return this;
        }

        public Builder setUserNameHint(String userNameHint){
            this.userNameHint = userNameHint;
            return this;
        }

        public Builder setPasswordHint(String passwordHint){
            this.passwordHint = passwordHint;
            return this;
        }

        /**
         * Returns a new instance on each call, copying the builder's current values, so one
         * builder can produce several instances.
         */
        public BasicAuthenticationScreenSettings build(){
            return new BasicAuthenticationScreenSettings(this);
        }
    }

    private int imageResId;
    private final String title;
    private final String instruction;
    private final String okButtonText;
    private final String cancelButtonText;
    private final boolean showCancelButton;
    private final String userNameLabel;
    private final String passwordLabel;
    private final String userNameHint;
    private final String passwordHint;

    private BasicAuthenticationScreenSettings(Builder builder){
        this.imageResId = builder.imageResId;
        this.title = builder.title;
        this.instruction = builder.instruction;
        this.okButtonText = builder.okButtonText;
        this.cancelButtonText = builder.cancelButtonText;
        this.showCancelButton = builder.showCancelButton;
        this.userNameLabel = builder.userNameLabel;
        this.passwordLabel = builder.passwordLabel;
        this.userNameHint = builder.userNameHint;
        this.passwordHint = builder.passwordHint;
    }

    /**
     * Field order here must mirror writeToParcel field for field; a shifted read would, for
     * example, put the instruction into the title.
     */
    protected BasicAuthenticationScreenSettings(Parcel in) {
        this.imageResId = in.readInt();
        this.title = in.readString();
        this.instruction = in.readString();
        this.okButtonText = in.readString();
        this.cancelButtonText = in.readString();
        // Only the int 1 becomes true; 0, as written for false, and any other value become false.
        this.showCancelButton = in.readInt() == 1;
        this.userNameLabel = in.readString();
        this.passwordLabel = in.readString();
        this.userNameHint = in.readString();
        this.passwordHint = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is image id, title, instruction, OK text, cancel text, cancel flag, then the
        // two labels and two hints; the Parcel constructor depends on exactly this order.
        dest.writeInt(this.imageResId);
        dest.writeString(this.title);
        dest.writeString(this.instruction);
        dest.writeString(this.okButtonText);
        dest.writeString(this.cancelButtonText);
        // The flag is written as 1 for true and 0 for false, pairing with the == 1 check when
        // reading.
        dest.writeInt(this.showCancelButton ? 1 : 0);
        dest.writeString(this.userNameLabel);
        dest.writeString(this.passwordLabel);
        dest.writeString(this.userNameHint);
        dest.writeString(this.passwordHint);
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

    public String getOkButtonText(){
        return this.okButtonText;
    }

    public String getCancelButtonText(){
        return this.cancelButtonText;
    }

    /**
     * Unlike the other getters this one has no get or is prefix; it returns the flag from the
     * builder, true unless changed.
     */
    public boolean showCancelButton(){
        return this.showCancelButton;
    }

    public String getUserNameLabel(){
        return this.userNameLabel;
    }

    public String getPasswordLabel(){
        return this.passwordLabel;
    }

    public String getUserNameHint(){
        return this.userNameHint;
    }

    public String getPasswordHint(){
        return this.passwordHint;
    }

    /**
     * Android locates this static field to recreate instances from a parcel; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<BasicAuthenticationScreenSettings> CREATOR = new Parcelable.Creator<BasicAuthenticationScreenSettings>() {
        @Override
        public BasicAuthenticationScreenSettings createFromParcel(Parcel in) {
            return new BasicAuthenticationScreenSettings(in);
        }

        @Override
        public BasicAuthenticationScreenSettings[] newArray(int size) {
            return new BasicAuthenticationScreenSettings[size];
        }
    };
}
