/*
 * Adapts the confirm-passcode activity to the presenter's view interface: the done request becomes
 * a background task started on the activity's task fragment, and the cancel-button calls act
 * directly on the activity's cancel button.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;

@Deprecated
final class ConfirmPasscodeView extends AbstractPasscodeView implements ConfirmPasscodePresenter.ConfirmPasscodeView {

    /**
     * Held as the confirm activity type, next to the base class's reference, so that its
     * cancelButton field can be reached.
     */
    ConfirmPasscodeActivity confirmPasscodeActivity;

    ConfirmPasscodeView(ConfirmPasscodeActivity activity) {
        super(activity);
        this.confirmPasscodeActivity = activity;
    }

    /**
     * Background task to validate confirmPasscode. Validation succeeds if currentPasscode and
     * confirmPasscode are the same.
     */
    @Override
    public void startDone(char[] confirmPasscode) {
        // get() can return null here; in that case no task is started and the done request has no
        // effect.
        ActionHandlerTaskFragment taskFragment = passcodeActivity.actionHandlerTaskFragment.get();
        if (taskFragment != null) {
            PasscodeActionHandlerConfirmDoneTask actionHandlerConfirmDoneTask = new PasscodeActionHandlerConfirmDoneTask(taskFragment, confirmPasscode);
            actionHandlerConfirmDoneTask.setActionHandler(passcodeActivity.getActionHandler());
            taskFragment.start(actionHandlerConfirmDoneTask);
        }
    }

    @Override
    public void setCancelButtonEnabled(boolean enable) {
        confirmPasscodeActivity.cancelButton.setEnabled(enable);
    }

    @Override
    public void setCancelButtonText(String text) {
        confirmPasscodeActivity.cancelButton.setText(text);
    }
}
