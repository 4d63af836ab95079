package com.sap.cloud.mobile.foundation.securestore;

/**
 * Class BackingStoreException is thrown to indicate that an operation could not be completed because
 * the underlying preference store is unavailable.
 * <p>
 * This exception should be thrown only to indicate non-transient failures, i.e. failures
 * which reflect a systemic error, not a simple temporary condition.
 */
public class BackingStoreException extends SecureStoreException {

    /**
     * Wraps the underlying failure so callers can catch one unchecked type; the cause keeps the
     * original stack trace.
     */
    public BackingStoreException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Used where there is no underlying exception to attach, such as an unknown column name.
     */
    public BackingStoreException(String message) {
        super(message);
    }
}
