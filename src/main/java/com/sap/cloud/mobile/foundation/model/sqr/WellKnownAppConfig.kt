/*
 * Turns a well-known app config JSON payload into an AppConfig. The data class mirrors the
 * payload, with the JSON key "appId" mapped to applicationId. createAppConfigFromJsonString
 * decodes the string into this class and splits baseUrl into protocol, host and port. It then
 * turns each auth entry into a builder auth. Last, it parses the same string again as a raw JSON
 * tree to copy the "custom" and "featureVectorPolicies" objects, along with the fingerprint, as
 * customized properties. Any failure reaches the caller as an AppConfigException.
 */
package com.sap.cloud.mobile.foundation.model.sqr

import android.net.Uri
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.model.APIKeyOnlyAuth
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.AppConfigCustomizedProperty
import com.sap.cloud.mobile.foundation.model.AppConfigException
import com.sap.cloud.mobile.foundation.model.BasicAuth
import com.sap.cloud.mobile.foundation.model.OAuth
import com.sap.cloud.mobile.foundation.model.OAuthClient
import com.sap.cloud.mobile.foundation.model.OAuthConfig
import com.sap.cloud.mobile.foundation.model.SamlAuth
import com.sap.cloud.mobile.foundation.model.SamlConfig
import com.sap.cloud.mobile.foundation.model.propertyValueNotValid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject

/**
 * This represents the JSON payload of a well-known app config. <br></br>
 * Added for simplified QR code support.
 */
