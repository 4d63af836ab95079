/*
 * Builds, for every request, a map of the mobile services headers from the settings, merges in the
 * headers registered with addHeader, then sets each non-null one the request lacks. The settings
 * come from the constructor or, when none were passed, from SettingsProvider.get on each call, so
 * later changes there reach later requests. The device information header is a JSON object built
 * from android.os.Build.
 */
package com.sap.cloud.mobile.foundation.networking

import android.os.Build
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Adds the application headers of the mobile services (application id, device id, application and
 * SDK versions, device information) and any header given with [addHeader] to each request that
 * does not carry them yet.
 *
 * @param settingsParameters the settings to take the values from; without them
 * [SettingsProvider.get] is read for each request.
 */
class AppHeadersInterceptor(
    private val settingsParameters: SettingsParameters? = null
) : Interceptor {

    /**
     * Shared by all requests through this interceptor; adding the same name again replaces its
     * value.
     */
    private val extraHeaders = mutableMapOf<String, String>()

    /**
     * Adds a header to put on every request.
     */
    fun addHeader(name: String, value: String): AppHeadersInterceptor = apply {
        extraHeaders[name] = value
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val settings = settingsParameters ?: SettingsProvider.get()
        val headers = mutableMapOf(
            ClientProvider.HTTP_HEADER_X_SMP_APPID to settings.applicationId,
            ClientProvider.HTTP_HEADER_X_SMP_DEVICEID to settings.deviceId,
            ClientProvider.HTTP_HEADER_X_SMP_APP_VERSION to settings.applicationVersion,
            ClientProvider.HTTP_HEADER_X_SMP_SDK_VERSION to settings.sdkVersion,
            ClientProvider.HTTP_HEADER_X_SMP_DEVICE_INFO to deviceInfo(settings.clientAppId)
        )
        // Added after the defaults, so an extra header with the name of a default header replaces
        // the default value.
        headers.putAll(extraHeaders)
        val builder = original.newBuilder()
        headers.forEach { (name, value) ->
            if (value != null && original.header(name) == null) {
                builder.header(name, value)
            }
        }
        return chain.proceed(builder.build())
    }

    private fun deviceInfo(clientAppId: String?): String = JSONObject().apply {
        put(ClientProvider.HTTP_HEADER_X_SMP_PLATFORM, "Android")
        put(ClientProvider.HTTP_HEADER_X_SMP_PLATFORM_VERSION, Build.VERSION.RELEASE)
        put(ClientProvider.HTTP_HEADER_X_SMP_DEVICE_MODEL, Build.MODEL)
        put(ClientProvider.HTTP_HEADER_X_SMP_DEVICE_BRAND, Build.BRAND)
        put(ClientProvider.HTTP_HEADER_X_SMP_DEVICE_MODEL_VERSION, Build.DEVICE)
        // Without a client app id the key is left out of the JSON rather than written as null.
        clientAppId?.let { put(ClientProvider.HTTP_HEADER_X_SMP_CLIENT_APPID, it) }
    }.toString()
}
