/*
 * Extends the passcode refusal with a fixed count of tries left, set once at construction and read
 * through getTriesRemaining.
 */
package com.sap.cloud.mobile.onboarding.passcode;

/**
 * Thrown by {@link PasscodeActionHandler#shouldTryPasscode(char[], PasscodeInputMode, androidx.fragment.app.Fragment)}
 * when the entered passcode does not match the current one, with the number of tries the user has left.
 */
@Deprecated
public class PasscodeValidationFailedToMatchException extends PasscodeValidationException {

    /**
     * Stored as given, with no range check, so a negative count is kept as is.
     */
    private final int triesRemaining;

    /**
     * @param message        the reason, shown to the user
     * @param triesRemaining the number of tries left; 0 locks the enter passcode screen until it is reset
     */
    public PasscodeValidationFailedToMatchException(String message, int triesRemaining) {
        super(message);
        this.triesRemaining = triesRemaining;
    }

    /**
     * @return the number of tries left
     */
    public int getTriesRemaining() {
        return triesRemaining;
    }
}