@Serializable
data class WellKnownAppConfig constructor(
    @SerialName(ATTR_APP_ID)
    val applicationId: String,
    val baseUrl: String,
    val fingerprint: String? = null,
    val multiUser: Boolean = false,
    val authConfig: List<WellKnownAuth> = emptyList(),
) {
    /**
     * Serializes back to JSON with the shared SDK Json instance, so the printed text uses the same
     * key names as the decoded payload, such as "appId".
     */
    override fun toString(): String {
        return SDKUtils.getJson().encodeToString(serializer(), this)
    }

    companion object {
        /**
         * Serial names of payload keys, reused both for the annotation above and for customized
         * property names and error reporting.
         */
        private const val ATTR_APP_ID = "appId"
        private const val ATTR_BASE_URL = "baseUrl"
        private const val ATTR_FINGER_PRINT = "fingerprint"
        private const val ATTR_CUSTOM = "custom"
        private const val ATTR_FEATURE_VECTOR = "featureVectorPolicies"

        /**
         * Decodes only the typed fields; serialization errors from here propagate as thrown by the
         * Json instance.
         */
        fun createFromJsonString(str: String): WellKnownAppConfig {
            return SDKUtils.getJson().decodeFromString(serializer(), str)
        }

        /**
         * The try block wraps every failure: an AppConfigException keeps its type, and any other
         * exception becomes a SimplifiedQRException.
         */
        @Throws(AppConfigException::class)
        fun createAppConfigFromJsonString(str: String): AppConfig {
            val builder = AppConfig.Builder()
            try {
                val wellKnownAppConfig = createFromJsonString(str)
                builder.applicationId(wellKnownAppConfig.applicationId)
                val uri = Uri.parse(wellKnownAppConfig.baseUrl)
                uri.scheme?.let {
                    builder.protocol(it)
                }
                // Note, host is required and must be non-null
                uri.host?.let {
                    // Everything below runs only for a non-null host; with a null host the elvis
                    // branch calls propertyValueNotValid with the baseUrl key and value.
                    builder.host(it)
                    builder.port(uri.port)

                    builder.multipleUser(wellKnownAppConfig.multiUser)

                    // Entries are added in payload order; an entry whose type matches none of the
                    // four branches adds nothing.
                    wellKnownAppConfig.authConfig.forEach { auth ->
                        if (auth.type == WellKnownAuthTypes.BASIC.type) {
                            // Basic and API-key-only auths carry no settings from the payload, so
                            // any config on those entries is ignored.
                            val basicAuth = BasicAuth()
                            builder.addAuth(basicAuth)
                        }
                        else if (auth.type == WellKnownAuthTypes.API_KEY_ONLY.type) {
                            val apiKeyOnlyAuth = APIKeyOnlyAuth()
                            builder.addAuth(apiKeyOnlyAuth)
                        }

                        else if (auth.type == WellKnownAuthTypes.SAML.type) {
                            val samlAuthBuilder = SamlAuth.Builder()
                            val samlConfigBuilder = SamlConfig.Builder()
                            // Each SAML setting is copied only when present, so missing fields
                            // leave the SamlConfig builder's own values.
                            auth.config.saml2WebPostAuthChallengeHeaderName?.let {
                                samlConfigBuilder.authChallengeHeader(it)
                            }
                            auth.config.saml2WebPostFinishEndpointUri?.let {
                                samlConfigBuilder.finishUrl(it)
                            }
                            auth.config.saml2WebPostFinishEndpointRedirectParam?.let {
                                samlConfigBuilder.finishParameter(it)
                            }
                            samlAuthBuilder.config(samlConfigBuilder.build())
                            builder.addAuth(samlAuthBuilder.build())
                        }
                        else if (auth.type == WellKnownAuthTypes.OAUTH2.type) {
                            val oauthBuilder = OAuth.Builder()
                            val oauthConfigBuilder = OAuthConfig.Builder()
                            auth.config.oauth2AuthorizationEndpoint?.let {
                                oauthConfigBuilder.authorizationEndpoint(it)
                            }
                            auth.config.oauth2TokenEndpoint?.let {
                                oauthConfigBuilder.tokenEndpoint(it)
                            }
                            auth.config.oauth2EndUserUI?.let {
                                oauthConfigBuilder.endUserUI(it)
                            }
                            // A null client list adds no clients; each listed client is built with
                            // all three of its fields.
                            auth.config.oauth2Clients?.let {
                                for(client in it){
                                    oauthConfigBuilder.addClient(OAuthClient.Builder()
                                        .clientID(client.clientID)
                                        .grantType(client.grantType)
                                        .redirectURL(client.redirectURL)
                                        .build())
                                }

                            }

                            // The OAuth auth is built and added even when every optional config
                            // field was null.
                            oauthBuilder.config(oauthConfigBuilder.build())
                            builder.addAuth(oauthBuilder.build())
                        }
                    }
                    // fingerPrint is added to customized properties
                    wellKnownAppConfig.fingerprint?.let { builder.addCustomizedProperty(AppConfigCustomizedProperty.StringProperty(ATTR_FINGER_PRINT, it)) }

                    // Get customized properties from original JSON content.
                    val obj = SDKUtils.getJson().parseToJsonElement(str)

                    // custom
                    obj.jsonObject[ATTR_CUSTOM]?.let { element ->
                        if (element !is JsonNull) {
                            // element.jsonObject throws if "custom" is present but not a JSON
                            // object; that error is wrapped as a SimplifiedQRException below.
                            builder.addCustomizedProperty(AppConfigCustomizedProperty.JsonObjectProperty(ATTR_CUSTOM, element.jsonObject))
                        }
                    }

                    // featureVectorPolicies
                    obj.jsonObject[ATTR_FEATURE_VECTOR]?.let { element ->
                        if (element !is JsonNull) {
                            // Same handling as "custom": an explicit JSON null is skipped, and a
                            // non-object value fails.
                            builder.addCustomizedProperty(AppConfigCustomizedProperty.JsonObjectProperty(ATTR_FEATURE_VECTOR, element.jsonObject))
                        }
                    }

                    // Returning from inside let exits the whole function, so the elvis branch runs
                    // only when the host is null.
                    return builder.build()

                } ?: propertyValueNotValid(ATTR_BASE_URL, wellKnownAppConfig.baseUrl)
            } catch (e: Exception) {
                // Rethrows AppConfigException directly so callers see the original subtype instead
                // of a second wrapping.
                if (e is AppConfigException) {
                    throw e
                } else {
                    throw AppConfigException.SimplifiedQRException(e.message)
                }
            }
        }
    }
}
