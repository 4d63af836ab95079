/*
 * Passes each request on and inspects the response: a version-inactive header with any value but
 * "false", compared case-insensitively, fires SDKEvent.ApplicationInactive carrying the
 * active-versions header, which may be null. For example "true" or "1" fires it, while "FALSE" or
 * no header does not; the response is always returned unchanged.
 */
package com.sap.cloud.mobile.foundation.networking

import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Looks at the responses of the server: a response that says the application version is inactive
 * fires [SDKEvent.ApplicationInactive] with the versions the server still accepts.
 */
class ErrorResponseInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val inactive = response.header(ClientProvider.HTTP_HEADER_X_APP_VERSION_INACTIVE)
        if (inactive != null && !inactive.equals("false", ignoreCase = true)) {
            ApplicationStates.fireEvent(
                SDKEvent.ApplicationInactive(response.header(ClientProvider.HTTP_HEADER_X_APP_VERSIONS_ACTIVE))
            )
        }
        return response
    }
}
