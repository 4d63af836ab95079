package com.sap.cloud.mobile.foundation.securestore;

/**
 * Class TransactionFailureException is thrown to indicate that a commit or rollback method failed because
 * the underlying store failed execution completion or status check.
 */
public class TransactionFailureException extends SecureStoreException {

    /**
     * Always takes a cause, so the underlying commit or rollback error is kept.
     */
    public TransactionFailureException(String message, Throwable cause) {
        super(message, cause);
    }

}
