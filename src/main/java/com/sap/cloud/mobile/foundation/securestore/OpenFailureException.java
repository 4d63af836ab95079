package com.sap.cloud.mobile.foundation.securestore;

/**
 * Thrown when the open operation on an encrypted database store fails
 */
public class OpenFailureException extends Exception {

    /**
     * Checked, unlike the other store exceptions, so callers of open must handle or declare it.
     */
    public OpenFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
