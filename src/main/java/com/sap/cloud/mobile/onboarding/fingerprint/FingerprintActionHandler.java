package com.sap.cloud.mobile.onboarding.fingerprint;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.ActionHandler;

import javax.crypto.Cipher;

/**
 * The action handler of the fingerprint (biometric) screens. Its methods run in a background thread.
 */
@Deprecated
public interface FingerprintActionHandler extends ActionHandler {

    /**
     * Provides the cipher that the fingerprint authentication unlocks.
     *
     * @param fragment the fragment running the task
     * @return the cipher to authenticate with
     * @throws FingerprintException if no cipher can be provided
     * @throws InterruptedException if the task is interrupted
     */
    Cipher getCipher(Fragment fragment) throws FingerprintException, InterruptedException;

    /**
     * Called after a successful authentication with the unlocked cipher.
     *
     * @param fragment the fragment running the task
     * @param cipher   the cipher unlocked by the authentication
     * @throws FingerprintException if the cipher cannot be used
     * @throws InterruptedException if the task is interrupted
     */
    void startDone(Fragment fragment, Cipher cipher) throws FingerprintException, InterruptedException;

    /**
     * Called when the user chooses to sign in with the passcode instead.
     *
     * @param fragment the fragment running the task
     * @throws InterruptedException if the task is interrupted
     */
    void fallback(Fragment fragment) throws InterruptedException;

    /**
     * Called from the fingerprint error screen when the user asks to reset the passcode.
     *
     * @param fragment the fragment running the task
     * @throws InterruptedException if the task is interrupted
     */
    void shouldResetPasscode(Fragment fragment) throws InterruptedException;
}
