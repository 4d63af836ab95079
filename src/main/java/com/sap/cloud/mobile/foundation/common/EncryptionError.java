package com.sap.cloud.mobile.foundation.common;

/**
 * This class represents the error for encryption and decryption of files.
 */
public final class EncryptionError extends Exception {

    /**
     * Constructs a new {@code EncryptionError} with the specified error message
     * and cause.
     *
     * @param message   The detail message for this {@code EncryptionError}.
     * @param cause     The cause for this {@code EncryptionError}.
     */
    public EncryptionError(String message, Throwable cause) {
        // Checked exception, so callers of encryption and decryption must handle or declare it.
        super(message, cause);
    }

    /**
     * Constructs a new {@code EncryptionError} with the specified error message.
     *
     * @param message   The detail message for this {@code EncryptionError}.
     */
    public EncryptionError(String message) {
        // Used when there is no underlying cause to attach.
        super(message);
    }
}
