package com.sap.cloud.mobile.foundation.model.sqr

import com.sap.cloud.mobile.foundation.model.OAuthClient
import kotlinx.serialization.Serializable

/**
 * The "config" of a [WellKnownAuth]: the SAML values for the saml2.web.post type, the OAuth2
 * endpoints and clients for the oauth2 type. Every value is optional here; [WellKnownAuth] checks
 * the ones its type requires.
 */
@Serializable
data class WellKnownAuthConfig(
    val saml2WebPostAuthChallengeHeaderName: String? = null,
    val saml2WebPostFinishEndpointUri: String? = null,
    val saml2WebPostFinishEndpointRedirectParam: String? = null,
    val oauth2AuthorizationEndpoint: String? = null,
    val oauth2TokenEndpoint: String? = null,
    val oauth2EndUserUI: String? = null,
    val oauth2Clients: List<OAuthClient>? = null,
)
