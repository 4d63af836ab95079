package com.sap.cloud.mobile.foundation.telemetry

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * Data class for a telemetry session: its [SessionInfo] and its events
 */
@Serializable
data class Session(
    val sessionInfo: SessionInfo = SessionInfo(),
    val events: List<Event> = emptyList()
) {
    /**
     * @return A JSON representation of the session
     */
    override fun toString(): String {
        // SessionInfo and events nest via their serializers, not their toString overrides, in one
        // JSON object.
        return SDKUtils.json.encodeToString(this)
    }
}
