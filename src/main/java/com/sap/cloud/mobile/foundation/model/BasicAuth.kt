package com.sap.cloud.mobile.foundation.model

import androidx.annotation.Keep
import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Required
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

/**
 * BasicAuth class is used together with MdsAppParameters to create a backend object
 * that uses basic authentication.
 */
@Keep
@Serializable
class BasicAuth(@Required val type: String = BASIC_TYPE) : Auth() {
    /**
     * The flag for whether the auth is consumed after OTP verification is complete.
     */
    internal var requireOtp: Boolean = false

    /**
     * A method that returns [AuthMethod.BASIC]
     */
    override val authMethod: AuthMethod
        get() {
            return AuthMethod.BASIC
        }

    /**
     * Returns the basic authentication type represented as a JSON string
     * @return Corresponding JSON string
     */
    override fun toString(): String {
        // Serializes with the shared SDK Json instance, so output depends on its settings;
        // requireOtp is a backing-field property and can appear in the output.
        return SDKUtils.json.encodeToString(serializer(), this)
    }

    companion object {
        private const val AUTH_TYPE = "authType"

        /**
         * Create a BasicAuth object from JSON string
         *
         * @param str The representation in the form of JSON string
         * @return The [BasicAuth] object
         */
        @JvmStatic
        fun createBasicAuthFromJsonString(str: String): BasicAuth {
            // Fails with a serialization exception if "type" is absent, since the property is
            // marked Required.
            return SDKUtils.json.decodeFromString(str)
        }

        /**
         * Create a BasicAuth object from Map<String, String>
         *
         * @param map The Map<String, String> representation
         * @return The [BasicAuth] object
         */
        @JvmStatic
        fun createBasicAuthFromMap(map: Map<String, String>): BasicAuth {
            // Reads "authType" from the map, not "type", so the map and JSON forms use different
            // keys.
            val basicAuth: String? = map[AUTH_TYPE]
            // An absent key throws PropertyMissing("authType"); the value is not checked against
            // BASIC_TYPE, so any string is accepted.
            basicAuth ?: propertyMissing(AUTH_TYPE)
            return BasicAuth(basicAuth)
        }
    }
}
