package com.sap.cloud.mobile.foundation.common;

/**
 * EncryptionState represents the current authentication configuration.
 *
 */
@SuppressWarnings("JavadocReference")
public enum EncryptionState {
    /**
     * No encryption is enabled yet for the alias.
     */
    INIT,
    NO_PASSCODE,
    PASSCODE_ONLY,
    PASSCODE_BIOMETRIC
}
