package com.sap.cloud.mobile.foundation.app.security

import com.sap.cloud.mobile.foundation.authentication.OAuth2Processor
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.model.IntegrityToken
import com.sap.cloud.mobile.foundation.networking.SilenceableInterceptor

import java.io.IOException
import java.time.Duration
import java.util.Date

import kotlinx.coroutines.runBlocking

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import org.slf4j.LoggerFactory

/**
 * Okhttp interceptor that adds an integrity token as the HTTP header "X-MS-ATTESTATION-TOKEN" to requests.
 * If the backend responds with status 403 and the header "X-MS-ATTESTATION-TOKEN-ERROR", an
 * IOException(IntegrityTokenErrorException) is thrown. This exception checking must be added to request call sites.
 * Obtaining an integrity token is expensive, so this interceptor reuses an existing integrity token until it expires.
 *
 * Unless the interceptor is silent, requests tagged by the OAuth2Processor and requests to the mobile services API
 * (except /syncprogress/v1/runtime) are passed on without an integrity token.
 */
class IntegrityInterceptor(private val integrityService: IntegrityService, private val silent: Boolean = false): Interceptor, SilenceableInterceptor {
    companion object {
        private val logger = LoggerFactory.getLogger(IntegrityInterceptor::class.java)
    }

    /**
     * Provides a silent clone of an interceptor
     */
    override fun cloneSilent(): Interceptor {
        // Silent clones skip the enabled and skip checks and never refresh, only reusing a valid
        // cached token.
        return IntegrityInterceptor(integrityService, true)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        if (!silent) {
            if (!integrityService.enabled) {
                return chain.proceed(request)
            }
            val integrityAPI = "${SettingsProvider.get().backendUrl}/mobileservices".toHttpUrl().toString()
            // Requests tagged by OAuth2Processor and mobile services calls go out bare, except
            // /syncprogress/v1/runtime, which still carries a token.
            val skip = request.tag(OAuth2Processor.Tag::class.java) != null || (request.url.toString().startsWith(integrityAPI) && !request.url.toString().contains("/syncprogress/v1/runtime"))
            if (skip) {
                // pass on without an integrity token
                return chain.proceed(request)
            }
        }

        val request2Go: Request
        val t = integrityService.getToken()
        // A missing token or expireTime counts as expiry at epoch 0, so tokenTimeLeft is negative
        // and the reuse branch is skipped.
        val tokenTimeLeft = (t?.expireTime ?: 0) - Date().time

        // A token is reused only while more than minTokenTime remains; with 30 s left and a 60 s
        // minimum, a new one is fetched.
        if (t != null && t.token != null && Duration.ofMillis(tokenTimeLeft) > IntegrityService.minTokenTime) {
            // reuse the existing integrity token
            request2Go = request.newBuilder().header("X-MS-ATTESTATION-TOKEN", t.token).build()
        } else if (silent) {
            // a silent interceptor does not refresh the token
            request2Go = request
        } else {
            // refresh the expired key
            val result = runBlocking {
                // runBlocking holds the OkHttp calling thread until the integrity call returns, so
                // callers must not run this on the main thread.
                integrityService.integrity()
            }
            val integrityToken = result.let {
                when (it) {
                    is ServiceResult.SUCCESS -> it.data
                    else -> null
                }
            }

            if (integrityToken != null) {
                // use new integrity token
                request2Go = request.newBuilder().header("X-MS-ATTESTATION-TOKEN", integrityToken.token).build()
            } else {
                // A null token from a non-SUCCESS result is taken to be a FAILURE; any other
                // result type would make this cast throw ClassCastException.
                logger.debug("failed to refresh expired integrity token: " + (result as ServiceResult.FAILURE<IntegrityToken>).message)
                // proceed with no integrity token if we can't generate a new one
                request2Go = request
            }
        }

        val response = chain.proceed(request2Go)

        // Check for errors in device integrity verification
        val errorMsg = response.header("X-MS-ATTESTATION-TOKEN-ERROR")
        // Both a 403 and the error header are required; a plain 403 is returned to the caller
        // unchanged.
        if (response.code == 403 && errorMsg != null) {
            logger.debug("integrity token error: $errorMsg")
            // Wrapping in IOException lets it pass through Interceptor.intercept, which may only
            // throw IOException.
            throw IOException(IntegrityTokenErrorException(errorMsg))
        }

        return response
    }
}
