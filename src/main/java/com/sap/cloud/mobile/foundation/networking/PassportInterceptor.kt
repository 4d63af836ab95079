/*
 * Adds an SAP-PASSPORT header from PassportManager to each request lacking one; requests already
 * carrying it pass through unchanged.
 */
package com.sap.cloud.mobile.foundation.networking

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * This Interceptor supports the following scopes:
 * - Request: Adds the SAP-PASSPORT header if it does not already exist
 */
class PassportInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.headers.newBuilder()

        if (request.header(HEADER_NAME) == null) {
            // Each call to getPassportHeader generates a new transaction ID.
            builder.add(HEADER_NAME, PassportManager.getPassportHeader())
        }

        val headers = builder.build()
        // The header count grows only if the passport was added, so a rebuilt request is sent only
        // then.
        return if (headers.size > request.headers.size) {
            val newRequest = request.newBuilder().headers(headers).build()
            chain.proceed(newRequest)
        } else {
            chain.proceed(request)
        }
    }

    companion object {
        private const val HEADER_NAME = "SAP-PASSPORT"
    }
}
