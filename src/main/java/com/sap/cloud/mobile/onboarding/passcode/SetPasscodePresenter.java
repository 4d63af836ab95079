/*
 * Drives a set-passcode screen as a state machine kept in the inherited passcodeState field, which
 * the base class also reads and writes. The constructor starts it in BEFORE_POLICY_DOWNLOAD;
 * onStart then starts a policy download task, and afterGetPasscodePolicy stores the result, moves
 * to state 0 and sets up the policy group indicators, instruction text and skip button. A null
 * result, or no task to run, raises an alert whose retry restarts the download and whose cancel
 * closes the screen. While typing, afterTextChanged updates the group marks and the Done buttons;
 * an accepted passcode moves to IN_CONFIRM and opens confirmation, whose result comes back through
 * onActivityResult.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.app.Activity;
import android.content.Intent;

import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy;
import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;

import java.text.MessageFormat;
import java.util.Collections;

/**
 * Base presenter for Set Passcode
 */

@Deprecated
class SetPasscodePresenter extends AbstractPasscodePresenter
{
    /**
     * Taken from the policy's default-password flag once a policy arrives; gates the skip button
     * in enable and disable, and onSkipTriggered.
     */
    boolean skipEnabled = false;
    /**
     * Null until setPolicy or a non-null download result; while null, afterTextChanged keeps both
     * Done buttons off.
     */
    private PasscodePolicy policy;

    /**
     * Extra state values for passcodeState besides those of the base class; in this class, state 0
     * is the one in which entry and skip are accepted.
     */
    static final int IN_POLICY_DOWNLOAD = 26;
    static final int IN_SKIP = 25;
    static final int IN_CONFIRM = 27;
    static final int BEFORE_POLICY_DOWNLOAD = 28;
    static final int IN_NULL_POLICY = 29;


    SetPasscodePresenter(SetPasscodeView view)
    {
        super(view);
        // Starting here makes the first onStart begin the policy download instead of applying a
        // policy.
        passcodeState = BEFORE_POLICY_DOWNLOAD;
    }

    void setPolicy(PasscodePolicy policy)
    {
        this.policy = policy;
    }

    PasscodePolicy getPolicy()
    {
        return this.policy;
    }

    @Override
    void onBackTriggered()
    {
        switch (passcodeState)
        {
            // A skip is in progress: it is stopped and the controls are re-enabled, but
            // passcodeState is left unchanged.
            case IN_SKIP:
            {
                ((SetPasscodeView) passcodeView).stopSkip();
                enable();
                break;
            }
            // No policy has been applied yet, so back ends the passcode flow through
            // stopPasscode(true).
            case BEFORE_POLICY_DOWNLOAD:
            case IN_POLICY_DOWNLOAD:
            {
                passcodeView.stopPasscode(true);
                break;
            }
            default:
            {
                super.onBackTriggered();
                break;
            }
        }

    }

    @Override
    void onStartDoneFinished(boolean finished)
    {
        // The buffer is sized to the current field length before reading. The state becomes
        // IN_CONFIRM before the confirm screen opens, so a cancelled confirm is recognised by
        // onConfirmCancelled.
        if (!finished)
        {
            // onStartDoneFinished means that the passcode has been changed and now has to be confirmed
            char[] passcode = new char[passcodeView.getPasscodeLength()];
            this.passcodeView.getPasscode(passcode);
            passcodeState = IN_CONFIRM;
            ((SetPasscodeView) passcodeView).startConfirmPasscode(passcode);
        } else {
            passcodeView.passcodeFieldRequestFocus();
        }
    }

    @Override
    void onStartDoneFailed(Exception e)
    {
        // A failure goes back to state 0 and re-enables entry, so the user can edit and retry.
        super.onStartDoneFailed(e);
        passcodeState = 0;
        enable();
        passcodeView.passcodeFieldRequestFocus();
    }

    void onStartSkipFinished(boolean finished)
    {
        // Whatever the finished flag says, skipping ends in state 0 with controls enabled.
        passcodeState = 0;
        enable();
    }

