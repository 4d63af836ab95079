/*
 * A checked exception whose message carries the reason a passcode was refused; it takes no cause.
 */
package com.sap.cloud.mobile.onboarding.passcode;

/**
 * Thrown by the passcode action handlers when a passcode is not accepted; the passcode screens show its message.
 */
@Deprecated
public class PasscodeValidationException extends Exception {

    /**
     * @param message the reason the passcode is not accepted, shown to the user
     */
    public PasscodeValidationException(String message) {
        super(message);
    }
}
