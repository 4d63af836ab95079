package com.sap.cloud.mobile.foundation.networking;

/** Exception which represents failure to obtain permission to perform an operation which requires it such as reading a file from the external storage. */

public class PermissionNotGrantedException extends Exception {

    @SuppressWarnings("unused")
    public PermissionNotGrantedException() {
        super();
    }

    /**
     * The cause is kept, so the underlying failure stays available to handlers.
     */
    public PermissionNotGrantedException(Throwable cause) {
        super(cause);
    }
}
