/*
 * Bundles the texts, button visibility, footer options and an optional drawable resource ID for a
 * passcode entry screen, and can be sent between Android components as a Parcel. The nested
 * Builder gathers values, and build() copies them into a new instance. CREATOR restores an
 * instance through the protected Parcel constructor, whose reads must follow the write order in
 * writeToParcel. Unset strings remain null, the Reset button starts visible, the footer starts
 * hidden, and the resource ID starts at -1.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings for a screen used for entering the passcode.
 */
public class EnterPasscodeScreenSettings extends ScreenSettings {

    /**
     * Any of these strings is null if its setter was never called; Parcel.writeString and
     * readString carry null through unchanged.
     */
    private String title;
    private String instruction;
    private String doneButtonText;
    private String resetButtonText;
    /**
     * Both flags are written to the Parcel as ints, 1 for true and 0 for false.
     */
    private boolean resetButtonVisible;
    private boolean footerVisible;
    private String footerSkipButtonText;
    private String footerDoneButtonText;
    /**
     * Plain int resource ID; -1 is the builder's value when no ID was set, and it is parcelled as
     * is.
     */
    private int clearTextDrawableResId;

    /**
     * Assignments here need not follow the Parcel order because each field is set once by name.
     * Only the Parcel constructor and writeToParcel must agree on order.
     */
    private EnterPasscodeScreenSettings(Builder builder) {
        this.title = builder.title;
        this.instruction = builder.instruction;
        this.doneButtonText = builder.doneButtonText;
        this.resetButtonText = builder.resetButtonText;
        this.footerVisible = builder.footerVisible;
        this.resetButtonVisible = builder.resetButtonVisible;
        this.footerSkipButtonText = builder.footerSkipButtonText;
        this.footerDoneButtonText = builder.footerDoneButtonText;
        this.clearTextDrawableResId = builder.clearTextDrawableResId;
    }

    /**
     * Reads four strings, the reset flag, the footer flag, two footer strings and then the int ID,
     * which is the same sequence writeToParcel uses. Swapping the two flag reads, for example,
     * would swap the reset and footer visibility. Only an int of exactly 1 restores true.
     */
    protected EnterPasscodeScreenSettings(Parcel in) {
        this.title = in.readString();
        this.instruction = in.readString();
        this.doneButtonText = in.readString();
        this.resetButtonText = in.readString();
        this.resetButtonVisible = in.readInt() == 1;
        this.footerVisible = in.readInt() == 1;
        this.footerSkipButtonText = in.readString();
        this.footerDoneButtonText = in.readString();
        this.clearTextDrawableResId = in.readInt();
    }

    /**
     * Android uses createFromParcel to rebuild instances; newArray returns an array of nulls of
     * the requested size.
     */
    public static final Parcelable.Creator<EnterPasscodeScreenSettings> CREATOR = new Parcelable.Creator<EnterPasscodeScreenSettings>() {
        @Override
        public EnterPasscodeScreenSettings createFromParcel(Parcel in) {
            return new EnterPasscodeScreenSettings(in);
        }

        @Override
        public EnterPasscodeScreenSettings[] newArray(int size) {
            return new EnterPasscodeScreenSettings[size];
        }
    };

    /**
     * flags is ignored. With builder defaults and no ID set, the ints written are 1 for reset, 0
     * for footer, and -1 at the end.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.instruction);
        dest.writeString(this.doneButtonText);
        dest.writeString(this.resetButtonText);
        dest.writeInt(this.resetButtonVisible ? 1 : 0);
        dest.writeInt(this.footerVisible ? 1 : 0);
        dest.writeString(this.footerSkipButtonText);
        dest.writeString(this.footerDoneButtonText);
        dest.writeInt(this.clearTextDrawableResId);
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

    public String getResetButtonText() {
        return resetButtonText;
    }

    public boolean isResetButtonVisible() {
        return resetButtonVisible;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    public String getFooterSkipButtonText() {
        return footerSkipButtonText;
    }

    public String getFooterDoneButtonText() {
        return footerDoneButtonText;
    }

    /**
     * Returns -1 when the builder's setter was never called.
     */
    @Deprecated
    public int getClearTextDrawableResId() {
        return clearTextDrawableResId;
    }

    /**
     * Obtain a builder to build {@link EnterPasscodeScreenSettings}.
     */
    public static class Builder {
        private String title;
        private String instruction;
        private String doneButtonText;
        private String resetButtonText;
        /**
         * A built instance shows the Reset button unless this default is changed, and keeps the
         * footer hidden unless setFooterVisible(true) is called.
         */
        private boolean resetButtonVisible = true;
        private boolean footerVisible = false;
        private String footerSkipButtonText;
        private String footerDoneButtonText;
        /**
         * -1 marks no ID; setting it to another value replaces it, and nothing in the code checks
         * the value.
         */
        private int clearTextDrawableResId = -1;

        /**
         * Set a title for this screen.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set an instruction for this screen.
         */
        public Builder setInstruction(String instruction) {
            this.instruction = instruction;
            return this;
        }

        /**
         * Set a text for the Done button.
         */
        public Builder setDoneButtonText(String doneButtonText) {
            this.doneButtonText = doneButtonText;
            return this;
        }

        /**
         * Set a text for the Reset button.
         */
        public Builder setResetButtonText(String resetButtonText) {
            this.resetButtonText = resetButtonText;
            return this;
        }

        /**
         * Set whether the Reset button is visible. Defaults to true.
         */
        public Builder setResetButtonVisible(boolean resetButtonVisible) {
            // This setter takes a primitive boolean, so a null argument cannot reach it.
            this.resetButtonVisible = resetButtonVisible;
            return this;
        }

        /**
         * Set whether the footer is visible. Defaults to false.
         */
        public Builder setFooterVisible(boolean footerVisible) {
            this.footerVisible = footerVisible;
            return this;
        }

        /**
         * Set a text for the footer skip button.
         */
        public Builder setFooterSkipButtonText(String footerSkipButtonText) {
            this.footerSkipButtonText = footerSkipButtonText;
            return this;
        }

        /**
         * Set a text for the footer done button.
         */
        public Builder setFooterDoneButtonText(String footerDoneButtonText) {
            this.footerDoneButtonText = footerDoneButtonText;
            return this;
        }

        /**
         * Set a clear-text drawable resource ID. Defaults to not set.
         */
        @Deprecated
        public Builder setClearTextDrawableResId(int clearTextDrawableResId) {
            this.clearTextDrawableResId = clearTextDrawableResId;
            return this;
        }

        /**
         * Construct a {@code EnterPasscodeScreenSettings} with these settings.
         */
        public EnterPasscodeScreenSettings build() {
            // Each call creates a separate instance; later setter calls do not affect instances
            // already built.
            return new EnterPasscodeScreenSettings(this);
        }
    }

}
