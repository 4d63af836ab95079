package com.sap.cloud.mobile.foundation.securestore;

/**
 * Class TypeConversionException is thrown to indicate that an operation could not be completed because
 * the underlying call to sqlite encountered a type casting mismatch.
 */
public class TypeConversionException extends SecureStoreException {

    /**
     * Takes the underlying error as its cause when a value cannot be read as the type requested.
     */
    public TypeConversionException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Used when the type mismatch is found without any underlying exception.
     */
    public TypeConversionException(String message) {
        super(message);
    }
}
