/*
 * Calls the FingerprintActionHandler's fallback for the fragment, then reports to the hosting
 * FingerprintActivity's presenter through onFallbackFinished with the cancelled flag. Unlike the
 * cipher and done tasks, no exception is caught here.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

@Deprecated
public class FingerprintActionHandlerFallbackTask extends AbstractActionHandlerTask {

    public FingerprintActionHandlerFallbackTask(Fragment authenticatorFragment) {
        super(authenticatorFragment);
    }

    @Override
    public void execute() throws InterruptedException {
        ((FingerprintActionHandler)(this.actionHandler)).fallback(this.fragment);
    }

    @Override
    public void after() {
        ((FingerprintPresenter)(((FingerprintActivity)(this.fragment.getActivity())).presenter)).onFallbackFinished(this.cancelled);
    }
}
