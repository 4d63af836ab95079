package com.sap.cloud.mobile.foundation.model

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmStatic

/**
 *
 *
 * Internal saml configuration data class.
 *
 * This supports mapping to saml2.web.post.authchallengeheader.name, saml2.web.post.finish.endpoint.uri,
 * saml2.web.post.finish.endpoint.redirectparam, authchallengeheader.value, redirectparam.value.
 *
 */
@Serializable
data class SamlConfig(
    /**
     * The auth challenge header.
     */
    @SerialName(ATTR_AUTH_HEADER) val authChallengeHeader: String? = null,
    /**
     * The finish end point url.
     */
    @SerialName(ATTR_FINISH_ENPOINT_URL) val finishEndPointUrl: String? = null,
    /**
     * The finish parameter.
     */
    @SerialName(ATTR_FINISH_PARAM) val finishParameter: String? = null,
    /**
     * The auth challenge header value.
     */
    @SerialName(ATTR_AUTH_HEADER_VALUE) val authChallengeHeaderValue: String? = null,
    /**
     * The finish parameter value.
     */
    @SerialName(ATTR_FINISH_PARAM_VALUE) val finishParameterValue: String? = null
) {
    /**
     * Builder for the SamlConfig data class.
     */
    public class Builder {
        private var finishEndPointUrl: String? = null
        private var finishParameter: String? = null
        private var finishParameterValue: String? = null
        /**
         * Unlike a directly constructed or decoded SamlConfig, whose fields default to null, a
         * built one carries this header name and value unless they are overridden.
         */
        private var authChallengeHeader: String? = "com.sap.cloud.security.login"
        private var authChallengeHeaderValue: String? = "login-request"

        /**
         * Sets the auth challenge header.
         *
         * @param authChallengeHeader auth challenge header
         * @return Builder.
         */
        public fun authChallengeHeader(authChallengeHeader: String): Builder {
            this.authChallengeHeader = authChallengeHeader
            return this
        }

        /**
         * Sets the auth challenge header value.
         *
         * @param authChallengeHeaderValue auth challenge header value
         * @return Builder.
         */
        public fun authChallengeHeaderValue(authChallengeHeaderValue: String?): Builder {
            // This setter and finishParameterValue accept null, so a default can be cleared. The
            // other setters take non-null Strings.
            this.authChallengeHeaderValue = authChallengeHeaderValue
            return this
        }

        /**
         * Sets the finish endpoint url.
         *
         * @param finishEndPointUrl finish endpoint url
         * @return Builder.
         */
        public fun finishUrl(finishEndPointUrl: String): Builder {
            this.finishEndPointUrl = finishEndPointUrl
            return this
        }

        /**
         * Sets the finish parameter.
         *
         * @param finishParameter finish parameter
         * @return Builder.
         */
        public fun finishParameter(finishParameter: String): Builder {
            this.finishParameter = finishParameter
            return this
        }

        /**
         * Sets the finish parameter value.
         *
         * @param finishParameterValue finish parameter value
         * @return Builder.
         */
        public fun finishParameterValue(finishParameterValue: String?): Builder {
            this.finishParameterValue = finishParameterValue
            return this
        }

        /**
         * Returns an instance of `SamlConfig` data class.
         *
         * @return SamlConfig
         */
        public fun build(): SamlConfig {
            // Argument order here must follow the constructor's declared order (header, url,
            // parameter, header value, parameter value), not the order of the setters. All five
            // are Strings, so a swap compiles silently.
            return SamlConfig(authChallengeHeader, finishEndPointUrl, finishParameter, authChallengeHeaderValue, finishParameterValue)
        }
    }

    /**
     * toString emits the same JSON form, using the serial names, that
     * createSamlConfigFromJsonString reads. Any header value or parameter value that is set
     * appears in the output.
     */
    override fun toString(): String = SDKUtils.getJson().encodeToString(serializer(),this)

    public companion object {
        // These keys are the wire names, so renaming a constant's value changes which JSON fields
        // are read and written. The value keys lack the "saml2.web.post." prefix that the other
        // three have.
        private const val ATTR_AUTH_HEADER = "saml2.web.post.authchallengeheader.name"
        private const val ATTR_AUTH_HEADER_VALUE = "authchallengeheader.value"
        private const val ATTR_FINISH_ENPOINT_URL = "saml2.web.post.finish.endpoint.uri"
        private const val ATTR_FINISH_PARAM = "saml2.web.post.finish.endpoint.redirectparam"
        private const val ATTR_FINISH_PARAM_VALUE = "redirectparam.value"

        /**
         * Internal helper to create a `SamlConfig` from a json string.
         *
         * @param str the json formatted configuration information for the saml service.
         * @return SamlConfig.
         */
        @JvmStatic
        public fun createSamlConfigFromJsonString(str: String): SamlConfig {
            // Parsing follows the settings of SDKUtils.getJson(), such as how unknown keys are
            // handled. Malformed input throws rather than returning null. Absent keys decode to
            // null, never to the Builder defaults.
            return SDKUtils.getJson().decodeFromString(serializer(), str)
        }
    }
}
