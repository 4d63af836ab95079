/*
 * Turns an attestation result into JSON text and back using the shared SDKUtils.json instance.
 */
package com.sap.cloud.mobile.foundation.safetynet

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable

/**
 * A parsed result of an attestation response.
 */
@Deprecated("Deprecated in SDK 7.0", ReplaceWith("IntegrityToken"))
@Serializable
public data class AttestationResult(
        val result: String,
        val token: String?,
        val expireTime: Long?,
        val validateTime: Long
) {
    /**
     * Returns JSON instead of the default data-class text, so the output can be passed back to
     * createFromJsonString.
     */
    override fun toString(): String = SDKUtils.json.encodeToString(serializer(), this)
    public companion object {
        // Lets Java callers use AttestationResult.createFromJsonString without going through
        // Companion.
        @JvmStatic
        public fun createFromJsonString(jsonString: String): AttestationResult =
            SDKUtils.json.decodeFromString(serializer(), jsonString)
    }
}
