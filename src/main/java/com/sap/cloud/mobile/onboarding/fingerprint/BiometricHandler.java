/*
 * Adapts BiometricPrompt callbacks into FingerprintPresenter calls. Errors are either rerouted to
 * the fallback or passed on by code, success passes on the cipher, and failed attempts are
 * forwarded unchanged.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import androidx.biometric.BiometricPrompt;

@Deprecated
class BiometricHandler extends BiometricPrompt.AuthenticationCallback{
    private FingerprintPresenter fingerprintPresenter;

    BiometricHandler(FingerprintPresenter fingerprintPresenter) {
        this.fingerprintPresenter = fingerprintPresenter;
    }

    @Override
    public void onAuthenticationError(int biometricErrorCode, CharSequence errString){
        // Custom logic to handle fallback
        if (biometricErrorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON &&
                ((FingerprintSettings)fingerprintPresenter.getSettings()).isFallbackButtonEnabled()) {
            fingerprintPresenter.onStartFallback();
        } else {
            // Just mapping
            fingerprintPresenter.onAuthenticationError(biometricErrorCode);
        }
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result){
        // Just mapping
        if (result.getCryptoObject() != null) {
            // The cipher is passed when authentication was crypto-bound; otherwise onStartDone
            // receives null and must accept it.
            fingerprintPresenter.onStartDone(result.getCryptoObject().getCipher());
        } else {
            fingerprintPresenter.onStartDone(null);
        }
    }

    @Override
    public void onAuthenticationFailed(){
        // Called for an unrecognised biometric while the prompt stays open, not as a terminal
        // error.
        fingerprintPresenter.onAuthenticationFailed();
    }
}
