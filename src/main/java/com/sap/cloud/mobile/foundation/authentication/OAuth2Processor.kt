package com.sap.cloud.mobile.foundation.authentication

import android.net.Uri
import android.util.Base64
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.model.AbstractOAuthClient
import com.sap.cloud.mobile.foundation.model.OAuthClient
import com.sap.cloud.mobile.foundation.model.OAuthConfig
import com.sap.cloud.mobile.foundation.networking.HttpException
import java.io.IOException
import java.net.HttpURLConnection.HTTP_OK
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Objects
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The abstract OAuth2 processor to process generic OAuth2 grant flows.
 *
 * @property enablePKCE PKCE(Proof Key for Code Exchange) feature for OAuth 2 public clients.
 */
@Suppress("DEPRECATION")
abstract class OAuth2Processor {

    @JvmField protected var oAuthConfig: OAuthConfig
    @JvmField protected var oAuthClient: AbstractOAuthClient

    private var client: OkHttpClient? = null
    var enablePKCE = true
    private var codeVerifier = ""
    private var codeChallenge = ""

    /**
     * Setting this property to `true` make OAuth flow to request a readonly-token from response.
     * Default value is `false`.
     */
    var requestReadonlyToken = false

    /**
     * Creates OAuth2Processor with OAuthConfiguration.
     *
     * @property oAuthConfig OAuthConfig
     */
    constructor(oAuthConfig: OAuthConfig) {
        this.oAuthConfig = oAuthConfig
        // This throws if the configuration has no clients. The first client is the default.
        oAuthClient = oAuthConfig.allOAuthClients[0]
        responseType = "code"
    }

    /**
     * Creates OAuth2Processor with OAuthConfiguration and OkHttpClient.
     *
     * @property oAuthConfig OAuthConfiguration
     * @property oAuthClient OAuthClient object, the first client of the configuration if `null`
     * @property client the OkHttpClient to use
     */
    constructor(
        oAuthConfig: OAuthConfig,
        oAuthClient: AbstractOAuthClient?,
        client: OkHttpClient?
    ) {
        this.oAuthConfig = oAuthConfig
        // A null client falls back to the first configured client, which throws when there are
        // none.
        this.oAuthClient = oAuthClient ?: oAuthConfig.allOAuthClients[0]
        this.client = client
        responseType = "code"
    }

    /**
     * The response type parameter for an OAuth 2 authorization request.
     */
    var responseType = ""

    /**
     * The scope parameter for an OAuth 2 authorization request.
     */
    var scope = ""

    /**
     * The state parameter for an OAuth 2 authorization request.
     */
    var state = ""

    /**
     * The secret parameter for an OAuth 2 client credential token request.
     */
    var secret = ""

    /**
     * Constructor with OAuth2 configuration parameters.
     * @property oauth2Configuration represents configuration of OAuth2 authentication
     */
    @Deprecated("Deprecated since 3.4", ReplaceWith("OAuth2Processor(OAuthConfig)"))
    constructor(oauth2Configuration: OAuth2Configuration) : this(
        OAuthConfig.Builder().authorizationEndpoint(oauth2Configuration.authUrl)
            .tokenEndpoint(oauth2Configuration.tokenUrl)
            .addOauthClient(
                OAuthClient.Builder().clientID(oauth2Configuration.clientId)
                    .redirectURL(oauth2Configuration.redirectUrl)
                    .grantType("authorization_code").build()
            ).build()
    ) {
        responseType = oauth2Configuration.responseType
        scope = oauth2Configuration.scope
        state = oauth2Configuration.state
        secret = oauth2Configuration.secret
    }

    /**
     * Constructor with OAuth2 configuration parameters and OkHttpClient.
     * @property oauth2Configuration represents configuration of OAuth2 authentication
     * @property client OkHttpClient
     */
    @Deprecated(
        "Deprecated since 3.4",
        ReplaceWith("OAuth2Processor(OAuthConfig, AbstractOAuthClient, OkHttpClient)")
    )
    /**
     * The delegated constructor leaves the client null, so it is set afterwards. Until then
     * getOKHttpClient would return the shared ClientProvider client.
     */
    constructor(oauth2Configuration: OAuth2Configuration, client: OkHttpClient?) : this(oauth2Configuration) {
        this.client = client
    }

