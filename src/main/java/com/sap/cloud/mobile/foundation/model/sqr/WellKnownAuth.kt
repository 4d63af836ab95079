/*
 * Holds an authentication configuration that can be decoded from JSON and refuses to exist without
 * the fields its type needs. Building an instance, by hand or through createFromJsonString, runs
 * the init checks, and the type string defaults to the OAuth2 value.
 */
package com.sap.cloud.mobile.foundation.model.sqr

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable

/**
 * The [WellKnownAuth] class represents the authentication configuration
 */
@Serializable
public data class WellKnownAuth(
    val type: String = WellKnownAuthTypes.OAUTH2.type,
    val config: WellKnownAuthConfig
) {

    /**
     * Only the SAML and OAuth2 type strings are checked; any other type value is accepted with
     * whatever config it carries.
     */
    init {
        if (type == WellKnownAuthTypes.SAML.type) {
            if (config.saml2WebPostAuthChallengeHeaderName == null) {
                throw IllegalStateException("Property saml2WebPostAuthchallengeheaderName missing.")
            }

            if (config.saml2WebPostFinishEndpointUri == null) {
                throw IllegalStateException("Property saml2WebPostFinishEndpointUri missing.")
            }

            if (config.saml2WebPostFinishEndpointRedirectParam == null) {
                throw IllegalStateException("Property saml2WebPostFinishEndpointRedirectParam missing.")
            }
        } else if (type == WellKnownAuthTypes.OAUTH2.type) {
            if (config.oauth2AuthorizationEndpoint == null) {
                throw IllegalStateException("Property oauth2AuthorizationEndpoint missing.")
            }

            if (config.oauth2TokenEndpoint == null) {
                throw IllegalStateException("Property oauth2TokenEndpoint missing.")
            }

            // A null list and an empty list both fail here.
            if (config.oauth2Clients.isNullOrEmpty()) {
                throw IllegalStateException("OAuth clients missing.")
            }
        }
    }

    companion object {

        /**
         * Decoding goes through the generated serializer, so the init checks run and their
         * IllegalStateException reaches the caller.
         */
        public fun createFromJsonString(str: String): WellKnownAuth {
            val json = SDKUtils.getJson()

            return json.decodeFromString(serializer(), str)
        }
    }
}
