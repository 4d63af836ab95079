/*
 * A checked exception for the fingerprint screens, built from either a message or a cause.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

/**
 * Reports a failure of the fingerprint (biometric) screens or of their {@link FingerprintActionHandler}.
 */
@Deprecated
public class FingerprintException extends Exception {

    /**
     * @param message the description of the failure
     */
    public FingerprintException(String message) {
        super(message);
    }

    /**
     * @param cause the failure that caused this one
     */
    public FingerprintException(Throwable cause) {
        // Exception(Throwable) takes cause.toString() as the message when the cause is not null.
        super(cause);
    }
}