    void onConfirmCancelled()
    {
        // Acts only while a confirm is pending, so a cancel result in any other state is ignored.
        if (passcodeState == IN_CONFIRM)
        {
            clearPasscode();
            passcodeState = 0;
            enable();
        }
    }

    /**
     * Removes the stacks for groups the policy doesn't require, then sets each layout's visibility
     * to match and clears every done mark. It is called only from afterGetPasscodePolicy when the
     * policy is not digit-only.
     */
    private void setPolicyGroups()
    {
        if (policy != null)
        {
            if (!policy.getLowerRequired())
            {
                ((SetPasscodeView) passcodeView).removeLowerStack();
            }

            if (!policy.getUpperRequired())
            {
                ((SetPasscodeView) passcodeView).removeUpperStack();
            }

            if (!policy.getDigitRequired())
            {
                ((SetPasscodeView) passcodeView).removeDigitStack();
            }

            if (!policy.getSpecialCharRequired())
            {
                ((SetPasscodeView) passcodeView).removeSymbolStack();
            }
        }
        //Setting visibility of ImageView
        ((SetPasscodeView) passcodeView).setLowerCaseLayoutVisible(policy.getLowerRequired());
        ((SetPasscodeView) passcodeView).setUpperCaseLayoutVisible(policy.getUpperRequired());
        ((SetPasscodeView) passcodeView).setDigitsLayoutVisible(policy.getDigitRequired());
        ((SetPasscodeView) passcodeView).setSymbolsLayoutVisible(policy.getSpecialCharRequired());

        //resetting ImageViewDone
        ((SetPasscodeView) passcodeView).setLowerImageDone(false);
        ((SetPasscodeView) passcodeView).setUpperImageDone(false);
        ((SetPasscodeView) passcodeView).setDigitImageDone(false);
        ((SetPasscodeView) passcodeView).setSymbolsImageDone(false);
    }


    /**
     * Only required groups are touched: each one's mark takes the policy's check result for the
     * passcode, and the others keep whatever mark they had. With a null policy nothing changes.
     */
    private void checkPasscodeGroups(char[] passcode)
    {
        if (policy != null)
        {
            if (policy.getLowerRequired())
            {
                ((SetPasscodeView) passcodeView).setLowerImageDone(policy.checkLower(passcode));
            }

            if (policy.getUpperRequired())
            {
                ((SetPasscodeView) passcodeView).setUpperImageDone(policy.checkUpper(passcode));
            }

            if (policy.getDigitRequired())
            {
                ((SetPasscodeView) passcodeView).setDigitImageDone(policy.checkDigit(passcode));
            }

            if (policy.getSpecialCharRequired())
            {
                ((SetPasscodeView) passcodeView).setSymbolsImageDone(policy.checkSpecial(passcode));
            }

        }
    }

    /**
     * Both the on-screen Done and the keyboard Done follow validatePasscode, called with an empty
     * list and an identity mapping. For example, with no policy yet, typing anything leaves both
     * disabled.
     */
    @Override
    public void afterTextChanged(boolean hasInput)
    {
        if (hasInput)
        {
            char[] passcode = new char[passcodeView.getPasscodeLength()];
            passcodeView.getPasscode(passcode);
            // Group marks are skipped before and during the download, when no policy has been
            // applied yet.
            if (passcodeState != IN_POLICY_DOWNLOAD && passcodeState != BEFORE_POLICY_DOWNLOAD)
            {
                checkPasscodeGroups(passcode);
            }
            if (policy != null)
            {
                passcodeView.setDoneEnabled(policy.validatePasscode(passcode, Collections.emptyList(), code -> code));
                setSoftKeyboardDoneEnable(policy.validatePasscode(passcode, Collections.emptyList(), code -> code));
            }
            else
            {
                passcodeView.setDoneEnabled(false);
                setSoftKeyboardDoneEnable(false);
            }
        }
        else
        {
            // Cleared input re-checks the groups against an empty array, so the marks reset. Done
            // stays on only if the policy accepts an empty passcode.
            if (passcodeState != IN_POLICY_DOWNLOAD && passcodeState != BEFORE_POLICY_DOWNLOAD && passcodeState != IN_NULL_POLICY)
            {
                checkPasscodeGroups("".toCharArray());
            }
            if (policy != null)
            {
                passcodeView.setDoneEnabled(policy.validatePasscode("".toCharArray(), Collections.emptyList(), code -> code));
                setSoftKeyboardDoneEnable(policy.validatePasscode("".toCharArray(), Collections.emptyList(), code -> code));
            }
            else
            {
                passcodeView.setDoneEnabled(false);
                setSoftKeyboardDoneEnable(false);
            }
        }
    }

