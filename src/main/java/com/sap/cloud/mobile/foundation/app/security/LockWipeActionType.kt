package com.sap.cloud.mobile.foundation.app.security

/**
 * The action type of lock or wipe.
 */
enum class LockWipeActionType {
    /**
     * Lock the app.
     */
    LOCK,

    /**
     * Wipe the app.
     */
    WIPE
}
