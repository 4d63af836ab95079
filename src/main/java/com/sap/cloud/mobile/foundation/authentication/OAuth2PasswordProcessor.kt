/*
 * A processor that gets OAuth2 tokens with a passcode grant. It POSTs the grant type and passcode
 * as a URL-encoded form to the token endpoint, authenticates with HTTP basic client credentials,
 * and parses the JSON reply into an OAuth2Token. When a readonly passcode is configured,
 * authenticate also fires a background readonly token request whose result is published as an SDK
 * event, while the calling thread blocks on the full token request. Each request carries
 * OAuth2Processor.Tag so the interceptor passes it through untouched.
 */
package com.sap.cloud.mobile.foundation.authentication

import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent
import com.sap.cloud.mobile.foundation.model.OAuthClientPassword
import com.sap.cloud.mobile.foundation.model.OAuthConfig
import com.sap.cloud.mobile.foundation.networking.HttpException
import java.io.IOException
import java.net.URLEncoder
import java.util.Objects
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

/**
 * The OAuth2 password processor handles passcode based authentication.
 */
class OAuth2PasswordProcessor(
    oAuthConfig: OAuthConfig,
    oAuthClient: OAuthClientPassword?,
    okHttpClient: OkHttpClient?
) : OAuth2Processor(oAuthConfig, oAuthClient, okHttpClient) {
    /**
     * Grant type and passcode are inserted URL encoded.
     */
    private val parameters = "grant_type=%s&passcode=%s"

    /**
     * Passes null for both the client and the HTTP client to the primary constructor.
     */
    constructor(oAuthConfig: OAuthConfig) : this(oAuthConfig, null, null)

    override fun authenticate(): OAuth2Token {
        ThreadSafety.checkWorker()

        // if a readonly passcode is set, a readonly token is preferred to be got as the first one.
        if ((this.oAuthClient as OAuthClientPassword).readonlypasscode != null) {
            // we do the request in background, there is no need to wait for its result.
            MainScope().launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
                logger.warn(throwable.message, throwable)
            }) { @Suppress("deprecation")
            // The readonly request runs concurrently with the full request that follows and does
            // not delay it. Its failures are only logged and never reach the caller of
            // authenticate.
            ApplicationStates.fireEvent(SDKEvent.ReadonlyTokenGot(requestOAuth2TokenIsReadonly(true))) }
        }

        // full client token request should go on without waiting for the result of readonly token request.
        return requestOAuth2TokenIsReadonly(false)
    }

    private fun requestOAuth2TokenIsReadonly(isReadonly: Boolean): OAuth2Token {
        // The full request uses passcode and the readonly request uses readonlypasscode. The rest
        // of the form and the headers are the same for both.
        val passcode = if (isReadonly) (oAuthClient as OAuthClientPassword).readonlypasscode else (oAuthClient as OAuthClientPassword).passcode
        // Each value is URL-encoded. For example, grant type password with passcode "a b&c" gives
        // "grant_type=password&passcode=a+b%26c". A null value stays null, and String.format then
        // writes the text null.
        val formBody = String.format(parameters, encodeFormValue((oAuthClient as OAuthClientPassword).grantType), encodeFormValue(passcode))
        val requestBody = formBody.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())

        val requestBuilder = Request.Builder().url(oAuthConfig.tokenEndpoint).post(requestBody)
        // The tag makes OAuth2Interceptor send this request without adding a token or handling
        // challenges.
        val request = requestBuilder
                .header("Authorization", Credentials.basic((oAuthClient as OAuthClientPassword).clientID, secret))
                .addHeader("Accept", "application/json")
                .tag(OAuth2Processor.Tag::class.java, OAuth2Processor.Tag())
                .build()

        // The use block closes the response on every path. A non-success status becomes an
        // IOException whose cause is an HttpException. That is the same shape the interceptor
        // inspects when a refresh fails.
        getOKHttpClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // string() reads the body to log it, so the body cannot be read again afterwards.
                logger.error("Token request failed with HTTP code {} and body: {}", response.code, response.body?.string())
                throw IOException(HttpException(response))
            }
            Objects.requireNonNull<ResponseBody>(response.body)
            logger.debug("OAuth token returned successfully.")
            return OAuth2Token.Builder(response.body!!.byteStream())
                    .build()
        }
    }

    /**
     * A null input returns null without encoding.
     */
    private fun encodeFormValue(value: String?): String? = value?.let { URLEncoder.encode(it, "UTF-8") }

    /**
     * Does nothing; a token request already in progress keeps running.
     */
    override fun cancelAuthentication() {
        return
    }
}
