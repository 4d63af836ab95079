/*
 * Holds the values common to all passcode screens. Subclasses fill in the title, instruction text
 * and done button text, while this class carries the change-passcode flag through an Intent. The
 * constructor reads the flag and saveToIntent writes it under the same key, so saving the settings
 * and rebuilding them from that intent gives back the same flag.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

/**
 * The settings shared by the passcode screens: the title, instruction text and done button text (each screen
 * keeps them in the intent under its own keys) and whether the screens run to change the passcode.
 */
@Deprecated
public abstract class PasscodeSettings extends Settings {

    /**
     * Package-private and shared by every subclass, so all passcode screens read the flag from one
     * extra.
     */
    static final String KEY_CHANGE_PASSCODE = "CHANGE_PASSCODE";

    /**
     * These three fields are protected and are not written by saveToIntent here; subclasses set
     * and persist them.
     */
    protected String title;
    protected String instructionText;
    protected String doneButtonText;
    private boolean changePasscode;

    /**
     * Constructs the settings with their defaults.
     */
    protected PasscodeSettings() {
    }

    /**
     * Reads the shared settings from the intent.
     *
     * @param intent the intent holding the settings
     */
    protected PasscodeSettings(Intent intent) {
        super(intent);
        // An intent without the extra yields false, the same value the no-argument constructor
        // leaves.
        changePasscode = intent.getBooleanExtra(KEY_CHANGE_PASSCODE, false);
    }

    @Override
    public void saveToIntent(Intent intent) {
        super.saveToIntent(intent);
        intent.putExtra(KEY_CHANGE_PASSCODE, changePasscode);
    }

    /**
     * @return the title of the screen, or null for the default
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the instruction text of the screen, or null for the default
     */
    public String getInstructionText() {
        return instructionText;
    }

    /**
     * @return the text of the done button, or null for the default
     */
    public String getDoneButtonText() {
        return doneButtonText;
    }

    /**
     * @return true if the screens run to change the passcode
     */
    public boolean isChangePasscode() {
        return changePasscode;
    }

    /**
     * @param changePasscode true if the screens run to change the passcode
     */
    public void setChangePasscode(boolean changePasscode) {
        this.changePasscode = changePasscode;
    }
}
