/*
 * Adds the stored telemetry upload key as the `X-API-KEY` header to requests tagged with
 * `TelemetryService.Tag`, and passes untagged requests through unchanged. The key lives in
 * `TelemetryService.telemetryUploadKey`, a field shared with the service, which also fills it from
 * the client policy. If a tagged request gets a 401, a new key is fetched from the backend's
 * upload-key endpoint. It is then stored back on the service and the request is sent once more
 * with it.
 */
package com.sap.cloud.mobile.foundation.telemetry

import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.slf4j.LoggerFactory
import java.io.IOException

/**
 * Interceptor to set `X-API-KEY` header from the policy, or the newly retrieved from server.
 */
internal class TelemetryInterceptor(private val telemetryService: TelemetryService) : Interceptor {

    companion object {
        private val logger = LoggerFactory.getLogger(TelemetryInterceptor::class.java)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val request = if (originalRequest.tag(TelemetryService.Tag::class.java) != null) {
            val originalResponse =
                chain.proceed(originalRequest.newBuilder().header("X-API-KEY", telemetryService.telemetryUploadKey ?: "").build())
            // The retry in `refreshKeyThenResend` goes to the rest of the chain through
            // `chain.proceed`, not back into this interceptor, so each tagged request is retried
            // at most once.
            if (originalResponse.code == 401) {
                logger.debug("Try to refresh telemetry upload key then resend.")
                //Resends the original request with the refreshed key
                return refreshKeyThenResend(originalRequest, originalResponse, chain)
            } else {
                //tagged request with success or other failure
                originalResponse
            }
        } else {
            //untagged request
            chain.proceed(originalRequest)
        }
        return request
    }

    @Throws(IOException::class)
    private fun refreshKeyThenResend(
        originalRequest: Request,
        originalResponse: Response,
        chain: Interceptor.Chain
    ): Response {
        val builder = SettingsProvider.get().backendUrl.toHttpUrl().newBuilder()
        builder.addPathSegments("mobileservices/telemetry/v1/runtime/uploadkey")
        val urlBuilder = builder.build()
        val request = Request.Builder().url(urlBuilder).build()
        // `use` closes the key response on every path, including the early return inside the
        // block.
        SDKUtils.newSilentCall(ClientProvider.get(), request).execute().use { response ->
            val responseBody = response.body
            if (response.isSuccessful && responseBody != null) {
                val newToken = responseBody.string()
                logger.debug("Save telemetry upload key then resend.")
                telemetryService.telemetryUploadKey = newToken
                val newRequest = originalRequest.newBuilder().header("X-API-KEY", newToken).build()
                // The 401 response is closed only when it is replaced, because otherwise it is
                // handed back to the caller.
                originalResponse.close()
                return chain.proceed(newRequest)
            }
        }
        // If the refresh fails, the caller gets the original 401 and the stored key stays
        // unchanged.
        return originalResponse
    }
}
