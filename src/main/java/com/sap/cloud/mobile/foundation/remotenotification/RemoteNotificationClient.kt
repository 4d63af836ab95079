package com.sap.cloud.mobile.foundation.remotenotification

import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import java.net.MalformedURLException
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory

/**
 * This Client is intended to use for registering device token to push server
 */
class RemoteNotificationClient {

    /**
     * Notify whether the API call returns with success or error result
     */
    interface CallbackListener {
        /**
         * Override this method for returning success
         */
        fun onSuccess()

        /**
         * Override this method for returning error
         */
        fun onError(e: Throwable)
    }

    /**
     * Provides the result of an API call
     */
    interface CallbackListenerWithResult {
        /**
         * The result carries the subscribed topic names.
         */
        fun onSuccess(result: ServiceResult.SUCCESS<Array<String>>)
        fun onError(e: Throwable)
    }

    /**
     * Stays null only if construction failed; each call checks it first.
     */
    private var remoteNotificationDelegate: RemoteNotificationDelegate? = null

    private val loggerInstance = LoggerFactory.getLogger(RemoteNotificationClient::class.java)

    /**
     * Uses the shared HTTP client and settings.
     */
    @Throws(MalformedURLException::class)
    constructor(): this(ClientProvider.get(), SettingsProvider.get())

    @Throws(MalformedURLException::class)
    constructor(httpClient: OkHttpClient) : this(httpClient, SettingsProvider.get())

    /**
     *  Remote notification client allows users to send corresponding API calls to push server
     */
    @Throws(MalformedURLException::class)
    constructor(httpClient: OkHttpClient, settingsParameters: SettingsParameters?) {
        // A bad argument is logged and rethrown, so no half-built client escapes.
        try {
            remoteNotificationDelegate = RemoteNotificationDelegate(
                    httpClient,
                    settingsParameters
            )
        } catch (e: IllegalArgumentException) {
            loggerInstance.error("SettingsParameters not correct")
            throw e
        }
    }

    /**
     *  Remote notification client allows users to send corresponding API calls to push server
     */
    @Throws(MalformedURLException::class)
    constructor(
            httpClient: OkHttpClient,
            settingsParameters: SettingsParameters,
            pushProvider: BasePushService.PushProvider
    ) {
        try {
            // Only Baidu needs the provider passed on; every other provider uses the default
            // delegate.
            remoteNotificationDelegate = if (BasePushService.PushProvider.BAIDU == pushProvider) {
                RemoteNotificationDelegate(
                        httpClient,
                        settingsParameters,
                        pushProvider
                )
            } else {
                RemoteNotificationDelegate(
                        httpClient,
                        settingsParameters
                )
            }
        } catch (e: IllegalArgumentException) {
            loggerInstance.error("SettingsParameters not correct")
            throw e
        }
    }

    /**
     * Register the device token to the push server
     * @param token the device token received from the push provider
     * @param parameters the input parameters included within the request
     */
    fun registerDeviceToken(token: String, parameters: RemoteNotificationParameters?, callbackListener: CallbackListener) {

        // Unlike unregister, a failed init here is only logged and the listener is never called.
        if (remoteNotificationDelegate == null) {
            loggerInstance.error("RemoteNotificationClient init failed")
            return
        }

        // A null parameter set is replaced by the defaults, so deviceType is "Android".
        if (parameters == null) {
            remoteNotificationDelegate?.registerDeviceToken(token, RemoteNotificationParameters(), callbackListener)
        } else {
            remoteNotificationDelegate?.registerDeviceToken(token, parameters, callbackListener)
        }
    }

    /**
     * Unregister the device from the push server
     */
    fun unregisterDeviceToken(callbackListener: CallbackListener) {
        // If the delegate is missing, the listener gets onError, so callers always hear back.
        remoteNotificationDelegate?.apply {
            unregisterDeviceToken(callbackListener)
        } ?: run{
            loggerInstance.error("RemoteNotificationClient init failed")
            callbackListener.onError(Exception("RemoteNotificationClient init failed"))
        }
    }

    /**
     * Sync unregister the device from the push server
     */
    fun unregisterDeviceTokenSync(callbackListener: CallbackListener) {

        // Same as unregisterDeviceToken, but the delegate performs the call synchronously.
        remoteNotificationDelegate?.apply {
            unregisterDeviceTokenSync(callbackListener)
        } ?: run {
            loggerInstance.error("RemoteNotificationClient init failed")
            callbackListener.onError(Exception("RemoteNotificationClient init failed"))
        }
    }

    /**
     * Update notification status to push server
     * @param notificationId the id of the notification
     * @param status the status of the notification interaction performed by the user
     */
    fun updateNotificationStatus(notificationId: String, status: String, callbackListener: CallbackListener) {

        // With no delegate, the call returns with no callback.
        if (isRemoteClientInvalid()) {
            return
        }

        remoteNotificationDelegate!!.updateNotificationStatus(notificationId, status, callbackListener)
    }

    /**
     * Subscribe device to push server for receiving message of the topic
     */
    fun subscribeTopics(topics: String, callbackListener: CallbackListener) {

        if (isRemoteClientInvalid()) {
            return
        }
        remoteNotificationDelegate!!.subscribeTopic(topics, callbackListener)
    }

    /**
     * Fetch list of topics from push server to which the device is currently subscribed
     */
    fun getAllSubscribedTopics(callbackListener: CallbackListenerWithResult) {

        if (isRemoteClientInvalid()) {
            return
        }
        remoteNotificationDelegate!!.getAllSubscribedTopics(callbackListener)
    }

    /**
     * Unsubscribe device from push server for not receiving message of the topic
     *
     */
    fun unsubscribeTopic(topic: String, callbackListener: CallbackListener) {

        if (isRemoteClientInvalid()) {
            return
        }
        remoteNotificationDelegate!!.unsubscribeTopic(topic, callbackListener)
    }

    /**
     * Logs and returns true when construction left no delegate; callers return without calling the
     * listener.
     */
    private fun isRemoteClientInvalid(): Boolean {
        if (remoteNotificationDelegate == null) {
            loggerInstance.error("RemoteNotificationClient init failed")
            return true
        }
        return false
    }
}
