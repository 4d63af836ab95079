package com.sap.cloud.mobile.foundation.securestore;

/**
 * Thrown when the application attempts to access the secure database file when it is closed
 */
public class FileClosedException extends SecureStoreException {

    /**
     * Unchecked, so every accessor can raise it through checkValid without declaring it.
     */
    public FileClosedException(String message) {
        super(message);
    }
}