    @Override
    protected void applyConfiguration()
    {
        // The instruction text is hidden until afterGetPasscodePolicy shows it with the policy's
        // minimum length.
        super.applyConfiguration();
        ((SetPasscodeView) passcodeView).setVisibilityOfInstructionText(false);
    }

    @Override
    void enable()
    {
        // Done is enabled whenever the field holds at least one character. The skip button is
        // re-enabled only when the policy allowed skipping.
        passcodeView.setProgressBarHidden(true);
        passcodeView.setPasscodeFieldEnabled(true);
        passcodeView.setDoneEnabled(passcodeView.getPasscodeLength() > 0);
        setSoftKeyboardDoneEnable(passcodeView.getPasscodeLength() > 0);
        if (skipEnabled)
        {
            ((SetPasscodeView) passcodeView).setSkipEnabled(true);
        }
    }

    @Override
    protected void disable()
    {
        // Disables passcodeField when states are in passcode entry, policy download and skip start
        switch (passcodeState)
        {
            // Only these states lock the screen; others, such as IN_CONFIRM or IN_NULL_POLICY,
            // leave the views as they are.
            case 0:
            case 2:
            case BEFORE_POLICY_DOWNLOAD:
            case IN_SKIP:
            case IN_POLICY_DOWNLOAD:
            {
                passcodeView.setDoneEnabled(false);
                setSoftKeyboardDoneEnable(false);
                passcodeView.setPasscodeFieldEnabled(false);
                passcodeView.setProgressBarHidden(false);
                if (skipEnabled)
                {
                    ((SetPasscodeView) passcodeView).setSkipEnabled(false);
                }
                break;
            }
        }
    }

    void onSkipTriggered()
    {
        // Skip is honoured only from state 0. The state is set before disable, so a back press
        // during the skip reaches the IN_SKIP branch of onBackTriggered.
        if (skipEnabled && passcodeState == 0)
        {
            passcodeState = IN_SKIP;
            disable();
            ((SetPasscodeView) passcodeView).startSkip();
        }
    }

    @Override
    protected void setTextOfViews()
    {
        String value = ((SetPasscodeSettings) settings).getTitle();
        // The default title stays unless the settings supply one.
        if (value != null)
        {
            ((SetPasscodeView) passcodeView).setTitleText(value);
        }
    }

    /**
     * Needs a non-null policy for its minimum length. A custom format gets that length as argument
     * {0}: with min length 8, "Use {0} or more" becomes "Use 8 or more". A malformed pattern makes
     * MessageFormat throw IllegalArgumentException, and the resource string is used instead.
     */
    void setTextOfInstructionText()
    {
        SetPasscodeView view = (SetPasscodeView) passcodeView;
        String format = ((SetPasscodeSettings) settings).getInstructionText();
        if (format == null)
        {
            view.setInstructionText(R.string.passcode_create_instruction_text, policy.getMinLength());
            return;
        }
        try
        {
            view.setInstructionText(MessageFormat.format(format, policy.getMinLength()));
        }
        catch (IllegalArgumentException e)
        {
            view.setInstructionText(R.string.passcode_create_instruction_text, policy.getMinLength());
        }
    }

