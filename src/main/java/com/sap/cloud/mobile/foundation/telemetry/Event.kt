package com.sap.cloud.mobile.foundation.telemetry

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * Data class to hold telemetry session event data
 */
@Serializable
data class Event(
    val key: String = "",
    val time: String = "",
    val duration: String = ""
) {
    /**
     * @return A JSON representation of the session event
     */
    override fun toString(): String {
        // Replaces the generated data-class toString, so logging or string templates yield JSON
        // shaped by SDKUtils.json settings.
        return SDKUtils.json.encodeToString(this)
    }
}
