/*
 * Background step that asks the passcode action handler to reset the passcode, then tells the
 * EnterPasscodeActivity presenter the reset finished, passing whether the task was cancelled.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

/**
 * Class to reset the Passcode.
 *
 * @see PasscodeActivity
 */
@Deprecated
public class PasscodeActionHandlerResetTask extends
        AbstractActionHandlerTask {

    boolean isFingerprint;

    public PasscodeActionHandlerResetTask(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void execute() throws InterruptedException {
        PasscodeActionHandler handler = (PasscodeActionHandler) actionHandler;
        // Nothing is caught here, and after() has only a finished callback with no failure path.
        handler.shouldResetPasscode(fragment);
    }

    @Override
    public void after() {
        ((EnterPasscodePresenter) ((EnterPasscodeActivity) fragment
                .getActivity()).presenter).onStartResetFinished(cancelled);

    }
}
