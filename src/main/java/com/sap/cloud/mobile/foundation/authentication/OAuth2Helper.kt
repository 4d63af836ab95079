/*
 * Reads and renews the OAuth2 tokens held by the OAuth2Interceptor on the shared OkHttp client
 * from ClientProvider. Each method gets that client, treating IllegalStateException as no client,
 * scans its interceptors for an OAuth2Interceptor and looks up the token stored for the given URL.
 * Access expiry is read straight from the token. Refresh expiry needs a POST to the backend's
 * introspect endpoint on the IO dispatcher. Renewal either authenticates anew or refreshes through
 * the interceptor's processor and writes the result back to the same token store, and IOExceptions
 * are logged at debug level and turned into null.
 */
package com.sap.cloud.mobile.foundation.authentication

import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import java.io.IOException
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.slf4j.LoggerFactory

object OAuth2Helper {
    private val logger = LoggerFactory.getLogger(OAuth2Helper::class.java)

    /**
     * To get access token expiration time of OAuth2.
     *
     * @param url backend URL
     * @return Instant
     */
    @JvmStatic
    fun getAccessTokenExpirationTime(url: String): Instant? {
        // The client stays null when ClientProvider throws IllegalStateException, so the method
        // returns null instead of letting the exception escape.
        var okHttpClient: OkHttpClient? = null
        try {
            okHttpClient = ClientProvider.get()
        } catch (e: IllegalStateException) {
            // No client available
        }
        if (okHttpClient != null) {
            val interceptors = okHttpClient.interceptors
            if (interceptors != null) {
                // The first OAuth2Interceptor that holds a token for url decides the result, and
                // interceptors with no token for url are passed over.
                for (interceptor in interceptors) {
                    if (interceptor is OAuth2Interceptor) {
                        val token = interceptor.tokenStore.getToken(url)
                        if (token != null) {
                            return token.accessExp
                        }
                    }
                }
            }
        }
        // Null here means there was no client, no OAuth2Interceptor, or no token stored for url.
        return null
    }

    /**
     * To get refresh token expiration time of OAuth2.
     *
     * @param url backend URL
     * @return Instant
     */
    @JvmStatic
    suspend fun getRefreshTokenExpirationTime(url: String?): Instant? {
        var okHttpClient: OkHttpClient? = null
        try {
            okHttpClient = ClientProvider.get()
        } catch (e: IllegalStateException) {
            // No client available
        }
        if (okHttpClient != null) {
            val interceptors = okHttpClient.interceptors
            if (interceptors != null) {
                for (interceptor in interceptors) {
                    if (interceptor is OAuth2Interceptor) {
                        val token = interceptor.tokenStore.getToken(url)
                        if (token != null) {
                            val refreshToken = token.refreshToken
                            // With no refresh token this returns null at once, without looking at
                            // any later interceptors.
                            return if (refreshToken != null) {
                                // The blocking execute() call runs on the IO dispatcher, and the
                                // block's last value becomes the method's result.
                                return withContext(Dispatchers.IO) {
                                    var refreshExp: Instant? = null
                                    // The endpoint comes from SettingsProvider's backendUrl, not
                                    // from the url parameter, with the introspect path appended to
                                    // it.
                                    val introspectURL = SettingsProvider.get().backendUrl + "/oauth2/api/v1/introspect"
                                    val entity = String.format("token=%s", refreshToken)
                                    val requestBody = entity.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())
                                    val request = Request.Builder()
                                        .url(introspectURL)
                                        .post(requestBody)
                                        .build()
                                    try {
                                        // use closes the response whether parsing succeeds or
                                        // throws.
                                        SDKUtils.newSilentCall(ClientProvider.get(), request).execute().use { response ->
                                            if (response.isSuccessful) {
                                                if (null != response.body) {
                                                    val tokenInfo: RefreshTokenStatus? = RefreshTokenStatus.createTokenInfoFromJsonString(response.body!!.string())
                                                    // An expiry is taken only when the introspection
                                                    // reports the token as active; exp counts seconds
                                                    // since the epoch, so exp = 3600 becomes the instant
                                                    // one hour after the epoch.
                                                    if (tokenInfo?.active == true) {
                                                        val exp = tokenInfo.exp
                                                        if (null != exp) {
                                                            refreshExp = Instant.ofEpochSecond(exp)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (e: IOException) {
                                        // On an IOException, refreshExp stays null.
                                        logger.debug("Failed to introspect oauth2 token.", e)
                                    }
                                    // Null when the response is not successful, has no body,
                                    // reports an inactive token or has no exp.
                                    refreshExp
                                }
                            } else {
                                null
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * To renew oauth2 token.
     *
     * @param url backend URL
     * @param forceRefresh authenticate anew instead of refreshing the current token
     * @return OAuth2Token? the renewed token, or null
     */
    @JvmStatic
    suspend fun renewOAuth2Token(url: String?, forceRefresh: Boolean = false): OAuth2Token? {
        var okHttpClient: OkHttpClient? = null
        try {
            okHttpClient = ClientProvider.get()
            // In this method a null client ends the call early.
            if (okHttpClient == null) return null
        } catch (e: IllegalStateException) {
            // No client available
        }

        // This also covers the case where ClientProvider threw and the client is still null.
        val interceptors = okHttpClient?.interceptors ?: return null

        for (interceptor in interceptors) {
            if (interceptor is OAuth2Interceptor) {
                // continue lets a later OAuth2Interceptor answer when this one has no token for
                // url.
                val token = interceptor.tokenStore.getToken(url) ?: continue
                // When forceRefresh is true, authenticate() ignores the current token; otherwise
                // the current token is passed to refresh().
                val newToken = if (forceRefresh) {
                    withContext(Dispatchers.IO) {
                        try {
                            interceptor.oauth2Processor.authenticate()
                        } catch (e: IOException) {
                            logger.debug("Failed to renew oauth2 token.", e)
                            null
                        }
                    }
                } else {
                    withContext(Dispatchers.IO) {
                        try {
                            interceptor.oauth2Processor.refresh(token)
                        } catch (e: IOException) {
                            logger.debug("Failed to renew oauth2 token.", e)
                            null
                        }
                    }
                }
                // Only a non-null token is stored under the same url, so after a failed renewal
                // the old token stays in the store.
                if (newToken != null) {
                    interceptor.tokenStore.storeToken(newToken, url)
                    // Short pause after storing the renewed token.
                    delay(10)
                }
                // Returns after the first interceptor that had a token, even when the renewal gave
                // null.
                return newToken
            }
        }
        // Reached when there is no OAuth2Interceptor or none holds a token for url.
        return null
    }
}