    private void setTextOfPolicyGroups()
    {
        SetPasscodeView view = (SetPasscodeView) passcodeView;
        SetPasscodeSettings setPasscodeSettings = (SetPasscodeSettings) settings;
        // Each label overrides the default only when set.
        if (setPasscodeSettings.getLowerCaseLabel() != null)
        {
            view.setTextOfLowerCaseLabel(setPasscodeSettings.getLowerCaseLabel());
        }
        if (setPasscodeSettings.getUpperCaseLabel() != null)
        {
            view.setTextOfUpperCaseLabel(setPasscodeSettings.getUpperCaseLabel());
        }
        if (setPasscodeSettings.getDigitCaseLabel() != null)
        {
            view.setTextOfDigitCaseLabel(setPasscodeSettings.getDigitCaseLabel());
        }
        if (setPasscodeSettings.getSymbolCaseLabel() != null)
        {
            view.setTextOfSymbolCaseLabel(setPasscodeSettings.getSymbolCaseLabel());
        }
    }

    /**
     * Called both with a download result and from onStart, which passes the stored policy to
     * rebuild the views.
     */
    void afterGetPasscodePolicy(PasscodePolicy result)
    {
        // No policy check needed if cancel the policy download
        if (passcodeState == BEFORE_POLICY_DOWNLOAD){
            // The result is dropped, so policy and skipEnabled keep their earlier values.
            return;
        }
        if (result != null) {
            policy = result;
            skipEnabled = policy.getDefaultPasswordEnabled();
            // Only a result that arrives during a download moves to state 0 and enables entry.
            // When onStart re-applies a policy, the current state is kept.
            if (passcodeState == IN_POLICY_DOWNLOAD) {
                passcodeState = 0;
                enable();
            }
            if (skipEnabled) {
                if (((SetPasscodeSettings) settings).getSkipButtonText() != null) {
                    ((SetPasscodeView) passcodeView).setTextOfSkipButton(((SetPasscodeSettings) settings).getSkipButtonText());
                }
                ((SetPasscodeView) passcodeView).setSkipButtonHidden(false);
            }
            // For a digit-only policy the group indicators are left unconfigured, and the view
            // gets input type true instead of false.
            if (!policy.getDigitOnly()) {
                //Checking policy and removing stacks of policy which are not required for user.
                setPolicyGroups();
                setTextOfPolicyGroups();

                ((SetPasscodeView) passcodeView).setInputType(false);
            } else {
                ((SetPasscodeView) passcodeView).setInputType(true);
            }
            ((SetPasscodeView) passcodeView).setVisibilityOfInstructionText(true);
            setTextOfInstructionText();
            //checking the value of passcode.
            char[] passcode = new char[passcodeView.getPasscodeLength()];
            passcodeView.getPasscode(passcode);
            checkPasscodeGroups(passcode);
        } else {
            // A null policy is not retried automatically; the alert lets the user retry or cancel.
            alertNullPolicyExhausted();
        }
    }


    /**
     * Dispatches on state. BEFORE_POLICY_DOWNLOAD starts the download, IN_POLICY_DOWNLOAD waits,
     * IN_NULL_POLICY repeats the alert, and any other state re-applies the stored policy.
     */
    void onStart()
    {
        if (passcodeState == BEFORE_POLICY_DOWNLOAD)
        {
            passcodeState = IN_POLICY_DOWNLOAD;
            // A null task from the view is handled the same way as a null policy.
            ActionHandlerTask passcodePolicyTask = ((SetPasscodeView) passcodeView).createPolicyDownload();

            if (passcodePolicyTask != null)
            {
                passcodeView.startTask(passcodePolicyTask);
                return;
            }

            alertNullPolicyExhausted();
            return;
        }

        if (passcodeState == IN_POLICY_DOWNLOAD)
        {
            // Returning here keeps a second download task from being started while one is running.
            return;
        }

        if (passcodeState == IN_NULL_POLICY)
        {
            // Policy is still missing, so show the alert again.
            alertNullPolicyExhausted();
            return;
        }

        afterGetPasscodePolicy(policy);
    }

