/*
 * Drives the enter-passcode screen as a state machine over passcodeState, using the plain states 0
 * and 2 together with the reset, final-disabled and change states defined here. Validation results
 * arrive through onStartDoneFinished and onStartDoneFailed: a mismatch updates the attempts
 * message and unlocks reset, and no tries left locks the field in FINAL_DISABLED and shows the
 * retry-exhausted alert. A reset enters IN_RESET or FINAL_DISABLED_IN_RESET and leaves it when it
 * finishes or is backed out of. In change mode a match moves to IN_CHANGE, and the change result
 * returns through onActivityResult; enable and disable map each state onto the view's field,
 * buttons and progress bar.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.app.Activity;
import android.content.Intent;

import com.sap.cloud.mobile.onboarding.R;

import java.text.MessageFormat;

/**
 * Business logic for the Enter Passcode screen, including reset and change of the passcode.
 */
@Deprecated
class EnterPasscodePresenter extends AbstractPasscodePresenter {

    /**
     * State codes stored in passcodeState; they differ from the plain 0 and 2 cases that enable
     * and disable also handle.
     */
    static final int IN_RESET = 13;
    static final int FINAL_DISABLED = 14;
    static final int FINAL_DISABLED_IN_RESET = 15;
    static final int IN_CHANGE = 17;

    /**
     * Gates onResetTriggered and the reset button; it is turned on by any wrong attempt or by a
     * final-disabled start, and the activity saves it across recreation.
     */
    boolean resetEnabled = false;

    EnterPasscodePresenter(EnterPasscodeView passcodeView) {
        super(passcodeView);
    }


    private enum AttemptsLabelType {
        GENERAL,
        ONE,
        LEFT
    };


    /**
     * Maps tries left to a message: exactly 1 gives ONE, 0 or more than 1 gives LEFT with the
     * count, a negative value gives GENERAL with no count. For example 3 shows the LEFT message
     * formatted with 3. Every call also turns reset on and shows the reset button.
     */
    private void setAttemptsRemaining(int attemptsRemaining) {
        AttemptsLabelType labelType;

        resetEnabled = true;
        if (attemptsRemaining >= 0) {
            if (attemptsRemaining == 1) {
                labelType = AttemptsLabelType.ONE;
                setTextOfObjectsAfterWrongPasscode(labelType, attemptsRemaining);
            } else {
                labelType = AttemptsLabelType.LEFT;
                setTextOfObjectsAfterWrongPasscode(labelType, attemptsRemaining);
            }
        } else {
            labelType = AttemptsLabelType.GENERAL;
            setTextOfObjectsAfterWrongPasscode(labelType, attemptsRemaining);
        }
        ((EnterPasscodeView)passcodeView).setResetButtonHidden(false);

    }


    /**
     * This method determines the state of the screen based on the last UI operation
     */
    @Override
    void onBackTriggered() {

        // Back is resolved by state; the reset cases end the reset and go back through enable, and
        // any other state falls back to the base behaviour.
        switch (passcodeState) {
            case IN_RESET:
                ((EnterPasscodeView)passcodeView).stopReset();
                enable();
                break;
            case FINAL_DISABLED:
                // A locked screen is ended with stopPasscode(true), the same call used when a
                // change is cancelled.
                passcodeView.stopPasscode(true);
                break;
            case FINAL_DISABLED_IN_RESET:
                // Leaving a reset that began while locked returns to FINAL_DISABLED, so enable
                // keeps the field and done disabled and only reset usable.
                passcodeState = FINAL_DISABLED;
                ((EnterPasscodeView)passcodeView).stopReset();
                enable();
                break;
            default:
                super.onBackTriggered();
                break;
        }
    }

