/*
 * Registers the device's push token with the mobile services push endpoints, manages its topic
 * subscriptions and reports notification status feedback. The constructor checks the settings and
 * builds three endpoints once: the v1 device URL, the v1 notifications feedback URL and the v2
 * topics URL. Every public method sends an OkHttp request to one of them. Register and the topic
 * methods start a new IO coroutine, run a private suspend helper that returns a ServiceResult, and
 * turn SUCCESS or FAILURE into the listener's onSuccess or onError. Unregister and status updates
 * go through updateRequest, which calls the listener itself.
 */
package com.sap.cloud.mobile.foundation.remotenotification

import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.networking.HttpException
import java.net.MalformedURLException
import java.net.URL
import kotlin.io.use
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.slf4j.LoggerFactory

/**
 * The Remote Notification Delegate contains the classes that handle communication with the server.
 * @property okHttpClient - the okHttpClient retrieved from the Network APIs.
 * @property settingsParameters - the settings parameter object.
 */
internal class RemoteNotificationDelegate @JvmOverloads @Throws(MalformedURLException::class) constructor(val okHttpClient: OkHttpClient? = ClientProvider.get(),
                                                                                            val settingsParameters: SettingsParameters? = SettingsProvider.get(),
                                                                                            private val pushProvider: BasePushService.PushProvider = BasePushService.PushProvider.GOOGLE) {

    private var urlHttpClient: OkHttpClient? = null
    /**
     * v1 device resource: registerDeviceToken sends a PUT (or a POST) here, and unregister sends a
     * DELETE.
     */
    private lateinit var destinationUrl: URL
    /**
     * Ends in "/notifications". updateNotificationStatus adds a notification id and a status to it
     * for each call.
     */
    private lateinit var feedbackUrl: URL
    /**
     * Kept as a String and not parsed as a URL at construction. The topic requests add "/<topic>"
     * to it, and only OkHttp's Request.Builder checks the result when a request is built.
     */
    private lateinit var destinationUrlV2: String

    /*
     * Retrieve the device ID from the setting parameters, as well as the OkHttpClient.
     * Build the URLs with these to prepare for invocation.
     */
    init {
        // Settings are checked before the client. Missing settings give IllegalStateException, and
        // a missing device id gives IllegalArgumentException, before any URL is built.
        if (settingsParameters == null) {
            throw IllegalStateException("SettingsParameters can not be null")
        } else {
            var urlPart2 = URL_PART_2
            // A Baidu provider changes only the OS path segment. Both device URLs (v1 and v2) use
            // it, but the feedback URL does not include it.
            if (pushProvider == BasePushService.PushProvider.BAIDU) {
                urlPart2 = URL_PART_2_4_BAIDU
            }
            val deviceId = settingsParameters.deviceId
            if (deviceId == null) {
                logger.error("Device in the settingsParameter cannot be null")
                throw IllegalArgumentException("Device in the settingsParameter cannot be null")
            }
            // Example:
            // <backendUrl>/mobileservices/push/v1/runtime/applications/<applicationId>/os/android/devices/<deviceId>.
            // The v2 string has the same shape with "v2" and ends in "/topics".
            val destinationUrlString = settingsParameters.backendUrl + URL_PART_1 + settingsParameters.applicationId + urlPart2 + deviceId
            val feedbackUrlString = settingsParameters.backendUrl + URL_PART_1 + settingsParameters.applicationId + FEEDBACK_URL_PART_2
            destinationUrlV2 = "${settingsParameters.backendUrl}$URL_PART_1_V2${settingsParameters.applicationId}$urlPart2$deviceId$PUSH_TOPIC_URL_PART2_V2"
            // The URL constructor throws MalformedURLException for a string it cannot parse, for
            // example a backendUrl with no protocol. This is why the constructor declares @Throws.
            destinationUrl = URL(destinationUrlString)
            feedbackUrl = URL(feedbackUrlString)
        }

        // The client is checked after the URLs are built, so a malformed URL is reported before a
        // missing client.
        if (okHttpClient == null) {
            throw IllegalStateException("OkhttpClient can not be null")
        } else {
            urlHttpClient = okHttpClient
        }
    }

    /**
     * Registers the device token with the push notification service.
     * @param token String containing registered token value.
     * @param parameters An data object containing all relevant information to be sent to the server.
     * @param callbackListener a callback listener with the result of the operation.
     */
    fun registerDeviceToken(token: String, parameters: RemoteNotificationParameters, callbackListener: RemoteNotificationClient.CallbackListener) {

        // The handler catches anything that escapes the coroutine, including an exception thrown
        // by the listener itself, and only logs it. The listener is not called again.
        val handler = CoroutineExceptionHandler { _, throwable ->
            logger.warn("Failed to register device token: ${throwable.message}")
        }
        // Each call gets a new, unowned scope. Concurrent calls are not ordered and are not
        // cancelled with any lifecycle.
        CoroutineScope(Dispatchers.IO).launch(handler) {
            val result = registerDeviceTokenInThread(token, parameters)
            // Only SUCCESS and FAILURE reach the listener. The callback runs on an IO dispatcher
            // thread, not the caller's thread.
            if (result is ServiceResult.SUCCESS) {
                callbackListener.onSuccess()
            } else if (result is ServiceResult.FAILURE) {
                callbackListener.onError(java.lang.Exception(result.message))
            }
        }
    }

    /**
     * Unregisters the device token with the push notification service synchronously.
     * @param callbackListener a callback listener with the result of the operation.
     */
    fun unregisterDeviceTokenSync(callbackListener: RemoteNotificationClient.CallbackListener) {
        // Runs on the calling thread and blocks it until the DELETE finishes. The listener is
        // called on that same thread before the method returns.
        val builder = Request.Builder()
        updateRequest(builder.url(destinationUrl).delete().build(), callbackListener)
    }

    /**
     * Subscribe to a topic using the device token with the push notification service.
     * @param topic String name of the topic to be subscribed.
     * @param callbackListener a callback listener with the result of the operation.
     */
    fun subscribeTopic(topic: String, callbackListener: RemoteNotificationClient.CallbackListener) {
        val handler = CoroutineExceptionHandler { _, throwable ->
            logger.warn("Failed to register device token: ${throwable.message}")
        }
        CoroutineScope(Dispatchers.IO).launch(handler) {
            val result = registerTopicInThread(topic)
            if (result is ServiceResult.SUCCESS) {
                callbackListener.onSuccess()
            } else if (result is ServiceResult.FAILURE) {
                callbackListener.onError(java.lang.Exception(result.message))
            }
        }
    }

    /**
     * Get all the subscribed topic
     * @param callbackListener a callback listener with the result containing the topic names and the status of operation.
     */
    fun getAllSubscribedTopics(callbackListener: RemoteNotificationClient.CallbackListenerWithResult) {
        val handler = CoroutineExceptionHandler { _, throwable ->
            logger.warn("Failed to register device token: ${throwable.message}")
        }
        CoroutineScope(Dispatchers.IO).launch(handler) {
            val result = getTopicsInThread()
            if (result is ServiceResult.SUCCESS) {
                // Null entries from the decoded array are dropped before the listener gets them.
                // For example, ["news", null] is delivered as ["news"].
                callbackListener.onSuccess(ServiceResult.SUCCESS(result.data.filterNotNull().toTypedArray()))
            } else if (result is ServiceResult.FAILURE) {
                callbackListener.onError(java.lang.Exception(result.message))
            }
        }
    }

    /**
     * Unsubscribe a topic using the device token with the push notification service.
     * @param topic String name of the topic to be unsubscribed.
     * @param callbackListener a callback listener with the result of the operation.
     */
    fun unsubscribeTopic(topic: String, callbackListener: RemoteNotificationClient.CallbackListener) {
        val handler = CoroutineExceptionHandler { _, throwable ->
            logger.warn("Failed to register device token: ${throwable.message}")
        }
        CoroutineScope(Dispatchers.IO).launch(handler) {
            val result = deleteTopicInThread(topic)
            if (result is ServiceResult.SUCCESS) {
                callbackListener.onSuccess()
            } else if (result is ServiceResult.FAILURE) {
                callbackListener.onError(java.lang.Exception(result.message))
            }
        }
    }

    /*
     * Convenience method to invoke request and process the response.
     */
    private fun updateRequest(request: Request, callbackListener: RemoteNotificationClient.CallbackListener) {
        try {
            // `use` closes the response after the branch runs. The response is null only if no
            // call could be made, and that case is reported as an IllegalStateException.
            okHttpClient?.newCall(request)?.execute().use { response ->
                when {
                    response == null -> {
                        logger.error("Request failed with null response")
                        callbackListener.onError(java.lang.IllegalStateException("Request $request failed with null response"))
                    }
                    // Any 2xx is success. A DELETE answered with 404 also counts as success, so
                    // unregistering a device the server no longer knows is not an error. Every
                    // other status is passed on as an HttpException.
                    response.isSuccessful -> callbackListener.onSuccess()
                    (request.method == "DELETE" && response.code == 404) -> callbackListener.onSuccess()
                    else -> callbackListener.onError(HttpException(response))
                }
            }
        } catch (e: Exception) {
            // Network and I/O failures from execute() end here and are reported to the listener.
            // They are not rethrown.
            logger.error("Request failed: ${e.message}")
            callbackListener.onError(e)
        }
    }

    /**
     * Unregister the device token with the push notification service.
     * @param callbackListener a callback listener with the result of the operation.
     */
    fun unregisterDeviceToken(callbackListener: RemoteNotificationClient.CallbackListener) {
        // No exception handler is attached here. The work goes through
        // unregisterDeviceTokenInThread to the blocking unregisterDeviceTokenSync.
        CoroutineScope(Dispatchers.IO).launch {
            unregisterDeviceTokenInThread(callbackListener)
        }
    }

    /**
     * Update the notifications status with the push notification service.
     * @param notificationId The unique Identifier for a push notification message.
     * @param status updated status
     * @param callbackListener a callback listener with the result of the operation.
     */
    fun updateNotificationStatus(notificationId: String, status: String, callbackListener: RemoteNotificationClient.CallbackListener) {
        CoroutineScope(Dispatchers.IO).launch {
            // Example: feedbackUrl ".../applications/app1/notifications" with id "42" and status
            // "consumed" gives ".../applications/app1/notifications/42/status/consumed".
            val urlString = "$feedbackUrl/$notificationId$FEEDBACK_URL_PART_3$status"
            // OkHttp requires a body for PUT, so an empty body with no media type is sent.
            val request = Request.Builder().url(urlString).put("".toRequestBody(null)).build()
            updateNotificationStatusInThread(request, callbackListener)
        }
    }

    /**
     * Only passes the request on to updateRequest. The caller's coroutine has already moved the
     * work off the calling thread.
     */
    private fun updateNotificationStatusInThread(request: Request, callbackListener: RemoteNotificationClient.CallbackListener) {
        updateRequest(request, callbackListener)
    }

    private suspend fun unregisterDeviceTokenInThread(callbackListener: RemoteNotificationClient.CallbackListener) {
        // Runs the blocking DELETE on the IO dispatcher, so the listener is called from that
        // thread.
        withContext(Dispatchers.IO) {
            unregisterDeviceTokenSync(callbackListener)
        }
    }

    /*
     * Invokes registerDeviceToken() on a background thread.
     */
    private suspend fun registerDeviceTokenInThread(token: String, parameters: RemoteNotificationParameters): ServiceResult<Unit> =
            withContext(Dispatchers.IO) {
                // The JSON body and the request are built before the token is checked. An empty
                // token still returns before any network call.
                val parametersDic = createParametersDictionary(parameters = parameters, token = token)
                val contentType = "application/json; charset=utf-8".toMediaType()
                val requestBody = parametersDic.toString().toRequestBody(contentType)
                val request = Request.Builder()
                        .url(destinationUrl)
                        .put(requestBody)
                        .header("content-type", "application/json")
                        .build()

                // An empty token fails at once with no request sent.
                if (token.isEmpty()) {
                    return@withContext ServiceResult.FAILURE("Invalid Message Body")
                }
                try {
                    // A PUT is sent first, to update an existing registration at the device URL.
                    var serviceResult = okHttpClient?.newCall(request)?.execute()
                    serviceResult?.let {
                        // A 404 means the device is not registered yet. The first response is
                        // closed to free its connection, and the same body is sent again as a POST
                        // to the same URL to create the registration.
                        if (it.code == 404) {
                            val postRequest = request.newBuilder().post(requestBody).build()
                            it.close()
                            serviceResult = okHttpClient?.newCall(postRequest)?.execute()
                        }
                    }
                    val r = serviceResult
                    return@withContext if (r != null) {
                        r.use {
                            if (it.isSuccessful) ServiceResult.SUCCESS(Unit) else {
                                // A 409 conflict is logged and treated as success, so registering
                                // an already known token does not reach onError.
                                if (it.code == 409) {
                                    logger.warn("token conflict: ${it.message}")
                                    ServiceResult.SUCCESS(Unit)
                                } else {
                                    // Other non-2xx responses become FAILURE, with the message
                                    // that SDKUtils.errorMessage builds from the response.
                                    ServiceResult.FAILURE(SDKUtils.errorMessage(it))
                                }
                            }
                        }
                    } else {
                        ServiceResult.FAILURE("Request failed with null response")
                    }
                } catch (e: Exception) {
                    // Request exceptions become FAILURE, so registerDeviceToken's exception
                    // handler mostly sees exceptions thrown from the listener.
                    return@withContext ServiceResult.FAILURE("Request failed: ${e.message}")
                }
            }

    /*
     * Subscribes to the topic on a background thread.
     */
    private suspend fun registerTopicInThread(topic: String): ServiceResult<Unit> =
            withContext(Dispatchers.IO) {
                // The topic goes both in the URL path and in the JSON body as {"topics": topic}.
                // The topic is placed into the path unencoded.
                val topicDic = createTopicDictionary(topic)
                val contentType = "application/json; charset=utf-8".toMediaType()
                val requestBody = topicDic.toString().toRequestBody(contentType)

                val request = Request.Builder()
                        .url("$destinationUrlV2/$topic")
                        .post(requestBody)
                        .header("content-type", "application/json")
                        .build()

                try {
                    val serviceResult = okHttpClient?.newCall(request)?.execute()
                    return@withContext if (serviceResult != null) {

                        serviceResult.use {
                            if (it.isSuccessful) ServiceResult.SUCCESS(Unit) else ServiceResult.FAILURE(SDKUtils.errorMessage(it))
                        }
                    } else {
                        ServiceResult.FAILURE("Request failed with null response")
                    }
                } catch (e: Exception) {
                    return@withContext ServiceResult.FAILURE("Request failed: ${e.message}")
                }
            }

    /**
     * Returns nullable entries because the decoded JSON array may contain nulls.
     * getAllSubscribedTopics filters them out.
     */
    private suspend fun getTopicsInThread(): ServiceResult<Array<String?>> =
            withContext(Dispatchers.IO) {

                val request = Request.Builder()
                        .url(destinationUrlV2)
                        .get()
                        .header("content-type", "application/json")
                        .build()

                try {
                    val serviceResult = okHttpClient?.newCall(request)?.execute()
                    return@withContext if (serviceResult != null) {
                        serviceResult.use {
                            if (it.isSuccessful) {
                                // A missing body turns into the text "null". That text has no '[',
                                // so substring throws and the catch below returns FAILURE.
                                val response = it.body?.string().toString()
                                // Only the text from the first '[' to the first ']' is kept. For
                                // example, {"topics":["a","b"],"x":1} gives ["a","b"].
                                val startIndex = response.indexOf('[')
                                val endIndex = response.indexOf(']')
                                val result = response.substring(startIndex, endIndex + 1)
                                // The extracted JSON array is decoded with the SDK's shared
                                // kotlinx Json instance into strings that may be null.
                                val deserializedResponse: Array<String?> = SDKUtils.json.decodeFromString(result)
                                ServiceResult.SUCCESS(deserializedResponse)
                            } else ServiceResult.FAILURE(SDKUtils.errorMessage(it))
                        }
                    } else {
                        ServiceResult.FAILURE("Request failed with null response")
                    }
                } catch (e: Exception) {
                    return@withContext ServiceResult.FAILURE("Request failed: ${e.message}")
                }
            }

    private suspend fun deleteTopicInThread(topic: String): ServiceResult<Unit> =
            withContext(Dispatchers.IO) {
                // A DELETE is sent to "<v2 topics URL>/<topic>" with the same {"topics": topic}
                // body that subscribe uses.
                val topicDic = createTopicDictionary(topic)
                val contentType = "application/json; charset=utf-8".toMediaType()
                val requestBody = topicDic.toString().toRequestBody(contentType)

                val request = Request.Builder()
                        .url("$destinationUrlV2/$topic")
                        .delete(requestBody)
                        .header("content-type", "application/json")
                        .build()

                try {
                    val serviceResult = okHttpClient?.newCall(request)?.execute()

                    return@withContext if (serviceResult != null) {
                        serviceResult.use {
                            // Unlike updateRequest, a 404 here is not treated as success. It
                            // becomes FAILURE.
                            if (it.isSuccessful) ServiceResult.SUCCESS(Unit) else ServiceResult.FAILURE(SDKUtils.errorMessage(it))
                        }
                    } else {
                        ServiceResult.FAILURE("Request failed with null response")
                    }
                } catch (e: Exception) {
                    return@withContext ServiceResult.FAILURE("Request failed: ${e.message}")
                }
            }

    /*
     * Create JSON with the parameters to send to the server.
     */
    private fun createParametersDictionary(parameters: RemoteNotificationParameters, token: String): JSONObject {
        // org.json's put removes a key when its value is null, so a null parameter field leaves
        // that key out of the body.
        val jsonObject = JSONObject()
        jsonObject.put(DEVICE_MODELKEY, parameters.deviceType)
        jsonObject.put(PUSH_TOKEN_KEY, token)
        jsonObject.put(PUSH_GROUP_KEY, parameters.pushGroup)
        jsonObject.put(USER_LOCALE_KEY, parameters.userLocale)
        jsonObject.put(TIME_ZONE_KEY, parameters.timeZone)
        jsonObject.put(FORM_FACTOR_KEY, parameters.formFactor)

        // Each capability becomes an object with category, name and value inside the
        // "capabilities" array. The key is left out when capabilities is null.
        if (parameters.capabilities != null) {
            val array = JSONArray()
            for (item in parameters.capabilities!!) {
                val childObject = JSONObject()
                childObject.put(CATEGORY_KEY, item.category)
                childObject.put(NAME_KEY, item.name)
                childObject.put(VALUE_KEY, item.value)
                array.put(childObject)
            }
            jsonObject.put(CAPABILITIES_KEY, array)
        }
        return jsonObject
    }

    /**
     * The body for subscribe and unsubscribe is a single string under "topics".
     */
    private fun createTopicDictionary(topic: String): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put(PUSH_TOPIC_KEY, topic)
        return jsonObject
    }

    companion object {
        /**
         * Shared logger. It is internal, so other classes in this module can write through it.
         */
        internal val logger = LoggerFactory.getLogger(RemoteNotificationDelegate::class.java)
        /**
         * Path segments joined in init in this order: backendUrl, part 1, applicationId, part 2,
         * deviceId, and then "/topics" for v2.
         */
        private const val URL_PART_1 = "/mobileservices/push/v1/runtime/applications/"
        private const val URL_PART_1_V2 = "/mobileservices/push/v2/runtime/applications/"
        private const val URL_PART_2 = "/os/android/devices/"
        private const val URL_PART_2_4_BAIDU = "/os/baidu/devices/"
        private const val PUSH_TOPIC_URL_PART2_V2 = "/topics"
        /**
         * JSON field names sent in the registration body. The server reads these fields by name.
         */
        private const val DEVICE_MODELKEY = "deviceModel"
        private const val PUSH_GROUP_KEY = "pushGroup"
        private const val PUSH_TOKEN_KEY = "pushToken"
        private const val PUSH_TOPIC_KEY = "topics"
        private const val USER_LOCALE_KEY = "userLocale"
        private const val TIME_ZONE_KEY = "timeZone"
        private const val FORM_FACTOR_KEY = "formFactor"
        private const val CAPABILITIES_KEY = "capabilities"
        private const val CATEGORY_KEY = "category"
        private const val NAME_KEY = "name"
        private const val VALUE_KEY = "value"
        /**
         * Feedback path pieces: part 2 is added at construction, and part 3 is placed between the
         * notification id and the status.
         */
        private const val FEEDBACK_URL_PART_2 = "/notifications"
        private const val FEEDBACK_URL_PART_3 = "/status/"
    }
}