    void alertNullPolicyExhausted()
    {
        // The state is set before the alert, so a later onStart shows the alert again rather than
        // downloading.
        passcodeState = IN_NULL_POLICY;
        SetPasscodeSettings setPasscodeSettings = (SetPasscodeSettings) settings;
        ((SetPasscodeView) passcodeView).alertNullPolicyExhausted(setPasscodeSettings.getNullPolicyAlertHeaderText(), setPasscodeSettings.getNullPolicyAlertDescriptionText(),
                setPasscodeSettings.getNullPolicyAlertRetryButtonText(), setPasscodeSettings.getNullPolicyAlertCancelButtonText());
    }

    void onDialogRetryTriggered()
    {
        ((SetPasscodeView) passcodeView).alertDismiss();
        // Retry follows the same path as the first onStart: it re-enters IN_POLICY_DOWNLOAD and
        // starts a fresh task, or alerts again if no task exists.
        passcodeState = IN_POLICY_DOWNLOAD;

        ActionHandlerTask passcodePolicyTask = ((SetPasscodeView) passcodeView).createPolicyDownload();
        if (passcodePolicyTask != null)
        {
            passcodeView.startTask(passcodePolicyTask);
            return;
        }

        alertNullPolicyExhausted();

    }

    /**
     * Cancelling the null-policy alert closes the whole screen with result code 55 and no intent.
     */
    void onDialogCancelTriggered()
    {
        ((SetPasscodeView) passcodeView).stopSetPasscodeScreen(55, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data)
    {
        // 301 is the request code of the confirm passcode screen
        if (requestCode == 301)
        {
            // A cancelled confirm returns to passcode entry. Any other result ends the flow,
            // passing the result and data through.
            if (result == Activity.RESULT_CANCELED)
            {
                onConfirmCancelled();
            } else
            {

                passcodeView.stopPasscode(result, data);
            }
        }
        else
        {
            // Other request codes go to the view's action handler task handling.
            passcodeView.actionHandlerTaskOnActivityResult(requestCode, result, data);
        }
    }

    /**
     * Screen operations the presenter needs beyond PasscodeView; all casts of passcodeView in this
     * class assume the view implements this interface.
     */
    interface SetPasscodeView extends PasscodeView {
        void setInstructionText(int passcodePolicyLabelId, int count);

        void setTextOfSymbolCaseLabel(String value);

        void setTextOfDigitCaseLabel(String value);

        void setTextOfUpperCaseLabel(String value);

        void setTextOfLowerCaseLabel(String value);

        void setVisibilityOfInstructionText(boolean isVisible);

        void setInputType(boolean toSet);

        void setSkipEnabled(boolean toSet);

        void setSkipButtonHidden(boolean hide);

        void removeLowerStack();

        void removeUpperStack();

        void removeDigitStack();

        void removeSymbolStack();

        void setLowerImageDone(boolean toSet);

        void setUpperImageDone(boolean toSet);

        void setDigitImageDone(boolean toSet);

        void setSymbolsImageDone(boolean toSet);

        void setLowerCaseLayoutVisible(boolean toVisible);

        void setUpperCaseLayoutVisible(boolean toVisible);

        void setDigitsLayoutVisible(boolean toVisible);

        void setSymbolsLayoutVisible(boolean toVisible);
        void setTextOfSkipButton(String value);
        void startSkip();
        void stopSkip();
        void startConfirmPasscode(char[] passcode);

        /**
         * May return null, which the presenter treats the same as a missing policy and answers
         * with the null-policy alert.
         */
        ActionHandlerTask createPolicyDownload();

        void alertDismiss();

        void alertNullPolicyExhausted(String headerText, String descriptionText, String retryButtonText, String cancelButtonText);

        /**
         * Ends the set-passcode screen with the given result code and optional intent.
         */
        void stopSetPasscodeScreen(int result, Intent intent);
    }
}
