/*
 * Represents authentication without credentials, reporting AuthMethod.NONE and converting to and
 * from JSON through SDKUtils.getJson.
 */
package com.sap.cloud.mobile.foundation.model

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Required
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

/**
 * Authentication that carries no credentials.
 */
@Serializable
class NoneAuth(@Required val type: String = "none") : Auth() {

    /**
     * This body property has a backing field, so it takes part in serialization; decoding leaves
     * it false when the key is absent.
     */
    internal var requireOtp: Boolean = false
    /**
     * Get authentication method.
     * @return Constant of authentication method.
     */
    override val authMethod: AuthMethod get() {
        return AuthMethod.NONE
    }

    override fun toString(): String {
        val json = SDKUtils.getJson()
        return json.encodeToString(serializer(), this)
    }

    companion object {
        @JvmStatic
        fun createAuthNoneFromJsonString(str: String): NoneAuth {
            val json = SDKUtils.getJson()
            // Because type is marked @Required, input without a type key throws, even though the
            // constructor defaults it to "none".
            return  json.decodeFromString<NoneAuth>(str)
        }
    }
}