    @Override
    void onStartDoneFinished(boolean any) {
        // When any is false, change mode moves to IN_CHANGE and starts the change flow, and
        // otherwise the screen ends with stopPasscode(false); when any is true the state is left
        // alone and only the field gets focus back.
        if (!any) {
            if (settings.isChangePasscode()) {
                passcodeState = IN_CHANGE;
                ((EnterPasscodeView)passcodeView).startChangePasscode();
            } else {
                passcodeView.stopPasscode(false);
            }
        } else {
            passcodeView.passcodeFieldRequestFocus();
        }
    }

    /**
     * Set counting text if {@link PasscodeValidationFailedToMatchException} is thrown out.
     *
     * @param e most of the time instance of {@link PasscodeValidationFailedToMatchException}.
     */
    @Override
    void onStartDoneFailed(Exception e) {

        // The base handling runs first; the state chosen below then decides what the final
        // enable() call unlocks.
        super.onStartDoneFailed(e);
        passcodeView.passcodeFieldRequestFocus();
        if (e instanceof PasscodeValidationFailedToMatchException) {
            PasscodeValidationFailedToMatchException mismatch = (PasscodeValidationFailedToMatchException)e;
            setTriesRemaining(mismatch.getTriesRemaining());
            // Example: 2 tries left shows the LEFT text with 2, sets state 0 and enable reopens
            // the field; 0 tries shows the alert, sets FINAL_DISABLED and enable leaves only reset
            // active. A negative count also ends in FINAL_DISABLED, with the GENERAL text.
            if (mismatch.getTriesRemaining() > 0) {
                passcodeState = 0;
            } else {
                passcodeState = FINAL_DISABLED;
            }
        } else {
            // Failures other than a mismatch leave the attempts text as it was and return to state
            // 0.
            passcodeState = 0;
        }
        enable();
    }

    void setTriesRemaining(int attemptsRemaining) {
        // The alert appears only at exactly 0, before the attempts text is set; negative counts
        // get no alert here.
        if (attemptsRemaining == 0) {
            alertRetryExhausted();
        }
        setAttemptsRemaining(attemptsRemaining);
    }


