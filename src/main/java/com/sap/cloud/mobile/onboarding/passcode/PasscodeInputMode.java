package com.sap.cloud.mobile.onboarding.passcode;

/**
 * Tells the {@link PasscodeActionHandler} what the passcode passed to
 * {@link PasscodeActionHandler#shouldTryPasscode(char[], PasscodeInputMode, androidx.fragment.app.Fragment)} is for.
 */
@Deprecated
public enum PasscodeInputMode {
    /**
     * A new passcode was set and confirmed.
     */
    CREATE,
    /**
     * A new passcode was set and confirmed to replace the current one.
     */
    CHANGE,
    /**
     * The passcode was entered to unlock; it must match the current one.
     */
    MATCH,
    /**
     * The current passcode was entered before changing it; it must match the current one.
     */
    MATCHFORCHANGE
}
