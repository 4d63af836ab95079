package com.sap.cloud.mobile.foundation.common

import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.networking.ErrorResponseInterceptor
import com.sap.cloud.mobile.foundation.networking.InterceptorProvider
import com.sap.cloud.mobile.foundation.networking.SessionCreatedCheckInterceptor

import java.util.Collections
import java.util.HashMap

import kotlin.jvm.JvmStatic

import okhttp3.OkHttpClient

import org.slf4j.LoggerFactory

/**
 * The ClientProvider class is a singleton wrapper around OkHttpClient.
 * Sets the okHttpClient that is used for the entire application.
 */
object ClientProvider {
    private val logger = LoggerFactory.getLogger(ClientProvider::class.java)

    const val HTTP_HEADER_X_SMP_PLATFORM = "Platform"
    const val HTTP_HEADER_X_SMP_PLATFORM_VERSION = "PlatformVersion"
    const val HTTP_HEADER_X_SMP_DEVICE_MODEL = "Model"
    const val HTTP_HEADER_X_SMP_DEVICE_BRAND = "Brand"
    const val HTTP_HEADER_X_SMP_DEVICEID = "X-SMP-DEVICEID"
    const val HTTP_HEADER_X_SMP_CLIENT_APPID = "ClientAppID"
    const val HTTP_HEADER_X_SMP_DEVICE_MODEL_VERSION = "ModelVersion"
    const val HTTP_HEADER_X_API_KEY = "X-API-KEY"
    const val HTTP_HEADER_X_MS_ATTESTATION = "X-MS-ATTESTATION"
    const val HTTP_HEADER_X_SMP_DEVICE_INFO = "x-device-info"
    const val HTTP_HEADER_X_MS_ATTESTATION_TOKEN = "X-MS-ATTESTATION-TOKEN"
    const val HTTP_HEADER_X_SMP_SALT_FACTOR = "X-SMP-SALT-FACTOR"
    const val HTTP_HEADER_X_MS_ATTESTATION_TOKEN_EXPIRE_TIME = "X-MS-ATTESTATION-TOKEN-EXPIRE-TIME"
    const val HTTP_HEADER_X_MS_ATTESTATION_TOKEN_ERROR = "X-MS-ATTESTATION-TOKEN-ERROR"
    const val HTTP_HEADER_ACCEPT_LANGUAGE = "Accept-Language"
    const val HTTP_HEADER_X_SMP_SDK_VERSION = "X-SMP-SDK-VERSION"
    const val HTTP_HEADER_X_SMP_APP_VERSION = "X-APP-VERSION"
    const val HTTP_HEADER_X_SMP_APPID = "X-SMP-APPID"
    const val HTTP_HEADER_X_APP_VERSIONS_ACTIVE = "X-APP-VERSIONS-ACTIVE"
    const val HTTP_HEADER_X_APP_VERSION_INACTIVE = "X-APP-VERSION-INACTIVE"


    private var okHttpClient: OkHttpClient? = null
    private var okHttpClientWithApiKey: OkHttpClient? = null

    private val headers: MutableMap<String, String> = HashMap()

    /**
     * Sets the okHttpClient instance.
     *
     * @param client The OkHttpClient instance to be used for the application.
     */
    @JvmStatic
    @Synchronized fun set(client: OkHttpClient) {
        // This is checked before assignment, so ClientProviderSet fires only on the first set()
        // after startup or after clear().
        val isFirstTime = (okHttpClient == null)
        // The SDK's own network interceptors are added first. Those of each InterceptorProvider
        // service follow, in service order.
        var newClient = SDKUtils.addUniqueNetworkInterceptor(client, SessionCreatedCheckInterceptor(), false)
        newClient = SDKUtils.addUniqueNetworkInterceptor(newClient, HttpHeadersInterceptor(), false)
        newClient = SDKUtils.addUniqueNetworkInterceptor(newClient, ErrorResponseInterceptor(), false)
        for (service in SDKInitializer.getServices()) {
            // A service whose interceptor or network interceptor is null adds nothing for that
            // slot.
            if (service is InterceptorProvider) {
                val interceptor = service.getInterceptor()
                if (interceptor != null) {
                    newClient = SDKUtils.addUniqueInterceptor(newClient, interceptor, false)
                }
                val networkInterceptor = service.getNetworkInterceptor()
                if (networkInterceptor != null) {
                    newClient = SDKUtils.addUniqueNetworkInterceptor(newClient, networkInterceptor, false)
                }
            }
        }
        okHttpClient = newClient
        // The cached API-key client was derived from the previous client. Dropping it makes
        // getWithApiKeyHeader rebuild from the new one.
        okHttpClientWithApiKey = null
        // Headers are reset on every set(), so putHeader calls made before set() are lost.
        headers.clear()
        if (isFirstTime) {
            ApplicationStates.fireEvent(SDKEvent.ClientProviderSet)
        }
    }

    /**
     * Returns the okHttpClient instance.
     *
     * @return The OkHttpClient instance to be used for the application.
     */
    @JvmStatic
    @Synchronized @Throws(IllegalStateException::class)
    fun get(): OkHttpClient {
        val internalClient = okHttpClient
        if (internalClient == null) {
            val msg = "OkHttpClient reference is null. Use ClientProvider.set() method to provide an initialized OkHttpClient reference."
            logger.error(msg)
            throw IllegalStateException(msg)
        } else {
            return internalClient
        }
    }

    /**
     * Get the OkHttpClient reference which adds X-API-KEY header to requests. This method should only be
     * used with SAP Mobile Foundation server endpoints. Other client connections should only use ClientProvider.get().
     *
     * @return The OkHttpClient instance with X-API-KEY header added for SAP Mobile Foundation server endpoints.
     * @throws IllegalStateException if the OkHttpClient has not been set
     */
    @Synchronized @Throws(IllegalStateException::class)
    fun getWithApiKeyHeader(): OkHttpClient {
        // This is built lazily and cached, and it throws IllegalStateException via get() when no
        // client is set. The API-key interceptor goes only on this copy, so requests made through
        // get() never carry the key.
        if (okHttpClientWithApiKey == null) {
            okHttpClientWithApiKey = SDKUtils.addUniqueInterceptor(get().newBuilder().build(), ApiKeyHeaderInterceptor(), false)
        }
        return okHttpClientWithApiKey!!
    }

    /**
     * Adds a header in the `Map<String, String>` of header key value pairs.
     *
     * @param name The name of the header to be added.
     * @param value The value corresponding to the header name.
     */
    fun putHeader(name: String, value: String) {
        // A second put with the same name replaces the earlier value.
        headers[name] = value
    }

    /**
     * Returns the `Map<String, String>` of all http headers.
     *
     * @return The unmodifiable map of headers supported.
     */
    @JvmStatic
    fun getHeaders(): Map<String, String> {
        // This is a read-only view of the live map, so later putHeader and clear calls show
        // through it.
        return Collections.unmodifiableMap(headers)
    }

    @JvmStatic
    @Synchronized fun clear() {
        // After clear(), get() throws until set() is called again, and that set() fires
        // ClientProviderSet once more.
        okHttpClient = null
        okHttpClientWithApiKey = null
        headers.clear()
        ApplicationStates.httpClientReady = false
    }
}
