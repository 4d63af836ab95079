/*
 * Adds the API key held by SettingsProvider as the X-API-KEY header on outgoing requests;
 * ClientProvider.getWithApiKeyHeader installs it on a copy of the shared client.
 */
package com.sap.cloud.mobile.foundation.common

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The OkHttp Interceptor which adds the X-API-KEY header.
 */
class ApiKeyHeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // Add if needed
        val apiKey = SettingsProvider.get().apiKey
        // A header the caller already set is kept rather than duplicated, and with no stored key
        // the request passes unchanged.
        return if (apiKey != null && original.header(ClientProvider.HTTP_HEADER_X_API_KEY) == null) {
            val request = original.newBuilder().addHeader(ClientProvider.HTTP_HEADER_X_API_KEY, apiKey).build()
            chain.proceed(request)
        } else {
            chain.proceed(original)
        }
    }
}
