/*
 * Acts as the caller's passcode handler; its state is static because the screens get it by class
 * name. reset installs the policy, current passcode and try budget and clears the log. Each check
 * is logged as mode plus passcode. In MATCH or MATCHFORCHANGE a mismatch lowers triesLeft and
 * reports the new count; any other mode stores the entry as current.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The caller's passcode handler, named in the passcode screens' settings: it hands out the policy, keeps the
 * current passcode and counts the tries left, as an application's secure store would.
 */
public class PasscodeHandler implements PasscodeActionHandler {

    /**
     * Volatile so values set by reset are seen wherever the screens call the handler.
     */
    static volatile PasscodePolicy policy;
    static volatile String current;
    static volatile int triesLeft;
    static final List<String> calls = new CopyOnWriteArrayList<>();

    static void reset(String policyJson, String currentPasscode, int tries) {
        policy = PasscodePolicy.createFromJsonString(policyJson);
        current = currentPasscode;
        triesLeft = tries;
        calls.clear();
    }

    @Override
    public void shouldTryPasscode(char[] passcode, PasscodeInputMode inputMode, Fragment fragment)
            throws PasscodeValidationException {
        String entered = new String(passcode);
        calls.add(inputMode + ":" + entered);
        if (inputMode == PasscodeInputMode.MATCH || inputMode == PasscodeInputMode.MATCHFORCHANGE) {
            if (!entered.equals(current)) {
                // Pre-decrement reports the count after this failure: with 3 tries, the first
                // wrong entry reports 2.
                throw new PasscodeValidationFailedToMatchException("wrong passcode", --triesLeft);
            }
        } else {
            // CREATE and CHANGE both land here and replace the stored passcode.
            current = entered;
        }
    }

    @Override
    public PasscodePolicy getPasscodePolicy(Fragment fragment) {
        return policy;
    }

    @Override
    public void shouldResetPasscode(Fragment fragment) {
        calls.add("reset");
    }

    @Override
    public void didSkipPasscodeSetup(Fragment fragment) {
        calls.add("skip");
    }
}
