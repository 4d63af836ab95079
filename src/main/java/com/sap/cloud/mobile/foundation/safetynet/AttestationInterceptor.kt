package com.sap.cloud.mobile.foundation.safetynet

import com.sap.cloud.mobile.foundation.common.AttestationTokenInvalidException
import com.sap.cloud.mobile.foundation.common.AttestationTokenMissingException
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.networking.SilenceableInterceptor
import java.io.IOException
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * This OkHttp interceptor is deprecated from SDK 7.0. Alternatives are available for Android and iOS.
 *
 * AttestationInterceptor is an OkHttp interceptor class that watches for incoming error response from the web server having missing or an invalid attestation token.
 * Upon detecting such a response, it calls the associated implementation of the `AttestationService` attest method in order to
 * obtain a fresh attestation token. It then retries the original request with the new attestation token.
 *
 * Note: to use `AttestationInterceptor` together with the `BasicAuthInterceptor` or an interceptor implementing OAuth 2.0,
 * ensure that the attestation interceptor is called first before the authentication interceptor.
 *
 * @property attestationService An instance of `AttestationService` implementation in order to obtain a fresh attestation token upon detecting
 * that a previously expired attestation token has been passed to the server.
 */
@Deprecated("Deprecated in SDK 7.0", ReplaceWith("IntegrityInterceptor"))
class AttestationInterceptor(private val attestationService: AttestationService,
                             private val silent: Boolean = false)
    : Interceptor, SilenceableInterceptor {
    /**
     * Returns a copy that shares the same service but throws on attestation errors instead of
     * retrying.
     */
    override fun cloneSilent(): Interceptor {
        return AttestationInterceptor(attestationService, true)
    }

    /**
     * This method implements the OkHttp interceptor required by the OkHttp [Interceptor] interface.
     * It checks for incoming error response from the web server having missing or an invalid attestation token.
     *
     * @param chain the [Interceptor.Chain] instance allowing the interceptor to pass the request to downstream interceptors or calling the underlying network.
     *
     * @return the [Response] instance containing the original response or an error response.
     */
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response: Response
        val attestationToken = attestationService.getAttestationToken()

        // Tagged requests are the attestation calls themselves, so the token header is not added.
        // With no stored token, the request also goes out unchanged and only the missing-token
        // reply triggers attestation.
        if (request.tag(AttestationService.Tag::class.java) != null || attestationToken.isNullOrEmpty()) {
            // original request contains a tag, therefore do not modify it
            // since it means it's attestation request, if original request
            // cannot attach attestation token, continue proceed it
            response = chain.proceed(request)
            // Peeks only as many bytes as the exact marker string. A body that begins with the
            // marker but has more after it is read as just the marker, so prefix matches count.
            // peekBody leaves the body readable for the caller.
            val responseStr: String? = if (response.body != null) response.peekBody(ATTESTATION_TOKEN_MISSING.length.toLong()).string() else null
            if (response.code == 403 && (response.message == ATTESTATION_TOKEN_MISSING ||
                            responseStr == ATTESTATION_TOKEN_MISSING)) {
                logger.debug(AttestationTokenMissingException.message)
                // A silent clone surfaces the failure as an IOException rather than running
                // attestation and resending on its own.
                if (silent) {
                    throw IOException(AttestationTokenMissingException)
                }
                response = attestThenResend(request, response, chain)
            }
        }
        else {
            response = chain.proceed(request.newBuilder().header("X-MS-ATTESTATION-TOKEN", attestationToken).build())

            // This peek is sized to the EXPIRED marker. A body holding the INVALID marker
            // therefore only matches if both strings have the same length.
            val responseStr: String? = if (response.body != null) response.peekBody(ATTESTATION_TOKEN_EXPIRED.length.toLong()).string() else null

            // Check both the response message and the payload for backward compatibility.
            if (response.code == 403 && (response.message == ATTESTATION_TOKEN_EXPIRED ||
                            response.message == ATTESTATION_TOKEN_INVALID ||
                            responseStr == ATTESTATION_TOKEN_EXPIRED ||
                            responseStr == ATTESTATION_TOKEN_INVALID)) {
                logger.debug(AttestationTokenInvalidException.message)
                if (silent) {
                    throw IOException(AttestationTokenInvalidException)
                }
                response = attestThenResend(request, response, chain)
            }
        }
        return response
    }

    /**
     * Obtains a fresh attestation token and resends the request with it, blocking until done.
     * Returns the original response if no new token could be obtained.
     */
    private fun attestThenResend(request: Request, response: Response, chain: Interceptor.Chain): Response {
        // Starts as the original response, which is returned unchanged when attest fails or yields
        // a null result or token. It is only reassigned inside the coroutine, and the latch makes
        // that write visible before the return below.
        var resp = response
        var failure: Throwable? = null
        val signal = CountDownLatch(1)
        CoroutineScope(Dispatchers.IO).async {
            val retVal = attestationService.attest(true)
            if (retVal is ServiceResult.SUCCESS) {
                val result = (retVal.data as AttestationResult?)
                if (result != null) {
                    val token = result.token
                    if (token != null) {
                        val newRequest = request.newBuilder()
                                .header("X-MS-ATTESTATION-TOKEN", token)
                                .build()
                        // The first 403 response is closed only once a resend is certain.
                        // Otherwise it is handed back to the caller still open.
                        response.close()
                        resp = chain.proceed(newRequest)
                    }
                }
            }
        }.invokeOnCompletion { cause ->
            failure = cause
            signal.countDown()
        }
        // Blocks the OkHttp calling thread until the coroutine finishes, whether it succeeds,
        // returns no token or throws. invokeOnCompletion counts the latch down in every case, so
        // this wait cannot hang on a failed attest. What attest or the resend threw is thrown
        // here, to the OkHttp caller, as an IOException.
        signal.await()
        failure?.let { throw it as? IOException ?: IOException(it) }
        return resp
    }

    companion object {
        /**
         * These markers are compared verbatim with both the HTTP reason phrase and the start of
         * the body, so any whitespace or field order difference means no match.
         */
        private const val ATTESTATION_TOKEN_MISSING = "{\"code\":\"ATTESTATION_TOKEN_MISSING\"}"
        private const val ATTESTATION_TOKEN_EXPIRED = "{\"code\":\"ATTESTATION_TOKEN_EXPIRED\"}"
        private const val ATTESTATION_TOKEN_INVALID = "{\"code\":\"ATTESTATION_TOKEN_INVALID\"}"
        private val logger: Logger = LoggerFactory.getLogger(AttestationInterceptor::class.java)
    }

}
