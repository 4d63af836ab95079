package com.sap.cloud.mobile.foundation.model

import kotlinx.serialization.Serializable
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONException
import org.json.JSONObject

/**
 * {
 *     "oauth2.clients": [],
 *     "oauth2.authorizationEndpoint": "/oauth/authorize",
 *     "oauth2.tokenEndpoint": "/oauth/token",
 *     "oauth2.endUserUI": "/login"
 * }
 */
@Serializable
data class OAuthConfig(
        val authorizationEndpoint: String,
        val tokenEndpoint: String,
        val endUserUI: String? = null,
        val oauthClients: List<OAuthClient> = emptyList(),
        val abstractOAuthClients: List<AbstractOAuthClient> = emptyList(),
) {
    /**
     * Plain OAuthClient entries always come before the abstract ones, regardless of the order they
     * were added in.
     */
    val allOAuthClients: List<AbstractOAuthClient>
        get() = oauthClients + abstractOAuthClients

    /**
     * The output mirrors the JSON keys read by createConfigFromJsonString, and the
     * "oauth2.endUserUI" line is left out when endUserUI is null. The clients list is embedded
     * using each client's own toString.
     */
    override fun toString() =
            if (endUserUI != null) {
                """
            {
                "$ATTR_CLIENTS": $allOAuthClients,
                "$ATTR_AUTH_END": "$authorizationEndpoint",
                "$ATTR_TOKEN_END": "$tokenEndpoint",
                "${ATTR_END_USER_UI}": "$endUserUI"
            }
        """
            } else {
                """
            {
                "$ATTR_CLIENTS": $allOAuthClients,
                "$ATTR_AUTH_END": "$authorizationEndpoint",
                "$ATTR_TOKEN_END": "$tokenEndpoint"
            }
        """
            }.trimIndent()

    /**
     * Builder for creating a new instance of [OAuthConfig].
     */
    class Builder {
        private var authorizationEndpoint: String? = null
        private var tokenEndpoint: String? = null
        private var endUserUI: String? = null
        private var oauthClients = mutableListOf<OAuthClient>()
        private val abstractOAuthClients = mutableListOf<AbstractOAuthClient>()

        /**
         * Sets the `oauth2.authorizationEndpoint` property of the OAuth configuration.
         *
         * @param authorizationEndpoint The authorization endpoint; must be a valid URL.
         */
        fun authorizationEndpoint(authorizationEndpoint: String): Builder {
            // The parsed URL is discarded; the call only validates, and the original string is
            // stored unchanged.
            authorizationEndpoint.toHttpUrlOrNull() ?: propertyValueNotValid(ATTR_AUTH_END, authorizationEndpoint)
            this.authorizationEndpoint = authorizationEndpoint
            return this
        }

        /**
         * Sets the `oauth2.tokenEndpoint` property of the OAuth configuration.
         *
         * @param tokenEndpoint The token endpoint; must be a valid URL.
         */
        fun tokenEndpoint(tokenEndpoint: String): Builder {
            tokenEndpoint.toHttpUrlOrNull() ?: propertyValueNotValid(ATTR_TOKEN_END, tokenEndpoint)
            this.tokenEndpoint = tokenEndpoint
            return this
        }

        /**
         * Sets the `oauth2.endUserUI` property of the OAuth configuration.
         *
         * A value starting with `http://` or `https://` must be a valid URL; other values are taken as they are.
         *
         * @param endUserUI The endUserUI to use for authentication.
         */
        fun endUserUI(endUserUI: String): Builder {
            // Only values that claim an http or https scheme are parsed; a relative path such as
            // "/login" is kept unchecked, unlike the two endpoints, which must parse as absolute
            // URLs.
            if (endUserUI.isHttpUrl() && endUserUI.toHttpUrlOrNull() == null) {
                propertyValueNotValid(ATTR_END_USER_UI, endUserUI)
            }
            this.endUserUI = endUserUI
            return this
        }

        /**
         * Adds an [OAuthClient] to the oauthClients list of the OAuth configuration.
         */
        fun addClient(client: OAuthClient): Builder {
            oauthClients.add(client)
            return this
        }

        /**
         * Adds an [AbstractOAuthClient] to the oauthClients list of the OAuth configuration.
         */
        fun addOauthClient(client: AbstractOAuthClient): Builder {
            abstractOAuthClients.add(client)
            return this
        }

        /**
         * Builds the instance of [OAuthConfig].
         */
        fun build(): OAuthConfig {
            // At least one client of either kind is required; this check runs before the endpoint
            // checks, so a config missing both reports the clients first.
            if (oauthClients.isEmpty() && abstractOAuthClients.isEmpty()) {
                propertyMissing(ATTR_CLIENTS)
            }
            // The builder's lists are passed directly, so adding clients after build also changes
            // the built config.
            return OAuthConfig(
                authorizationEndpoint ?: propertyMissing(ATTR_AUTH_END),
                tokenEndpoint ?: propertyMissing(ATTR_TOKEN_END),
                endUserUI,
                oauthClients,
                abstractOAuthClients
            )
        }
    }

    companion object {
        private const val ATTR_CLIENTS = "oauth2.clients"
        private const val ATTR_AUTH_END = "oauth2.authorizationEndpoint"
        private const val ATTR_TOKEN_END = "oauth2.tokenEndpoint"
        private const val ATTR_END_USER_UI = "oauth2.endUserUI"

        /**
         * Creates and returns a new instance of [OAuthConfig] from the
         * given JSON string.
         *
         * @param str The JSON serialized representation of an [OAuthConfig] instance.
         */
        @Suppress("unused")
        @JvmStatic
        @Throws(JSONException::class)
        fun createConfigFromJsonString(str: String): OAuthConfig {
            val json = JSONObject(str)
            with(Builder()) {
                authorizationEndpoint(json.getString(ATTR_AUTH_END))
                tokenEndpoint(json.getString(ATTR_TOKEN_END))
                val endUserUI = json.optString(ATTR_END_USER_UI)
                // optString yields an empty string when the key is absent, so an empty endUserUI
                // is treated the same as no endUserUI and the field stays null.
                if (endUserUI.isNotEmpty()) {
                    endUserUI(endUserUI)
                }
                val clients = json.getJSONArray(ATTR_CLIENTS)
                (0 until clients.length()).forEach {
                    // Array entries that are not JSON objects are skipped silently rather than
                    // rejected.
                    clients.optJSONObject(it)?.let {
                        // Every client object must carry "grantType"; a missing key throws
                        // JSONException. Clients with "password" go to abstractOAuthClients, all
                        // others to oauthClients, which changes their order in allOAuthClients.
                        when (it.getString("grantType")) {
                            "password" -> addOauthClient(OAuthClientPassword.createClientFromJsonString(it.toString()))
                            else -> addClient(OAuthClient.createClientFromJsonString(it.toString()))
                        }
                    }
                }
                return build()
            }
        }

        private fun String.isHttpUrl(): Boolean {
            return try {
                substring(0, 7).equals("http://", ignoreCase = true) || substring(0, 8).equals("https://", ignoreCase = true)
            } catch (e: Exception) {
                false
            }
        }
    }
}
