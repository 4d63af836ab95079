package com.sap.cloud.mobile.onboarding.passcode;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.ActionHandler;

/**
 * Validates a new passcode on the set passcode screen before it is confirmed, beyond the passcode policy's rules.
 * Named in {@link SetPasscodeSettings#setValidationActionHandler(String)}; its method runs in a background thread.
 */
@Deprecated
public interface PasscodeValidationActionHandler extends ActionHandler {

    /**
     * Validates the new passcode.
     *
     * @param fragment the fragment running the task
     * @param passcode the new passcode
     * @throws PasscodeValidationException if the passcode is not accepted
     * @throws InterruptedException        if the task is interrupted
     */
    void validate(Fragment fragment, char[] passcode) throws PasscodeValidationException, InterruptedException;
}
