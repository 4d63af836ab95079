package com.sap.cloud.mobile.foundation.telemetry

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * Data class for telemetry session data
 */
@Serializable
data class SessionInfo(
    val sessionId: String = ""
) {
    /**
     * @return A JSON representation of the session info
     */
    override fun toString(): String {
        // Whether the default sessionId appears in the output depends on SDKUtils.json
        // configuration.
        return SDKUtils.json.encodeToString(this)
    }
}
