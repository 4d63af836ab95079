/*
 * Describes SAML authentication as a serializable object created through Builder, from a JSON
 * string, or from a string map. Both parsing paths and toString use the same SDKUtils Json
 * instance, so toString output can be read back by createSamlAuthFromJsonString.
 */
package com.sap.cloud.mobile.foundation.model

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

@Serializable
class SamlAuth private constructor(val config: SamlConfig? = null, @Required val type: String = "saml2.web.post") : Auth() {

    override val authMethod: AuthMethod
        get() = AuthMethod.SAML

    // Serialized flag telling whether a one-time password is required.
    internal var requireOtp: Boolean = false

    class Builder {

        private var config: SamlConfig? = null

        fun config(config: SamlConfig): Builder {
            this.config = config
            return this
        }

        fun build(): SamlAuth {
            // Without a config call, build uses a default SamlConfig, so config is non-null for
            // builder-made instances.
            val newConfig = config ?: SamlConfig.Builder().build()
            return SamlAuth(newConfig)
        }
    }

    override fun toString(): String {
        return SDKUtils.getJson().encodeToString(serializer(), this)
    }

    /**
     *  @exclude
     */
    companion object {

        private const val AUTH_CHALLENGE_HEADER = "authChallengeHeader"
        private const val REDIRECT_PARAM = "redirectParam"
        private const val END_POINT_URL = "endpointUri"

        @JvmStatic
        fun createSamlAuthFromJsonString(str: String): SamlAuth {
            val json = SDKUtils.getJson()
            return json.decodeFromString(serializer(), str)
        }

        @JvmStatic
        fun createSamlAuthFromMap(map: Map<String, String>): SamlAuth {
            // The authChallengeHeader and endpointUri entries go through propertyMissing when
            // absent, while a missing redirectParam simply passes null; the key names themselves
            // become the header and parameter names.
            val newConfig = SamlConfig.Builder()
                .authChallengeHeaderValue(map[AUTH_CHALLENGE_HEADER] ?: propertyMissing(AUTH_CHALLENGE_HEADER))
                .authChallengeHeader(AUTH_CHALLENGE_HEADER)
                .finishParameterValue(map[REDIRECT_PARAM])
                .finishParameter(REDIRECT_PARAM)
                .finishUrl(map[END_POINT_URL] ?: propertyMissing(END_POINT_URL))
                .build()

            return Builder()
                .config(newConfig)
                .build()
        }
    }

}
