package com.sap.cloud.mobile.onboarding.passcode;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;

/**
 * The action handler of the passcode screens (set, confirm and enter passcode). Its methods run in a background
 * thread.
 */
@Deprecated
public interface PasscodeActionHandler extends ActionHandler {

    /**
     * Called with a passcode the user set and confirmed, or entered.
     *
     * @param passcode  the passcode
     * @param inputMode what the passcode is for
     * @param fragment  the fragment running the task
     * @throws PasscodeValidationException if the passcode is not accepted;
     *                                     a {@link PasscodeValidationFailedToMatchException} when an entered passcode
     *                                     does not match the current one
     * @throws InterruptedException        if the task is interrupted
     */
    void shouldTryPasscode(char[] passcode, PasscodeInputMode inputMode, Fragment fragment)
            throws PasscodeValidationException, InterruptedException;

    /**
     * Provides the passcode policy that a new passcode must meet.
     *
     * @param fragment the fragment running the task
     * @return the policy, or null if none can be had (the set passcode screen then offers a retry)
     * @throws InterruptedException if the task is interrupted
     */
    PasscodePolicy getPasscodePolicy(Fragment fragment) throws InterruptedException;

    /**
     * Called when the user asks to reset the passcode.
     *
     * @param fragment the fragment running the task
     * @throws InterruptedException if the task is interrupted
     */
    void shouldResetPasscode(Fragment fragment) throws InterruptedException;

    /**
     * Called when the user skips setting a passcode (offered when the policy allows it).
     *
     * @param fragment the fragment running the task
     * @throws InterruptedException if the task is interrupted
     */
    void didSkipPasscodeSetup(Fragment fragment) throws InterruptedException;
}
