/*
 * Declares the OAuth fields that client models share, plus a check that an OAuthClientBuilder has
 * clientID, redirectURL and grantType set.
 */
package com.sap.cloud.mobile.foundation.model

/**
 * Handles the common fields of OAuth client models.
 */
interface AbstractOAuthClient {
    val clientID: String

    val redirectURL: String

    val grantType: String

    companion object {
        /**
         * Calls propertyMissing with the name of each null builder field, checking clientID, then
         * redirectURL, then grantType.
         */
        fun checkProperties(builder: OAuthClientBuilder) {
            if (builder.clientID == null) {
                propertyMissing("clientID")
            }
            if (builder.redirectURL == null) {
                propertyMissing("redirectURL")
            }
            if (builder.grantType == null) {
                propertyMissing("grantType")
            }
        }
    }
}
