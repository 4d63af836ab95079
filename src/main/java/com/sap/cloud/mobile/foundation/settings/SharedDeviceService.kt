/*
 * Fetches shared-device settings and a device encryption key from the mobile services backend, and
 * turns that key into a combined key by hashing it with the device ID and an optional application
 * key. Both fetches go through one private request routine. It builds the URL from the settings
 * provider, runs a blocking GET on the IO dispatcher and wraps the parsed body or the error
 * message in a service result. The listener variants launch on a main scope and pass the result to
 * the listener. When the host token is renewed, the combined key is computed again and pushed to
 * the ready listener.
 */
package com.sap.cloud.mobile.foundation.settings

import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import java.security.MessageDigest
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.slf4j.LoggerFactory

/**
 * The Shared Device Service API.
 *
 * @param [applicationKeyParameter] Optional application key that is mixed into the combined encryption key.
 * @param [encryptionKeyReadyListener] Callback listener that receives the combined encryption key after the host token is renewed.
 *
 * @constructor Creates a Shared Device Services object to facilitate communication.
 */
@Suppress("unused")
class SharedDeviceService @JvmOverloads constructor(internal val applicationKeyParameter: String? = null, val encryptionKeyReadyListener: ServiceListener<String>? = null ) : MobileService() {

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        /**
         * ACCEPT_HEADER constant value.
         */
        const val ACCEPT_HEADER = "Accept"

        /**
         * CONTENT_TYPE application json constant value.
         */
        const val CONTENT_TYPE_APP_JSON = "application/json"

        /**
         * CONTENT_TYPE application json UTF8 constant value.
         */
        const val CONTENT_TYPE_APP_JSON_UTF8 = "application/json; charset=utf-8"

        /**
         * CONTENT_TYPE_HEADER constant value.
         */
        const val CONTENT_TYPE_HEADER = "Content-Type"

        /**
         * One logger is shared by all instances. Failures are logged here before the failure
         * result is returned.
         */
        private val logger = LoggerFactory.getLogger(SharedDeviceService::class.java)
    }

    /**
     * Listens to ApplicationState changes.
     */
    override fun onStateChange(state: ApplicationState) {
        // Work starts only for the host-token-renewed state and only if a ready listener was
        // given. Every other state is ignored.
        if (state is ApplicationState.HostTokenRenewed && encryptionKeyReadyListener != null) {
            // The key lookup switches to IO on its own, so the listener is called back on the main
            // dispatcher.
            MainScope().launch {
                encryptionKeyReadyListener.onServiceDone(getCombinedEncryptionKey())
            }
        }
    }

    /**
     * Get a hashed string value of combining the retrieved encryption key with the
     * unique device ID from SettingsParameters and the application key parameter, if set.
     */
    suspend fun getCombinedEncryptionKey(): ServiceResult<String> = withContext(Dispatchers.IO) {
        // Exceptions thrown while combining, such as a missing device ID, are caught below and
        // become FAILURE results.
        try {
            val encryptionKeyResult = retrieveEncryptionKey()
            if (encryptionKeyResult is ServiceResult.SUCCESS) {
                // A successful response that has no encryption key still counts as a failure.
                val encryptionKey = encryptionKeyResult.data?.encryptionKey ?: return@withContext ServiceResult.FAILURE("Failed to retrieve encryption key")
                ServiceResult.SUCCESS(combineEncryptionKeyWithDeviceId(encryptionKey))
            } else {
                // Any result that is not SUCCESS is cast to FAILURE. If the cast throws, the catch
                // below turns that into a failure too.
                val message = (encryptionKeyResult as ServiceResult.FAILURE).message
                logger.warn(message)
                ServiceResult.FAILURE(message)
            }
        } catch (exception: Exception) {
            val message = exception.message ?: "Unknown error"
            logger.error(message)
            ServiceResult.FAILURE(message)
        }
    }

    /**
     * The hash input is the key bytes, then the device ID bytes, then the application key bytes if
     * one is set, joined with no separators. SHA-256 gives 32 bytes, so the Base64 text is always
     * 44 characters ending in one "=".
     */
    private fun combineEncryptionKeyWithDeviceId(key: String): String {
        val deviceId = SettingsProvider.get().deviceId ?: throw IllegalStateException("Device Id not set.")
        val digest = MessageDigest.getInstance("SHA-256")
        // Kotlin's toByteArray encodes as UTF-8 by default.
        val keyBytes = key.toByteArray()

        val toBeHashed = applicationKeyParameter?.let {
            keyBytes + deviceId.toByteArray() + it.toByteArray()
        } ?: keyBytes + deviceId.toByteArray()

        val hash = digest.digest(toBeHashed)
        return Base64.getEncoder().encodeToString(hash)
    }

    /**
     * Performs Shared Device Settings retrieval.
     */
    fun retrieveSharedDeviceSettings(listener: ServiceListener<SharedDeviceSettings>): Job = MainScope().launch {
        // The coroutine starts on main, and the suspend overload moves the network work to IO.
        listener.onServiceDone(retrieveSharedDeviceSettings())
    }

    /**
     * Performs Shared Device Settings retrieval.
     */
    suspend fun retrieveSharedDeviceSettings() = call(SharedDeviceApiType.SETTINGS)

    /**
     * Performs Shared Device Encryption Key retrieval.
     */
    fun retrieveEncryptionKey(listener: ServiceListener<SharedDeviceSettings>): Job = MainScope().launch {
        listener.onServiceDone(retrieveEncryptionKey())
    }

    /**
     * Performs Shared Device Encryption Key retrieval.
     */
    suspend fun retrieveEncryptionKey() = call(SharedDeviceApiType.ENCRYPTION_KEY)

    private suspend fun call(serviceType: SharedDeviceApiType = SharedDeviceApiType.SETTINGS): ServiceResult<SharedDeviceSettings> = withContext(Dispatchers.IO) {
        val params = SettingsProvider.get()
        // Only one trailing slash is dropped, so a backend of "x/" gives the base "x".
        val baseUrl = if (params.backendUrl.endsWith('/')) params.backendUrl.dropLast(1) else params.backendUrl
        var serviceUrl = "$baseUrl/mobileservices/application/${params.applicationId}/Storage/v1/runtime/application/${params.applicationId}"

        // The settings path is for SETTINGS. Every other type gets the encryption-key path.
        serviceUrl += if (serviceType == SharedDeviceApiType.SETTINGS) {
            "/global/mobileservices/settingsExchange/sharedDevices"
        } else {
            "/device/fetchEncryptionKey"
        }

        try {
            val request = Request.Builder()
                .url(serviceUrl)
                .get().addHeader(ACCEPT_HEADER, CONTENT_TYPE_APP_JSON)
                .addHeader(CONTENT_TYPE_HEADER, CONTENT_TYPE_APP_JSON_UTF8)
                .build()
            val response = ClientProvider.get().newCall(request).execute()
            // use closes the response whether parsing succeeds or throws.
            response.use {
                // Only 200 counts as success. Any other code, even 204, becomes a failure that
                // carries the code and the server's error text.
                if (response.code != 200)
                    throw IllegalStateException("${response.code} : ${SDKUtils.errorMessage(response)}")
                val body = response.body ?: throw IllegalStateException("Invalid response body from server.")
                ServiceResult.SUCCESS(data = SharedDeviceSettings.createFromJsonString(body.string()))
            }
        } catch (ex: Exception) {
            // A null exception message becomes "Unknown error", so the failure always has text.
            val message = ex.message ?: "Unknown error"
            logger.error(message)
            ServiceResult.FAILURE(message)
        }
    }
}
