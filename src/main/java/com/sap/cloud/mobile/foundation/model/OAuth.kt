package com.sap.cloud.mobile.foundation.model

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable
import org.json.JSONObject
import java.net.URLDecoder

/**
 *
 * OAuth authentication configuration with type oauth2.
 *
 * @constructor Creates an OAuth instance with type oauth2.
 *
 * @param type Type of authentication configuration information.
 *             Such as "oauth2","basic",...
 * @param config An OAuthConfig object which includes all information about OAuth2 client.
 * @param requireOtp  True means an OTP is needed, false otherwise.
 */
@Serializable
class OAuth private constructor(val config: OAuthConfig,
			val requireOtp:Boolean,
			@Required val type:String="oauth2"):Auth() {

	override val authMethod: AuthMethod get() {
		return AuthMethod.OAUTH
	}

	/**
	 * A builder to create an OAuth instance with its variables.
	 */
	class Builder {
		private var config:OAuthConfig? = null  // required
		private var requireOtp:Boolean = false

		fun config(config: OAuthConfig) = apply{ this.config  = config }

		/**
		 * Internal so that only parsing code in this module can mark the configuration as needing
		 * an OTP; public callers always get false.
		 */
		internal fun requireOtp(requireOtp:Boolean) = apply{ this.requireOtp  = requireOtp }

		/**
		 * Creates an OAuth instance with specified type
		 * @return an OAuth instance
		 */
		fun build() = OAuth( config = config?: propertyMissing("config"),
									 requireOtp = requireOtp )
	}

	companion object{
		const val GRANT_TYPE = "grantType"
		const val GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code"
		const val GRANT_TYPE_PASSWORD = "password"

		private const val OAUTH_0_GRANT_TYPE = "oauth.0.grantType"
		private const val OAUTH_0_CLIENT_ID = "oauth.0.clientID"
		private const val OAUTH_0_CLIENT_REDIRECT_URL = "oauth.0.redirectURL"
		private const val OAUTH_0_PASSCODE = "oauth.0.passcode"
		private const val OAUTH_0_READONLYPASSCODE = "oauth.0.readonlypasscode"
		private const val AUTHORIZATION_ENDPOINT = "authorizationEndpoint"
		private const val TOKEN_ENDPOINT = "tokenEndpoint"
		private const val REQUIRE_OTP = "requireOtp"

		private const val AUTHORIZATION_ENDPOINT_URL = "AuthorizationEndpointUrl"
		private const val TOKEN_URL = "TokenUrl"
		private const val CLIENT_ID = "ClientId"
		private const val REDIRECT_URL = "RedirectUrl"

		const val RESPONSE_TYPE_CODE = "code"

		@JvmStatic
		fun createAuthFromJsonString( str:String ) : OAuth {
			val authJSON = JSONObject(str)

			// Only the nested "config" object is re-serialized and handed to OAuthConfig; a
			// top-level "type" is not read, and a missing requireOtp defaults to false.
			return Builder().config( OAuthConfig. createConfigFromJsonString
										  (authJSON.getJSONObject("config").toString()))
						    .requireOtp( authJSON.optBoolean(REQUIRE_OTP, false))
							.build()
		}

		@JvmStatic
		internal fun createAuthFromMap(map:Map<String, String>, stringFormat: AppConfig.ContentFormat):OAuth {
			val credentials = OAuthConfig.Builder()
			when (stringFormat) {
				AppConfig.ContentFormat.URL -> {
					credentials // oauth2.0 endpoint provider
							.tokenEndpoint(map[TOKEN_ENDPOINT]?: propertyMissing(TOKEN_ENDPOINT))
							.authorizationEndpoint(map[AUTHORIZATION_ENDPOINT]?: propertyMissing(AUTHORIZATION_ENDPOINT))
					// oauth2.0 client information
					// 			the redirect URL arrives URL-encoded and has to be decoded
					val decodedRedirectUrl = map[OAUTH_0_CLIENT_REDIRECT_URL]?.let { java.net.URLDecoder.decode(it, "utf-8") }?: propertyMissing(OAUTH_0_CLIENT_REDIRECT_URL)
					val clientId = map[OAUTH_0_CLIENT_ID]?: propertyMissing(OAUTH_0_CLIENT_ID)
					//			 If the grant type is password, it will create an OAuthClientPassword,
					//			otherwise, it will create OAuthClient with the given grant type
					val grantType = map[OAUTH_0_GRANT_TYPE]
					// The password grant also requires a passcode, so a missing OAUTH_0_PASSCODE
					// fails here, while the read-only passcode may stay null. A null grant type
					// falls to the else branch and fails there as missing.
					if (grantType == GRANT_TYPE_PASSWORD) {
						val oauth2Client = OAuthClientPassword.Builder()
								.grantType(grantType)
								.redirectURL(decodedRedirectUrl)
								.clientID(clientId)
								.passcode(map[OAUTH_0_PASSCODE]?: propertyMissing(OAUTH_0_PASSCODE))
								.readonlyPasscode(map[OAUTH_0_READONLYPASSCODE])
								.build()
						credentials.addOauthClient(oauth2Client)

					} else {
						val oauth2Client = OAuthClient.Builder()
								.grantType(grantType?:propertyMissing(OAUTH_0_GRANT_TYPE))
								.redirectURL(decodedRedirectUrl)
								.clientID(clientId)
								.build()
						credentials.addClient(oauth2Client)
					}
				}

				 // The MDK_URL format uses capitalized keys and carries no grant type, so the
				 // client is always built with the authorization_code grant.
				 AppConfig.ContentFormat.MDK_URL -> {
					credentials.authorizationEndpoint(map[AUTHORIZATION_ENDPOINT_URL]?: propertyMissing(AUTHORIZATION_ENDPOINT_URL))
					 		.tokenEndpoint(map[TOKEN_URL]?: propertyMissing(TOKEN_URL))

					val builder = OAuthClient.Builder()
					builder.grantType(GRANT_TYPE_AUTHORIZATION_CODE)
							.clientID( map[CLIENT_ID]?: propertyMissing(CLIENT_ID))
							.redirectURL( map[REDIRECT_URL]?: propertyMissing(REDIRECT_URL))

					credentials.addClient(builder.build())
				}
				else -> formatNotSupport()
			}
			// Any format other than URL or MDK_URL fails before this point, so the OAuth built
			// here has exactly one client.
			return OAuth.Builder()
						 .config(credentials.build())
						 .build()
		}
	}

	override fun toString(): String {
		// The type, config and requireOtp values are interpolated without escaping, so the result
		// is valid JSON only when config itself prints as JSON.
		return """
            {
                "type": "$type",
                "config": $config,
                "requireOtp": $requireOtp
            }
        """.trimIndent()
	}
}
