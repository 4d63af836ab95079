package com.sap.cloud.mobile.foundation.settings.policies

/**
 * Simple enumerator for persistence classification for this setting.
 */
enum class SettingsTarget(
) {
    /**
     * The application level setting target
     */
    APPLICATION,

    /**
     * The user level setting target
     */
    USER,

    /**
     * The device level setting target
     */
    DEVICE;
}
