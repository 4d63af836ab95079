/*
 * Describes API-key-only authentication as a serializable Auth subtype that reports
 * CF_API_KEY_ONLY and converts to and from JSON through the shared SDKUtils Json configuration.
 */
package com.sap.cloud.mobile.foundation.model

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Required
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

@Serializable
class APIKeyOnlyAuth(@Required val type: String = "apikeyonly") : Auth() {
    /**
     * Starts false for every instance, whether constructed directly or decoded.
     */
    internal var requireOtp = false

    override val authMethod
        get() = AuthMethod.CF_API_KEY_ONLY

    override fun toString() = SDKUtils.getJson().encodeToString(serializer(), this)

    companion object {
        @JvmStatic
        fun createAuthAPIKeyOnlyFromJsonString(str: String) = SDKUtils.getJson().decodeFromString<APIKeyOnlyAuth>(str)
    }
}
