/*
 * Asks the FingerprintActionHandler whether to reset the passcode for the fragment, then reports
 * through onStartResetFinished. Unlike the other tasks, its host must be a
 * FingerprintErrorActivity with a FingerprintErrorPresenter, or the casts in after fail.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

@Deprecated
class FingerprintActionHandlerResetTask extends AbstractActionHandlerTask {
    protected FingerprintActionHandlerResetTask(Fragment authenticatorFragment) {
        super(authenticatorFragment);
    }

    @Override
    public void execute() throws InterruptedException {
        ((FingerprintActionHandler)(this.actionHandler)).shouldResetPasscode(this.fragment);
    }

    @Override
    public void after() {
        ((FingerprintErrorPresenter) ((FingerprintErrorActivity) (fragment.getActivity())).presenter)
                .onStartResetFinished(cancelled);
    }
}
