/*
 * Holds one telemetry report: its name, app and device info, and sessions. `toString` returns the
 * JSON encoding made with the SDK's shared Json instance, and every field has a default.
 */
package com.sap.cloud.mobile.foundation.telemetry

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable

/**
 * Telemetry report in JSON format
 */
@Serializable
internal data class TelemetryReport(
    val report: String = "",
    val appInfo: AppInfo = AppInfo(),
    val deviceInfo: DeviceInfo = DeviceInfo(),
    val sessions: List<Session> = emptyList()
) {
    override fun toString(): String {
        return SDKUtils.getJson().encodeToString(serializer(), this)
    }
}
