/*
 * Unchecked secure-store exception built from a message alone, with no cause attached.
 */
package com.sap.cloud.mobile.foundation.securestore;

public class FileMissingException extends SecureStoreException {

    public FileMissingException(String message) {
        super(message);
    }
}
