/*
 * Holds a nonce with its expiry time and converts it to and from JSON, using the Json from
 * SDKUtils.getJson for both directions.
 */
package com.sap.cloud.mobile.foundation.model

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

@Serializable
data class IntegrityNonce(
    val nonce: String,
    val expiredTime: Long
) {
    override fun toString(): String {
        val json = SDKUtils.getJson()
        return json.encodeToString(serializer(), this)
    }

    companion object {
        @JvmStatic
        fun createFromJsonString(jsonString: String): IntegrityNonce {
            val json = SDKUtils.getJson()
            // Both fields lack defaults, so text that is malformed or missing either field throws
            // a SerializationException.
            return json.decodeFromString<IntegrityNonce>(jsonString)
        }
    }
}
