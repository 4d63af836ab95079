/*
 * An OkHttp interceptor that copies the headers configured in ClientProvider, plus an
 * Accept-Language taken from the default locale, onto each outgoing request, while leaving any
 * header the request already sets untouched.
 */
package com.sap.cloud.mobile.foundation.common

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.Locale

/**
 * Adds the headers put into [ClientProvider] with [ClientProvider.putHeader], and the
 * Accept-Language of the device locale, to each request that does not carry them yet.
 */
class HttpHeadersInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original.newBuilder()
        // A copy is made, so adding Accept-Language here never changes ClientProvider's own
        // headers; a configured Accept-Language wins over the locale, for example "en-US".
        val headers = ClientProvider.getHeaders().toMutableMap()
        headers.putIfAbsent(ClientProvider.HTTP_HEADER_ACCEPT_LANGUAGE, Locale.getDefault().toLanguageTag())
        headers.forEach { (name, value) ->
            if (original.header(name) == null) {
                builder.header(name, value)
            }
        }
        return chain.proceed(builder.build())
    }
}