    /**
     * Refresh an SAP Cloud Platform OAuth token, making a new token request call, and
     * creates a new OAuth2Token from the Json response.
     *
     * @param token SCP OAuth token
     * @return an OAuth2Token refreshed
     * @throws IOException IO error for the token refresh call
     */
    @Throws(IOException::class)
    open fun refresh(token: OAuth2Token): OAuth2Token {
        // Only the code response type can be refreshed. A missing or empty refresh token, or any
        // other response type, fails fast without a network call.
        if (token.refreshToken.isNullOrEmpty() || !responseType.equals("code", true)) {
            throw IOException("Refresh token is not valid.")
        }

        val tag = Tag()
        val formBodyStr = String.format(
            TOKEN_REFRESH_HTTP_BODY_PARAMETERIZED,
            Uri.encode(token.refreshToken), oAuthClient.clientID
        )
        val body = formBodyStr.toRequestBody(TOKEN_REQUEST_CONTENT_TYPE.toMediaTypeOrNull())
        val request = Request.Builder().url(oAuthConfig.tokenEndpoint)
            .post(body)
            .tag(Tag::class.java, tag)
            .build()
        val response = getOKHttpClient().newCall(request).execute()
        val newToken: OAuth2Token
        response.use {
            // Only 200 counts as success here, whereas requestToken accepts any 2xx.
            if (it.code != HTTP_OK) {
                logger.error("Unexpected code on token refresh request: {}. Throwing HttpException.", it.code)
                throw IOException(HttpException(it))
            }
            Objects.requireNonNull(it.body)
            logger.debug("OAuth token refreshed successfully.")
            // We must only read the body once: get the input stream and create the token with that stream.
            val stream = it.body!!.byteStream()
            newToken = OAuth2Token.Builder(stream).build()
            // The creation time is stamped locally when the response arrives, not taken from the
            // server.
            newToken.createdTime = System.currentTimeMillis()
        }
        return newToken
    }

    /**
     * Cancels authentication
     */
    abstract fun cancelAuthentication()

    /**
     * Starts the authentication/authorization process.
     */
    @Throws(IOException::class)
    abstract fun authenticate(): OAuth2Token?

    /**
     * For OAuth Shell: Provides the OkHttpClient to use for SCP OAuth operations.
     *
     * @return OkHttpClient
     */
    protected fun getOKHttpClient(): OkHttpClient = this.client ?: ClientProvider.get()

    /**
     * Checks current OAuth authentication state.
     *
     * @param url URL of the service for checking readonly-token cookie
     * @return `true` if authenticated.
     */
    fun isAuthenticated(url: HttpUrl): Boolean {
        @Suppress("LiftReturnOrAssignment")
        if (requestReadonlyToken) {
            // In readonly mode, being authenticated means only that the cookie jar holds some
            // cookie for this URL. No specific cookie name is checked.
            val cookies = getOKHttpClient().cookieJar.loadForRequest(url)
            return cookies.isNotEmpty()
        } else {
            // Outside readonly mode, the answer comes from the shared ApplicationStates flag, not
            // from this processor.
            return ApplicationStates.authenticated
        }
    }

    @Throws(IOException::class)
    protected fun requestToken(code: String): OAuth2Token {
        var tokenUrl = Uri.parse(oAuthConfig.tokenEndpoint)
        val uriBuilder = tokenUrl.buildUpon()
        // The readonly flag goes in the token URL's query string, not in the form body.
        if (requestReadonlyToken) {
            uriBuilder.appendQueryParameter("readonlytoken", "true")
        }
        tokenUrl = uriBuilder.build()
        // The verifier sent here must be the one generated by the last getAuthenticationUri call
        // on this instance, or the server rejects the code.
        val formBodyStr = if (enablePKCE) {
            String.format(
                TOKEN_REQUEST_HTTP_BODY_PARAMETERIZED_PKCE,
                oAuthClient.clientID, code, "authorization_code", codeVerifier
            )
        } else {
            String.format(
                TOKEN_REQUEST_HTTP_BODY_PARAMETERIZED,
                oAuthClient.clientID, code, "authorization_code"
            )
        }
        val body = formBodyStr.toRequestBody(TOKEN_REQUEST_CONTENT_TYPE.toMediaTypeOrNull())
        val tag = Tag()
        val req = Request.Builder().url(tokenUrl.toString()).post(body).tag(Tag::class.java, tag)
            .build()
        var token: OAuth2Token
        getOKHttpClient().newCall(req).execute().use {
            if (!it.isSuccessful) {
                // string() consumes the body, but this path always throws afterwards, so it is not
                // read again.
                logger.error("Token request failed with HTTP code {} and body: {}", it.code, it.body?.string() ?: null)
                throw IOException(HttpException(it))
            }
            Objects.requireNonNull(it.body)
            logger.debug("OAuth token requested successfully.")
            // The creation time is set after parsing, at the client's clock.
            token = OAuth2Token.createOAuth2TokenFromJsonString(it.body!!.string())
            token.createdTime = System.currentTimeMillis()
        }
        return token
    }

