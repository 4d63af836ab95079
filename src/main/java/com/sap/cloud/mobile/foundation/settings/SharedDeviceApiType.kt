package com.sap.cloud.mobile.foundation.settings

/**
 * Selects which shared-device API a call concerns.
 */
internal enum class SharedDeviceApiType(){
    /** Shared Settings Api handling */
    SETTINGS,

    /** Shared encryption key handling */
    ENCRYPTION_KEY
}
