package com.sap.cloud.mobile.onboarding.passcode;

import android.content.Intent;

import java.util.Arrays;

@Deprecated
public class ConfirmPasscodeSettings extends PasscodeSettings {

    /**
     * Intent extra keys used by both constructor and saveToIntent; renaming one breaks
     * round-tripping of settings through an Intent.
     */
    static final String KEY_CURRENT_PASSCODE = "current_passcode";
    static final String KEY_PASSCODE_CONFIRM_TITLE = "passcode_confirm_title";
    static final String KEY_PASSCODE_CONFIRM_INSTRUCTION_TEXT = "passcode_confirm_instruction_text";
    /**
     * The stored key string is spelled as shown; any existing caller that writes this extra must
     * use the same literal.
     */
    static final String KEY_PASSCODE_CONFIRM_MISMATCH_TEXT = "passcode_cofirm_mismatch_text";
    static final String KEY_CANCEL_BUTTON_TEXT = "passcode_confirm_button_cancel_text";
    static final String KEY_PASSCODE_CONFIRM_DONE_BUTTON_TEXT = "passcode_confirm_done_button_text";

    /**
     * Held as a char array rather than a String so callers can overwrite the contents.
     */
    private char[] currentPasscode;
    private String confirmMismatchText;
    private String cancelButtonText;

    /**
     * Construct a {@link ConfirmPasscodeSettings} object to save all settings.
     */
    public ConfirmPasscodeSettings() {
    }


    /**
     * Save all settings to this class from the {@link Intent} object.
     *
     * @param intent all settings to configure the functionality of {@link ConfirmPasscodeActivity}
     *              {@link ConfirmPasscodeSettings#getConfirmMismatchText()}
     *              {@link ConfirmPasscodeSettings#setConfirmMismatchText(String)}
     *              {@link ConfirmPasscodeSettings#getCurrentPasscode()}
     *              {@link ConfirmPasscodeSettings#setCurrentPasscode(char[])}
     *              {@link ConfirmPasscodeSettings#getCancelButtonText()}
     *              {@link ConfirmPasscodeSettings#setCancelButtonText(String)}
     */
    public ConfirmPasscodeSettings(Intent intent) {
        // Base settings are read first so the confirm-specific extras below can overwrite the
        // inherited title, instruction and done text.
        super(intent);

        // Null when the extra is absent; getCurrentPasscode then also returns null.
        currentPasscode = intent.getCharArrayExtra(KEY_CURRENT_PASSCODE);

        // Only overrides the inherited value when the extra exists, so a missing key keeps
        // whatever the base class loaded.
        if (intent.hasExtra(KEY_PASSCODE_CONFIRM_TITLE)) {
            title = intent.getStringExtra(KEY_PASSCODE_CONFIRM_TITLE);
        }

        if (intent.hasExtra(KEY_PASSCODE_CONFIRM_INSTRUCTION_TEXT)) {
            instructionText = intent.getStringExtra(KEY_PASSCODE_CONFIRM_INSTRUCTION_TEXT);
        }

        if (intent.hasExtra(KEY_PASSCODE_CONFIRM_MISMATCH_TEXT)) {
            confirmMismatchText = intent.getStringExtra(KEY_PASSCODE_CONFIRM_MISMATCH_TEXT);
        }

        if (intent.hasExtra(KEY_CANCEL_BUTTON_TEXT)) {
            cancelButtonText = intent.getStringExtra(KEY_CANCEL_BUTTON_TEXT);
        }

        if (intent.hasExtra(KEY_PASSCODE_CONFIRM_DONE_BUTTON_TEXT)) {
            doneButtonText = intent.getStringExtra(KEY_PASSCODE_CONFIRM_DONE_BUTTON_TEXT);
        }
    }

    /**
     * Save all UI settings to {@link Intent} extras.
     *
     * @param intent the {@link Intent} whose extras receive the settings used by {@link ConfirmPasscodeSettings}.
     */
    @Override
    public void saveToIntent(Intent intent) {
        // Base fields are written first; the confirm keys are written alongside, under their own
        // names, for the inherited title, instruction and done text.
        super.saveToIntent(intent);

        // Null fields are skipped so the receiving constructor's hasExtra checks leave defaults in
        // place.
        if (currentPasscode != null)
            intent.putExtra(KEY_CURRENT_PASSCODE, currentPasscode);

        if (title != null)
            intent.putExtra(KEY_PASSCODE_CONFIRM_TITLE, title);

        if (instructionText != null)
            intent.putExtra(KEY_PASSCODE_CONFIRM_INSTRUCTION_TEXT,
                    instructionText);

        if (confirmMismatchText != null)
            intent.putExtra(KEY_PASSCODE_CONFIRM_MISMATCH_TEXT,
                    confirmMismatchText);

        if (cancelButtonText != null)
            intent.putExtra(KEY_CANCEL_BUTTON_TEXT, cancelButtonText);

        if (doneButtonText != null)
            intent.putExtra(KEY_PASSCODE_CONFIRM_DONE_BUTTON_TEXT,
                    doneButtonText);
    }

    /**
     * Get a confirm mismatch text which is displayed in TextView when the confirm passcode not matches the first passcode.
     *
     * @return a confirm mismatch text.
     */
    public String getConfirmMismatchText() {
        return confirmMismatchText;
    }

    /**
     * Set a confirm mismatch text which is displayed in TextView when the confirm passcode not matches the first passcode.
     *
     * @param confirmMismatchText a confirm mismatch text.
     */
    public void setConfirmMismatchText(String confirmMismatchText) {
        this.confirmMismatchText = confirmMismatchText;
    }

    /**
     * Get the current passcode.
     *
     * @return the current passcode.
     */
    public char[] getCurrentPasscode() {
        // Returns a copy, so a caller that wipes the returned array does not change the stored
        // passcode.
        return currentPasscode != null ? Arrays.copyOf(currentPasscode, currentPasscode.length) : null;
    }

    /**
     * Set the current passcode.
     *
     * @param currentPasscode the current passcode.
     */
    public void setCurrentPasscode(char[] currentPasscode) {
        // Stores the array reference as given, so later changes by the caller are seen here.
        this.currentPasscode = currentPasscode;
    }

    /**
     * Get the cancel button text.
     *
     * @return the cancel button text.
     */
    public String getCancelButtonText() {
        return cancelButtonText;
    }

    /**
     * Set the cancel button text.
     *
     * @param cancelButtonText the cancel button text.
     */
    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }
}