    /**
     * Gets the authentication Uri.
     *
     * @return Authentication Uri as string
     */
    protected fun getAuthenticationUri(): String {
        // This must run before the challenge is read. It makes a fresh verifier for every
        // authorization URI, and requestToken later sends that same verifier. Building a second
        // URI before the code exchange replaces the verifier that the first one's challenge
        // matches.
        generatePKCE()
        val uriBuilder = Uri.parse(oAuthConfig.authorizationEndpoint).buildUpon()
            .appendQueryParameter("client_id", oAuthClient.clientID)
            .appendQueryParameter("response_type", responseType)
            .also {
                if (enablePKCE) {
                    it.appendQueryParameter("code_challenge", codeChallenge)
                    // When SHA-256 was unavailable, generatePKCE sets the challenge equal to the
                    // verifier. In that case no method is sent, so the server treats the challenge
                    // as plain. Otherwise the method is S256.
                    if (codeChallenge != codeVerifier) {
                        it.appendQueryParameter("code_challenge_method", "S256")
                    }
                }
            }

        if (scope.isNotEmpty()) uriBuilder.appendQueryParameter("scope", scope)
        if (state.isNotEmpty()) uriBuilder.appendQueryParameter("state", state)

        return uriBuilder.build().toString()
    }

    private fun generatePKCE() {
        // With PKCE disabled, the verifier and challenge keep their previous values and are never
        // sent.
        if (enablePKCE) {
            val random = SecureRandom()
            // 64 random bytes encode to 86 unpadded URL-safe Base64 characters, which is within
            // the 43 to 128 character verifier length PKCE allows.
            val bytes = ByteArray(64)
            random.nextBytes(bytes)
            codeVerifier = Base64.encodeToString(bytes, Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE)
            codeChallenge = try {
                val digest = MessageDigest.getInstance("SHA-256")
                val oBytes = codeVerifier.toByteArray()
                digest.update(oBytes, 0, oBytes.size)
                val hashed = digest.digest()
                // The 32-byte SHA-256 hash encodes to 43 unpadded URL-safe characters.
                Base64.encodeToString(hashed, Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE)
            } catch (ex: NoSuchAlgorithmException) {
                logger.error("Cannot get SHA-256 algorithm: ", ex)
                // If SHA-256 is missing, the challenge falls back to the verifier itself.
                // getAuthenticationUri detects this by comparing the two.
                codeVerifier
            }
        }
    }

    /**
     * OkHttp tag for OAuth requests
     */
    class Tag

    companion object {
        @JvmField
        val logger: Logger = LoggerFactory.getLogger(OAuth2Processor::class.java)

        /**
         * Token request content type.
         */
        const val TOKEN_REQUEST_CONTENT_TYPE = "application/x-www-form-urlencoded"

        /**
         * Token request HTTP body template.
         */
        private const val TOKEN_REQUEST_HTTP_BODY_PARAMETERIZED =
            "client_id=%s&code=%s&grant_type=%s"

        /**
         * Token request HTTP body template with PKCE
         */
        private const val TOKEN_REQUEST_HTTP_BODY_PARAMETERIZED_PKCE =
            "client_id=%s&code=%s&grant_type=%s&code_verifier=%s"

        /**
         * Token refresh HTTP body template.
         */
        private const val TOKEN_REFRESH_HTTP_BODY_PARAMETERIZED =
            "grant_type=refresh_token&refresh_token=%s&client_id=%s"
    }
}
