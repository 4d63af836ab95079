/*
 * Sets the X-API-KEY header on outgoing requests from the key passed at construction; a request
 * that already carries the header passes through unchanged, so a key set on the request itself
 * wins.
 */
package com.sap.cloud.mobile.foundation.networking

import com.sap.cloud.mobile.foundation.common.ClientProvider
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Adds the X-API-KEY header with the given [apiKey] to each request that does not carry one.
 */
class APIKeyInterceptor(private val apiKey: String) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        return if (original.header(ClientProvider.HTTP_HEADER_X_API_KEY) == null) {
            chain.proceed(original.newBuilder().header(ClientProvider.HTTP_HEADER_X_API_KEY, apiKey).build())
        } else {
            chain.proceed(original)
        }
    }
}
