/*
 * Holds a token with its expiry time; toString emits JSON rather than a summary, and
 * createFromJsonString parses that text back.
 */
package com.sap.cloud.mobile.foundation.model

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

@Serializable
data class IntegrityToken(
    val token: String,
    val expireTime: Long
) {
    override fun toString(): String {
        val json = SDKUtils.getJson()
        return json.encodeToString(serializer(), this)
    }

    companion object {
        @JvmStatic
        fun createFromJsonString(jsonString: String): IntegrityToken {
            val json = SDKUtils.getJson()
            // Throws a SerializationException when the text is malformed or lacks token or
            // expireTime.
            return json.decodeFromString<IntegrityToken>(jsonString)
        }
    }
}
