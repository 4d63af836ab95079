package com.sap.cloud.mobile.foundation.networking

import okhttp3.Interceptor

/** Intercepts the request in application level.
 * An interceptor is a powerful mechanism that can monitor, rewrite, and retry service calls.
 * Several pre-defined interceptors are provided. Just pass your Interceptor instance to
 * [OkHttpClient.Builder#addInterceptor] or [OkHttpClient.Builder#addNetworkInterceptor].
 * Specific headers can be added via the [Request.Builder].
 *
 * See [Interceptor]
 */

interface InterceptorProvider {
    /** Only application interceptor like [HttpLoggingInterceptor] */
    fun getInterceptor(): Interceptor? = null

    /** Only network interceptor like [FallbackTLSInterceptor] */
    fun getNetworkInterceptor(): Interceptor? = null
}
