/*
 * Describes the reporting application in a telemetry report, with each field an empty string when
 * not given, and prints itself as JSON.
 */
package com.sap.cloud.mobile.foundation.telemetry

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * Data class for the application of a telemetry report
 */
@Serializable
data class AppInfo(
    val application: String = "",
    val appVersion: String = "",
    val clientAppId: String = ""
) {
    /**
     * @return A JSON representation of the application info
     */
    override fun toString(): String {
        // Uses the shared SDKUtils Json configuration.
        return SDKUtils.json.encodeToString(this)
    }
}
