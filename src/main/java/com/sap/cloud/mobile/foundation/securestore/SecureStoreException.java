package com.sap.cloud.mobile.foundation.securestore;

/**
 * Class SecureStoreException represents the base class of all exception thrown for errors encountered with secure storage subsystem.
 */
class SecureStoreException extends RuntimeException {

    /**
     * Package-private, so only subclasses in this package can be created; all of them are
     * unchecked.
     */
    SecureStoreException(String message, Throwable cause) {
        super(message, cause);
    }

    SecureStoreException(String message) {
        super(message);
    }
}
