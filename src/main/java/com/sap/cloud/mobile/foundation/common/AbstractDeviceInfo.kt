package com.sap.cloud.mobile.foundation.common

import android.os.Build

import java.util.UUID

/**
 * This is a class which provides information about the device packaged using this SDK.
 *
 * @property platform The platform of the client device.
 * @property platformVersion The version of the client device's operating system.
 * @property deviceModel The device model of the client device.
 * @property deviceID The unique identifier for the client device.
 */
open class AbstractDeviceInfo {
    @JvmField var platform: String
    @JvmField var platformVersion: String
    @JvmField var deviceModel: String
    @JvmField var deviceID: String

    init {
        platform = "Android"
        platformVersion = Build.VERSION.RELEASE
        // For example, "Google" and "Pixel 7" give "Google Pixel 7".
        deviceModel = Build.MANUFACTURER + " " + Build.MODEL
        // SettingsProvider.get() may throw IllegalStateException.
        // In case that SettingsProvider is not initialized or has no device id, a random UUID is generated.
        deviceID = try {
            // The random fallback is not stored, so each instance created without a stored device
            // ID gets a different ID.
            SettingsProvider.get().deviceId ?: UUID.randomUUID().toString()
        } catch (ex: IllegalStateException) {
            UUID.randomUUID().toString()
        }
    }
}
