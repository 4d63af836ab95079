/*
 * Holds the text, illustration, skip-button choice and passcode strength rules for a set-passcode
 * screen. The nested Builder collects the values with defaults, and build() copies them into a new
 * settings object whose getters read them back. writeToParcel and the Parcel constructor handle
 * the same sixteen values in the same order, so CREATOR can rebuild a copy with identical field
 * values on the other side of an Android Parcel.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;

/**
 * Extended version that allows one more flag, isShowSkipButton.
 */
public class SetPasscodeScreenSettings extends ScreenSettings {
    /**
     * Drawable resource for the screen's illustration; it stays 0 when the builder's
     * setIllustration is never called.
     */
    private int imageResId;
    private String title;
    private String instruction;
    private String doneButtonText;

    private String skipButtonText;
    private boolean showSkipButton;

    /**
     * Holds -1 when the builder's setter is not called; the getter returns whatever value was
     * stored.
     */
    private int clearTextDrawableResId;
    //setting for password strength checks
    private boolean isLowerRequired;
    private boolean isUpperRequired;
    private boolean isSpecialCharRequired;
    private boolean isDigitRequired;
    private boolean isDigitOnly;
    private int minLen;
    private int uniqueCharNum;
    private int historyCount;
    private String passcodeHint;


    /**
     * Used by the Android Parcel machinery to rebuild instances written by writeToParcel; newArray
     * only allocates an array of the given size whose slots are all null.
     */
    public static final Parcelable.Creator<SetPasscodeScreenSettings> CREATOR = new Parcelable.Creator<SetPasscodeScreenSettings>() {
        @Override
        public SetPasscodeScreenSettings createFromParcel(Parcel in) {
            return new SetPasscodeScreenSettings(in);
        }

        @Override
        public SetPasscodeScreenSettings[] newArray(int size) {
            return new SetPasscodeScreenSettings[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method but not the other shifts every later read onto the wrong value.
     */
    protected SetPasscodeScreenSettings(Parcel in) {
        imageResId = in.readInt();
        title = in.readString();
        instruction = in.readString();
        doneButtonText = in.readString();
        skipButtonText = in.readString();
        // Booleans travel as ints: 1 reads as true, and any other value, including 0, reads as
        // false.
        showSkipButton = in.readInt() == 1;

        clearTextDrawableResId = in.readInt();
        isLowerRequired = in.readInt() == 1;
        isUpperRequired = in.readInt() == 1;
        isSpecialCharRequired = in.readInt() == 1;
        isDigitRequired = in.readInt() == 1;
        isDigitOnly = in.readInt() == 1;
        minLen = in.readInt();
        uniqueCharNum = in.readInt();
        historyCount = in.readInt();
        passcodeHint = in.readString();
    }

    /**
     * Copies the builder's current values, so later setter calls on the same builder do not change
     * an object that was already built.
     */
    private SetPasscodeScreenSettings(Builder builder) {
        this.imageResId = builder.imageResId;
        this.title = builder.title;
        this.instruction = builder.instruction;
        this.doneButtonText = builder.doneButtonText;
        this.skipButtonText = builder.skipButtonText;

        this.showSkipButton = builder.showSkipButton;

        this.clearTextDrawableResId = builder.clearTextDrawableResId;
        this.isLowerRequired = builder.isLowerRequired;
        this.isUpperRequired = builder.isUpperRequired;
        this.isSpecialCharRequired = builder.isSpecialCharRequired;
        this.isDigitRequired = builder.isDigitRequired;
        this.isDigitOnly = builder.isDigitOnly;
        this.minLen = builder.minLen;
        this.uniqueCharNum = builder.uniqueCharNum;
        this.historyCount = builder.historyCount;
        this.passcodeHint = builder.passcodeHint;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imageResId);
        dest.writeString(title);
        dest.writeString(instruction);
        dest.writeString(doneButtonText);
        dest.writeString(skipButtonText);
        // Written as 1 or 0 to match the == 1 checks in the Parcel constructor.
        dest.writeInt(showSkipButton ? 1 : 0);

        dest.writeInt(clearTextDrawableResId);
        dest.writeInt(isLowerRequired ? 1 : 0);
        dest.writeInt(isUpperRequired ? 1 : 0);
        dest.writeInt(isSpecialCharRequired ? 1 : 0);
        dest.writeInt(isDigitRequired ? 1 : 0);
        dest.writeInt(isDigitOnly ? 1 : 0);
        dest.writeInt(minLen);
        dest.writeInt(uniqueCharNum);
        dest.writeInt(historyCount);
        // The hint is last here and also last in the reading constructor; a new field must be
        // added at the same position in both methods.
        dest.writeString(passcodeHint);
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getTitle() {
        return title;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getDoneButtonText() {
        return doneButtonText;
    }

    public String getSkipButtonText() {
        return skipButtonText;
    }

    /**
     * Returns the flag set by the builder's setShowSkipButton, which is false by default.
     */
    public boolean isShowSkipButton(){ return showSkipButton;}

    /**
     * Retrieves resource ID for the 'Clear Field' drawable.
     * @return resource ID for the 'Clear Field' drawable. See {@link Builder#setClearTextDrawableResId(int)} for example.
     */
    @Deprecated
    public int getClearTextDrawableResId() {
        return clearTextDrawableResId;
    }

    public boolean isLowerRequired() {
        return isLowerRequired;
    }

    public boolean isUpperRequired() {
        return isUpperRequired;
    }

    public boolean isSpecialCharRequired() {
        return isSpecialCharRequired;
    }

    public boolean isDigitRequired() {
        return isDigitRequired;
    }

    /**
     * isDigitOnly and isDigitRequired are stored independently; nothing here reconciles them when
     * both are set.
     */
    public boolean isDigitOnly() {
        return isDigitOnly;
    }

    public int getMinLength() {
        return minLen;
    }

    public int getUniqueCharNum() {
        return uniqueCharNum;
    }

    public int getHistoryCount() {
        return historyCount;
    }

    public String getPasscodeHint() {
        return passcodeHint;
    }

    /**
     * Mutable and reusable: each build() call makes a new settings object from the values set so
     * far, and every setter returns this for chaining.
     */
    public static class Builder {
        private int imageResId;
        private String title;
        private String instruction;
        private String doneButtonText;

        private String skipButtonText;
        private boolean showSkipButton = false;

        private int clearTextDrawableResId = -1; //-1 indicates default.
        private boolean isLowerRequired = false;
        private boolean isUpperRequired = false;
        private boolean isSpecialCharRequired = false;
        private boolean isDigitRequired = false;
        private boolean isDigitOnly = false;
        /**
         * The minimum length of 10 applies unless setMinLength is called; no setter checks its
         * range, so zero or negative values are stored unchanged.
         */
        private int minLen = 10;
        private int uniqueCharNum = 0;
        private int historyCount = 0;
        private String passcodeHint;

        public SetPasscodeScreenSettings build() {
            return new SetPasscodeScreenSettings(this);
        }

        public Builder setIllustration(@DrawableRes int imageResId) {
            this.imageResId = imageResId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setInstruction(String instruction) {
            this.instruction = instruction;
            return this;
        }

        public Builder setDoneButtonText(String doneButtonText) {
            this.doneButtonText = doneButtonText;
            return this;
        }

        public Builder setSkipButtonText(String skipButtonText) {
            this.skipButtonText = skipButtonText;
            return this;
        }

        /**
         * Only the flag is stored here; skipButtonText is set separately and stays null if never
         * set, even when this flag is true.
         */
        public Builder setShowSkipButton(boolean showSkipButton) {
            this.showSkipButton = showSkipButton;
            return this;
        }

        /**
         * Sets the 'Clear Field' image to be used in the password text field.
         * @param clearTextDrawableResId resource ID for the 'Clear Field' image.
         * @return The settings.
         */
        @Deprecated
        public Builder setClearTextDrawableResId(@DrawableRes int clearTextDrawableResId) {
            this.clearTextDrawableResId = clearTextDrawableResId;
            return this;
        }

        public Builder setIsLowerRequired(boolean isLowerRequired) {
            this.isLowerRequired = isLowerRequired;
            return this;
        }

        public Builder setIsUpperRequired(boolean isUpperRequired) {
            this.isUpperRequired = isUpperRequired;
            return this;
        }

        public Builder setIsSpecialCharRequired(boolean isSpecialCharRequired) {
            this.isSpecialCharRequired = isSpecialCharRequired;
            return this;
        }

        public Builder setIsDigitRequired(boolean isDigitRequired) {
            this.isDigitRequired = isDigitRequired;
            return this;
        }

        public Builder setIsDigitOnly(boolean isDigitOnly) {
            this.isDigitOnly = isDigitOnly;
            return this;
        }

        public Builder setMinLength(int minLen) {
            this.minLen = minLen;
            return this;
        }

        public Builder setUniqueCharNum(int uniqueCharNum) {
            this.uniqueCharNum = uniqueCharNum;
            return this;
        }

        /**
         * Stored as given; the default of 0 is kept when this is not called.
         */
        public Builder setHistoryCount(int historyCount) {
            this.historyCount = historyCount;
            return this;
        }

        /**
         * A null hint is allowed; writeString and readString carry it through the Parcel as null.
         */
        public Builder setPasscodeHint(String passcodeHint) {
            this.passcodeHint = passcodeHint;
            return this;
        }
    }

}
