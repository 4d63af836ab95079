package com.sap.cloud.mobile.onboarding.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

/** handler fingerprint callback from FingerprintManager when user try to unlock the device using
 * fingerprint
 */

@Deprecated
class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    private FingerprintPresenter fingerprintPresenter;

    FingerprintHandler(FingerprintPresenter fingerprintPresenter) {
        this.fingerprintPresenter = fingerprintPresenter;
    }

    /**
     * The error string is dropped; only the code reaches the presenter.
     */
    @Override public void onAuthenticationError(int errorCode, CharSequence errString) {
        fingerprintPresenter.onAuthenticationError(errorCode);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // Help code and text are discarded.
        fingerprintPresenter.onAuthenticationHelp();
    }

    @Override public void onAuthenticationFailed() {
        fingerprintPresenter.onAuthenticationFailed();
    }

    @Override public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Authentication started without a crypto object finishes with a null cipher.
        this.fingerprintPresenter.onStartDone(result.getCryptoObject() != null ? result.getCryptoObject().getCipher() : null);
    }
}