    @Override
    public void afterTextChanged(boolean length) {
        // In change mode the separate change-done button follows the field instead of the standard
        // done button.
        if (settings.isChangePasscode()) {
            ((EnterPasscodeView)passcodeView).setChangeDoneButtonEnabled(length);
        } else {
            passcodeView.setDoneEnabled(length);
        }
        setSoftKeyboardDoneEnable(length);
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the change request, RESULT_OK ends the screen with stopPasscode(false),
        // RESULT_CANCELED goes to onChangeCancelled, and any other result code is ignored.
        if (requestCode == EnterPasscodeActivity.CHANGE_PASSCODE) {
            if (resultCode == Activity.RESULT_OK) {
                passcodeView.stopPasscode(false);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                onChangeCancelled();
            }
        } else {
            // Results for any other request code belong to the action handler task and are
            // forwarded to it.
            passcodeView.actionHandlerTaskOnActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void applyConfiguration() {
        // A final-disabled start forces reset on and the locked state before the base
        // configuration runs, so that configuration already sees FINAL_DISABLED.
        if (((EnterPasscodeSettings)settings).isFinalDisabled() == true) {
            resetEnabled = true;
            passcodeState = FINAL_DISABLED;
            alertRetryExhausted();
        }

        super.applyConfiguration();

        // The reset button is only revealed here, so a resetEnabled value restored from the bundle
        // shows it again after recreation.
        if (resetEnabled) {
            ((EnterPasscodeView)passcodeView).setResetButtonHidden(false);
        }


        // Change mode shows the change footer and its done and cancel buttons, and hides the
        // sign-in button.
        if (settings.isChangePasscode()) {
            //remove sign in
            ((EnterPasscodeView)passcodeView).setChangeDoneButtonHidden(false);
            ((EnterPasscodeView)passcodeView).setChangeCancelButtonHidden(false);
            ((EnterPasscodeView)passcodeView).setChangeFooterHidden(false);
            ((EnterPasscodeView)passcodeView).setSignInButtonHidden(true);
        }
    }

    @Override
    protected void setTextOfViews() {
        // Each text uses the settings value when it is non-null and otherwise a string resource;
        // the reset button text applies in both modes.
        String passcodeResetButtonText = ((EnterPasscodeSettings) settings).getResetButtonText();

        if (passcodeResetButtonText != null) {
            ((EnterPasscodeView)passcodeView).setResetButtonText(passcodeResetButtonText);
        } else {
            ((EnterPasscodeView)passcodeView).setResetButtonText(R.string.passcode_reset_button_text);
        }

        if (settings.isChangePasscode()) {
            String changeTitle = ((EnterPasscodeSettings) settings).getChangeTitle();
            String changeInstructionText = ((EnterPasscodeSettings) settings).getChangeInstructionText();

            if (changeTitle != null) {
                ((EnterPasscodeView)passcodeView).setTitleText(changeTitle);
            } else {
                ((EnterPasscodeView)passcodeView).setTitleText(R.string.passcode_change_title);
            }

            if (changeInstructionText != null) {
                ((EnterPasscodeView)passcodeView).setInstructionText(changeInstructionText);
            } else {
                ((EnterPasscodeView)passcodeView).setInstructionText(R.string.passcode_change_instruction_text);
            }
            // The change done and cancel texts are applied only when set, with no resource
            // fallback, so the layout's own text stays otherwise.
            String doneButtonText = ((EnterPasscodeSettings) settings).getDoneButtonText();
            if (doneButtonText != null) {
                ((EnterPasscodeView)passcodeView).setChangeDoneButtonText(doneButtonText);
            }

            String cancelButtonText = ((EnterPasscodeSettings) settings).getCancelButtonText();
            if (cancelButtonText != null) {
                ((EnterPasscodeView)passcodeView).setCancelButtonText(cancelButtonText);
            }
        } else {
            String title = ((EnterPasscodeSettings) settings).getTitle();
            String instructionText = ((EnterPasscodeSettings) settings).getInstructionText();

            if (title != null) {
                ((EnterPasscodeView)passcodeView).setTitleText(title);
            } else {
                ((EnterPasscodeView)passcodeView).setTitleText(R.string.passcode_enter_title);
            }

            if (instructionText != null) {
                ((EnterPasscodeView)passcodeView).setInstructionText(instructionText);
            } else {
                ((EnterPasscodeView)passcodeView).setInstructionText(R.string.passcode_enter_instruction_text);
            }
        }
    }

    /**
     * Writes the wrong-passcode text; GENERAL and ONE show a fixed message, and LEFT inserts the
     * count.
     */
    private void setTextOfObjectsAfterWrongPasscode(AttemptsLabelType type, int attemptsRemaining) {

        switch (type) {
            case GENERAL:
                String retryPascodeMessage = ((EnterPasscodeSettings) settings).getRetryPasscodeMessage();
                if (retryPascodeMessage != null) {
                    passcodeView.setErrorOnEditText(retryPascodeMessage);
                } else {
                    ((EnterPasscodeView)passcodeView).setErrorOnEditText(R.string.retry_passcode_message);
                }
                break;

            case ONE:
                String oneAttemptLeftMessage = ((EnterPasscodeSettings) settings).getOneAttemptLeftMessage();
                if (oneAttemptLeftMessage != null) {
                    passcodeView.setErrorOnEditText(oneAttemptLeftMessage);
                } else {
                    passcodeView.setErrorOnEditText(R.string.one_attempt_left_message);
                }
                break;

            case LEFT:
                String attemptsLeftMessage = ((EnterPasscodeSettings) settings).getAttemptsLeftMessage();
                if (attemptsLeftMessage != null) {
                    try {
                        // MessageFormat fills {0} with the count, so a message such as "{0} left"
                        // with 3 becomes "3 left"; a pattern it rejects throws
                        // IllegalArgumentException and the resource text formatted with the count
                        // is used instead.
                        attemptsLeftMessage = MessageFormat.format(attemptsLeftMessage, attemptsRemaining);
                        passcodeView.setErrorOnEditText(attemptsLeftMessage);
                    } catch (IllegalArgumentException e) {
                        ((EnterPasscodeView) passcodeView).setErrorOnTextView(R.string.attempts_left_message, attemptsRemaining);
                    }
                } else {
                    ((EnterPasscodeView) passcodeView).setErrorOnTextView(R.string.attempts_left_message, attemptsRemaining);
                }
                break;
            }
    }

    @Override
    void enable() {
        // States 0, 2 and IN_RESET all collapse to 0 and reopen input, with the done buttons and
        // keyboard done on only when the field has text. FINAL_DISABLED keeps input and done off
        // but reset on; IN_CHANGE and FINAL_DISABLED_IN_RESET change nothing here.
        switch (passcodeState) {
            case 0:
            case 2:
            case IN_RESET:
                passcodeState = 0;
                passcodeView.setProgressBarHidden(true);
                passcodeView.setPasscodeFieldEnabled(true);
                passcodeView.setDoneEnabled(passcodeView.getPasscodeLength() > 0);
                // Reset is re-enabled only when allowed; when not allowed it is left as it was.
                if (resetEnabled) {
                    ((EnterPasscodeView)passcodeView).setResetEnabled(true);
                }
                ((EnterPasscodeView)passcodeView).setChangeCancelButtonEnabled(true);
                ((EnterPasscodeView)passcodeView).setChangeDoneButtonEnabled(passcodeView.getPasscodeLength() > 0);
                setSoftKeyboardDoneEnable(passcodeView.getPasscodeLength() > 0);
                break;

            case FINAL_DISABLED: //final
                passcodeView.setProgressBarHidden(true);
                passcodeView.setPasscodeFieldEnabled(false);
                passcodeView.setDoneEnabled(false);
                ((EnterPasscodeView)passcodeView).setResetEnabled(true);

                ((EnterPasscodeView)passcodeView).setChangeCancelButtonEnabled(false);
                ((EnterPasscodeView)passcodeView).setChangeDoneButtonEnabled(false);
                setSoftKeyboardDoneEnable(false);
                break;
            default:
                break;
        }
    }

    @Override
    void disable() {
        // Keyboard done is turned off for every state before the switch, including 0 and
        // IN_CHANGE, which change nothing else.
        setSoftKeyboardDoneEnable(false);
        switch (passcodeState) {
            // Both reset states and state 2 lock the field and every button and show the progress
            // bar while work runs.
            case IN_RESET:
            case 2:
                passcodeView.setDoneEnabled(false);
                passcodeView.setPasscodeFieldEnabled(false);
                passcodeView.setProgressBarHidden(false);
                if (resetEnabled) {
                    ((EnterPasscodeView)passcodeView).setResetEnabled(false);
                }
                ((EnterPasscodeView)passcodeView).setChangeCancelButtonEnabled(false);
                ((EnterPasscodeView)passcodeView).setChangeDoneButtonEnabled(false);
                break;
            case FINAL_DISABLED_IN_RESET: //reset only
                passcodeView.setDoneEnabled(false);
                passcodeView.setPasscodeFieldEnabled(false);
                passcodeView.setProgressBarHidden(false);
                if (resetEnabled) {
                    ((EnterPasscodeView)passcodeView).setResetEnabled(false);
                }
                ((EnterPasscodeView)passcodeView).setChangeCancelButtonEnabled(false);
                ((EnterPasscodeView)passcodeView).setChangeDoneButtonEnabled(false);
                break;
            // Locked: the progress bar is hidden and reset stays on, so reset remains the only
            // action.
            case FINAL_DISABLED: //final
                passcodeView.setProgressBarHidden(true);
                passcodeView.setPasscodeFieldEnabled(false);
                passcodeView.setDoneEnabled(false);
                ((EnterPasscodeView)passcodeView).setResetEnabled(true);

                ((EnterPasscodeView)passcodeView).setChangeCancelButtonEnabled(false);
                ((EnterPasscodeView)passcodeView).setChangeDoneButtonEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the reset warning message based on the settings
     */
    private void alertRetryExhausted() {
        ((EnterPasscodeView)passcodeView).alertRetryExhausted(((EnterPasscodeSettings) settings).getMaxAttemptsReachedMessage(), ((EnterPasscodeSettings) settings).getEnterCredentialsMessage(), ((EnterPasscodeSettings) settings).getOkButtonString());
    }


    /**
     * Valid only if reset is enabled.
     * Moves to the reset state and starts the reset.
     */
    void onResetTriggered() {

        // Does nothing unless reset is allowed. Starting from FINAL_DISABLED records
        // FINAL_DISABLED_IN_RESET so that finishing or backing out returns to the locked state;
        // disable runs before startReset so input is locked while the reset runs.
        if (resetEnabled) {
            if (passcodeState == FINAL_DISABLED) {
                passcodeState = FINAL_DISABLED_IN_RESET;
            } else {
                passcodeState = IN_RESET;
            }
            disable();
            ((EnterPasscodeView)passcodeView).startReset();
        }
    }

    /**
     * When any is true the state stays as it is and input remains disabled; when false the screen
     * returns to 0, or to FINAL_DISABLED if the reset began while locked.
     */
    void onStartResetFinished(boolean any) {
        if (!any) {
            if (passcodeState != FINAL_DISABLED_IN_RESET) {
                passcodeState = 0;
            } else {
                passcodeState = FINAL_DISABLED;
            }
            enable();
        }
    }

    /**
     * Once the retry exhausted dialog's OK is clicked, attempt to reset.
     */
    void onDialogOKTriggered() {
        // Forcing FINAL_DISABLED before the reset makes it enter FINAL_DISABLED_IN_RESET, so
        // backing out of the reset still leaves the field locked.
        passcodeState = FINAL_DISABLED;
        ((EnterPasscodeView)passcodeView).alertDismiss();
        onResetTriggered();
    }

    void onChangeCancelled() {
        // A cancelled change ends the screen only while in IN_CHANGE; in any other state it is
        // ignored.
        if (passcodeState == IN_CHANGE) {
            passcodeView.stopPasscode(true);
        }
    }

    PasscodeInputMode getInputMode() {
        // Change mode selects MATCHFORCHANGE and otherwise MATCH.
        if (settings.isChangePasscode()) {
            return PasscodeInputMode.MATCHFORCHANGE;
        } else {
            return PasscodeInputMode.MATCH;
        }
    }

    /**
     * Extra view operations used by this presenter; every call site above casts passcodeView to
     * this type, so the view passed to the constructor must implement it.
     */
    interface EnterPasscodeView extends AbstractPasscodePresenter.PasscodeView {
        void startReset(); //on resetButton click
        void stopReset();
        void alertRetryExhausted(String maxAttemps, String enterCredentialMessage, String okButton);
        void setResetEnabled(boolean enabled);
        void setResetButtonHidden(boolean hidden);
        void alertDismiss();
        void setResetButtonText(String text);
        void setResetButtonText(int text);

        void startChangePasscode();
        void setChangeDoneButtonText(String text);
        void setCancelButtonText(String text);
        void setChangeDoneButtonEnabled(boolean len);
        void setChangeCancelButtonEnabled(boolean enabled);
        void setErrorOnTextView(int resID, int i);
        void setChangeDoneButtonHidden(boolean b);
        void setChangeCancelButtonHidden(boolean b);
        void setSignInButtonHidden(boolean b);
        void setChangeFooterHidden(boolean b);
    }
}
