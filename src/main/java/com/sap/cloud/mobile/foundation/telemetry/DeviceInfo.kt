/*
 * Describes the reporting device in a telemetry report, with each field an empty string when not
 * given, and prints itself as JSON through the shared SDKUtils Json.
 */
package com.sap.cloud.mobile.foundation.telemetry

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * Data class for the device of a telemetry report
 */
@Serializable
data class DeviceInfo(
    val platform: String = "",
    val platformVersion: String = "",
    val deviceModel: String = "",
    val deviceModelVersion: String = ""
) {
    /**
     * @return A JSON representation of the device info
     */
    override fun toString(): String {
        return SDKUtils.json.encodeToString(this)
    }
}
