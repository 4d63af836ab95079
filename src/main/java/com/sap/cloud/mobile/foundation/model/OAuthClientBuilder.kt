/*
 * Exposes a builder's collected values as nullable properties, so
 * AbstractOAuthClient.checkProperties can check both client builders the same way.
 */
package com.sap.cloud.mobile.foundation.model

/**
 * The values a builder of an OAuth client has collected so far, each `null` until it is set.
 * [AbstractOAuthClient.checkProperties] reads them before the client is built.
 */
interface OAuthClientBuilder {
    val clientID: String?

    val redirectURL: String?

    val grantType: String?
}
