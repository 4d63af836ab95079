package com.sap.cloud.mobile.foundation.model

import androidx.annotation.Keep
import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Required
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

/**
 * CertsAuth class is used together with MdsAppParameters to create a backend object that is associated with
 * a certificate based authentication
 */
@Keep
@Serializable
class CertsAuth(@Required val type: String = CERTS_TYPE) : Auth() {
    /**
     * The flag for whether the auth is consumed after OTP verification is complete.
     */
    @Required
    internal var requireOtp: Boolean = false

    /**
     * A method that returns [AuthMethod.CERTS]
     */
    override val authMethod: AuthMethod
        get() {
            // Fixed regardless of the type string, so a decoded object with another type still
            // reports CERTS.
            return AuthMethod.CERTS
        }

    /**
     * Returns the certificate authentication type represented as a JSON string
     * @return Corresponding JSON string
     */
    override fun toString(): String {
        // Unlike BasicAuth, requireOtp is Required, so its decoded JSON must contain it.
        return SDKUtils.json.encodeToString(serializer(), this)
    }

    companion object {

        /**
         * Create CertsAuth object from JSON string
         *
         * @param str The representation in the form of JSON string
         * @return The [CertsAuth] object
         */
        @JvmStatic
        fun createCertFromJsonString(str: String): CertsAuth {
            // Decoding fails unless both "type" and "requireOtp" are present in the input.
            return SDKUtils.json.decodeFromString(str)
        }
    }
}
