/*
 * Checks that a second entry matches the passcode carried in ConfirmPasscodeSettings before
 * starting the done task through the base presenter. A mismatch shows an error and empties the
 * field, leaving the state at ENABLED. A match moves to IN_EXECUTE and hands the passcode to the
 * view. After the task, the screen either ends or is re-enabled with focus on the field. The
 * cancel button follows the same enable and disable calls as the done button.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.R;

import java.util.Arrays;

/**
 * The ConfirmPasscodePresenter class presents data and listens to user inputs from {@link AbstractPasscodeView}.
 */
@Deprecated
class ConfirmPasscodePresenter extends AbstractPasscodePresenter {

    /**
     * Constructor for ConfirmPasscodePresenter.
     *
     * @param passcodeView instance of {@link ConfirmPasscodeView}
     */
    ConfirmPasscodePresenter(ConfirmPasscodeView passcodeView) {
        super(passcodeView);
    }

    @Override
    public void afterTextChanged(boolean hasText) {
        // Done and the keyboard done action are allowed only while the field has text.
        this.passcodeView.setDoneEnabled(hasText);
        setSoftKeyboardDoneEnable(hasText);
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        passcodeView.actionHandlerTaskOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    void onBackTriggered() {
        // Unlike the base version, STOPPED and every other non-executing state also finish with a
        // cancelled result; during IN_EXECUTE the screen is re-enabled and the task interrupted.
        if (passcodeState != IN_EXECUTE) {
            passcodeView.stopPasscode(true);
        } else {
            this.passcodeState = ENABLED;
            enable();
            this.passcodeView.stopDone();
        }
    }

    /**
     * Compares the passcode entered in the create passcode screen with the one entered
     * in the confirm passcode screen. If they match, the done task is started; otherwise
     * an error is shown and the field is cleared.
     *
     */
    @Override
    void onDoneTriggered() {
        char[] s = new char[this.passcodeView.getPasscodeLength()];
        this.passcodeView.getPasscode(s);

        // Arrays.equals needs equal length and the same characters in order: 1234 against 1243
        // fails, shows the mismatch text and keeps the state ENABLED.
        if (Arrays.equals(s, getCurrentPasscode())) {
            // The base method only proceeds in ENABLED, so a second tap during IN_EXECUTE is
            // ignored.
            super.onDoneTriggered();
        } else {
            if (((ConfirmPasscodeSettings) this.settings).getConfirmMismatchText() != null) {
                this.passcodeView.setErrorOnEditText(((ConfirmPasscodeSettings) this.settings).getConfirmMismatchText());
            } else {
                this.passcodeView.setErrorOnEditText(R.string.passcode_default_confirm_mismatch_text);
            }
            clearPasscode();
        }
    }

    @Override
    void onStartDoneFinished(boolean isSuccess) {
        // A false result ends the screen through stopPasscode(false), which sets RESULT_OK; a true
        // result returns to ENABLED and reopens the keyboard on the field.
        if (isSuccess == false) {
            this.passcodeView.stopPasscode(false);
            return;
        }

        this.passcodeState = ENABLED;
        enable();
        this.passcodeView.passcodeFieldRequestFocus();
    }

    @Override
    void onStartDoneFailed(Exception e) {
        // The base call stores the message, shows it and clears the field; the error text is then
        // replaced below.
        super.onStartDoneFailed(e);
        if (this.settings.getInstructionText() != null) {
            this.passcodeView.setErrorOnEditText(((ConfirmPasscodeSettings) this.settings).getConfirmMismatchText());
        } else {
            this.passcodeView.setErrorOnEditText(R.string.retry_passcode_message);
        }
        this.passcodeState = ENABLED;
        enable();
        this.passcodeView.passcodeFieldRequestFocus();
    }

    PasscodeInputMode getInputMode() {
        // isChangePasscode in the settings selects CHANGE; otherwise the mode is CREATE.
        if (settings.isChangePasscode()) {
            return PasscodeInputMode.CHANGE;
        }

        return PasscodeInputMode.CREATE;
    }
    /**
     * Get the current passcode.
     *
     */
    private char[] getCurrentPasscode() {
        // Relies on settings being a ConfirmPasscodeSettings, which ConfirmPasscodeActivity sets;
        // any other type throws ClassCastException here.
        return ((ConfirmPasscodeSettings) this.settings).getCurrentPasscode();
    }


    @Override
    protected void applyConfiguration() {
        super.applyConfiguration();
    }

    @Override
    protected void setTextOfViews() {
        String title = settings.getTitle();
        String instructionText = settings.getInstructionText();

        if (title != null) {
            this.passcodeView.setTitleText(title);
        }

        if (instructionText != null) {
            this.passcodeView.setInstructionText(instructionText);
        }

        // Null texts from the settings leave the layout's own texts in place.
        if (((ConfirmPasscodeSettings) this.settings).getCancelButtonText() != null) {
            ((ConfirmPasscodeView)this.passcodeView).setCancelButtonText((((ConfirmPasscodeSettings) this.settings).getCancelButtonText()));
        }
    }

    @Override
    void enable() {
        // The cancel button is enabled even when the state is neither ENABLED nor IN_EXECUTE and
        // the base switch does nothing.
        super.enable();
        ((ConfirmPasscodeView)this.passcodeView).setCancelButtonEnabled(true);
    }

    @Override
    void disable() {
        // Cancel is locked together with done while a task runs, so the back key is left as the
        // way to interrupt the task.
        super.disable();
        ((ConfirmPasscodeView)this.passcodeView).setCancelButtonEnabled(false);
    }

    /**
     * Here is a dedicated PasscodeView for ConfirmPasscode context.
     */
    interface ConfirmPasscodeView extends PasscodeView {
        void setCancelButtonText(String cancelButtonText);

        void setCancelButtonEnabled(boolean enabled);
    }
}
