/*
 * Holds one OAuth client entry of the app configuration as three required strings. The constructor
 * is private, so instances come only from Builder.build or from createClientFromJsonString, which
 * fills a Builder from a parsed JSON object and ends in the same build. build lets
 * AbstractOAuthClient.checkProperties reject any unset value before the non-null assertions unwrap
 * them. OAuthClientPassword reuses the companion's key names to read its common values.
 */
package com.sap.cloud.mobile.foundation.model

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * An OAuth client of the app configuration, one entry of "oauth2.clients":
 *
 * {
 *     "clientID": "...",
 *     "redirectURL": "https://.../oauth2/callback",
 *     "grantType": "authorization_code"
 * }
 */
@Serializable
class OAuthClient private constructor(
    override val clientID: String,
    override val redirectURL: String,
    override val grantType: String,
) : AbstractOAuthClient {

    /**
     * The JSON form above, which [createClientFromJsonString] reads back.
     */
    override fun toString(): String = SDKUtils.json.encodeToString(serializer(), this)

    /**
     * Builder for creating a new instance of [OAuthClient]; all three values are required.
     */
    class Builder : OAuthClientBuilder {
        // The setters are private, so values change only through the chaining methods below, while
        // the nullable getters let checkProperties see what is still unset.
        override var clientID: String? = null
            private set
        override var redirectURL: String? = null
            private set
        override var grantType: String? = null
            private set

        fun clientID(clientID: String) = apply { this.clientID = clientID }

        fun redirectURL(redirectURL: String) = apply { this.redirectURL = redirectURL }

        fun grantType(grantType: String) = apply { this.grantType = grantType }

        /**
         * Builds the [OAuthClient]; a value not set fails with [AppConfigException.PropertyMissing].
         */
        fun build(): OAuthClient {
            AbstractOAuthClient.checkProperties(this)
            return OAuthClient(clientID!!, redirectURL!!, grantType!!)
        }
    }

    companion object {
        /**
         * These keys match the constructor property names, so the JSON written by toString is read
         * back by createClientFromJsonString.
         */
        internal const val ATTR_CLIENT_ID = "clientID"
        internal const val ATTR_REDIRECT_URL = "redirectURL"
        internal const val ATTR_GRANT_TYPE = "grantType"

        /**
         * Creates an [OAuthClient] from its JSON form; other keys of the object are ignored.
         *
         * @param str The JSON object of one OAuth client.
         */
        @JvmStatic
        fun createClientFromJsonString(str: String): OAuthClient {
            val json = SDKUtils.json.parseToJsonElement(str).jsonObject
            return Builder().apply {
                // A missing key or a JSON null leaves the value unset, so build() names it.
                json[ATTR_CLIENT_ID]?.jsonPrimitive?.contentOrNull?.let { clientID(it) }
                // A number or boolean is taken as its text, so "clientID": 42 gives "42"; an
                // object or array under a key makes jsonPrimitive throw IllegalArgumentException.
                json[ATTR_REDIRECT_URL]?.jsonPrimitive?.contentOrNull?.let { redirectURL(it) }
                json[ATTR_GRANT_TYPE]?.jsonPrimitive?.contentOrNull?.let { grantType(it) }
            }.build()
        }
    }
}
