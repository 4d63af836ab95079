package com.sap.cloud.mobile.foundation.settings


import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.common.toServiceResultFailure
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.settings.policies.AbstractSettingsEntity
import com.sap.cloud.mobile.foundation.settings.policies.ClientPolicies
import com.sap.cloud.mobile.foundation.settings.policies.PredefinedPolicy
import com.sap.cloud.mobile.foundation.settings.policies.SettingsTarget
import com.sap.cloud.mobile.foundation.usage.DeviceInfoUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class ClientPolicyService(
    /**
     * target is the focus scope of the client policy, it could be [SettingsTarget.APPLICATION] or USER
     * or DEVICE.
     */
    private val target: SettingsTarget? = SettingsTarget.USER,
    /**
     * When you want the client policy sync to kick off automatically when [ApplicationState.HostTokenRenewed]
     * and [ApplicationState.OnUserSwitch] occurs, you need to pass an instance of [ServiceListener].
     */

    private val autoRetrieveListener: ServiceListener<ClientPolicies>? = null
) : MobileService() {

    override fun onStateChange(state: ApplicationState) {
        // State changes are ignored until the settings, HTTP client and authentication are ready.
        if (!prerequisiteReady()) return
        if (isApplicationInitialized()) {
            // Automatic retrieval only runs when an autoRetrieveListener was supplied; without
            // one, no state change is handled here at all.
            autoRetrieveListener?.apply {
                when (state) {
                    is ApplicationState.HostTokenRenewed, is ApplicationState.OnUserSwitch -> {
                        // Earlier download workers are cancelled first so that a result fetched
                        // before the token renewal or user switch cannot reach the listener after
                        // the new one.
                        WorkManager.getInstance(application).cancelAllWorkByTag(ClientPolicyService.TAG_CLIENT_POLICY_DOWNLOAD_WORKER)
                        autoRetrievePolicies(autoRetrieveListener)
                    }
                    else ->
                        super.onStateChange(state)
                }
            }
        }
    }

    private fun autoRetrievePolicies(listener: ServiceListener<ClientPolicies>) {
        // Throws IllegalStateException when called before application initialization, so callers
        // check this first.
        check(isApplicationInitialized()) { "ClientPolicyService is not initialized yet." }

        // The target travels to the worker by enum name. When this service was built with a null
        // target, the value passed is null.
        val workRequest = OneTimeWorkRequest.Builder(ClientPoliciesWorker::class.java)
            .setInputData(workDataOf("worker.input.client.policy.target" to target?.name))
            .addTag(TAG_CLIENT_POLICY_DOWNLOAD_WORKER)
            .build()
        // The mapper turns each WorkInfo update into a ServiceResult for the listener.
        observeWorker(application, workRequest, listener, TAG_CLIENT_POLICY_DOWNLOAD_WORKER) { info ->
            when (info.state) {
                // The worker only reports SUCCEEDED or FAILED; every other state returns null,
                // which the observer treats as no result yet. A SUCCEEDED worker with no policy
                // data also ends up as null.
                WorkInfo.State.SUCCEEDED ->
                    info.outputData.getString("worker.client.policy.data")?.let { policyString ->
                        return@observeWorker ServiceResult.SUCCESS(ClientPolicies.createFromJsonString(policyString))
                    }
                WorkInfo.State.FAILED ->
                    info.outputData.getString("worker.client.policy.error")?.let { error ->
                        return@observeWorker ServiceResult.FAILURE(error)
                    }
                else -> return@observeWorker null
            }
            return@observeWorker null
        }
    }

    companion object {
        const val CONTENT_TYPE_HEADER = "Content-Type"
        const val ACCEPT_HEADER = "Accept"

        /** MIME type for JSON content without charset parameter. */
        const val CONTENT_TYPE_APP_JSON = "application/json"

        /** MIME type for JSON content with charset parameter. */
        const val CONTENT_TYPE_APP_JSON_UTF8 = "application/json; charset=utf-8"
        /**
         * This prefix starts the failure message when both PUT and the POST fallback fail.
         */
        private const val ERROR_UPDATE_MSG_PREFIX = "Failed to update client policy: "
        private const val MOBILE_SERVICES_APP_PREFIX = "/mobileservices/application/"
        private const val MOBILE_STORAGE_RUNTIME_APP = "/Storage/v1/runtime/application/"
        /**
         * This tag is shared by every download worker, so cancelling by tag stops all pending
         * retrievals at once.
         */
        private const val TAG_CLIENT_POLICY_DOWNLOAD_WORKER = "tag.client.policy.worker"
        private const val HTTP_HEADER_SAP_MS_OS_VERSION = "SAP-MS-OS-Version"
    }

    /**
     * Retrieve all available client policies for a given target.The best suitable policy for each
     * client policy name will be returned included in the [ServiceListener].
     *
     * @param target The target of the client policies.
     * @param listener The listener that will receive onServiceDone callback.
     * @return The Coroutine Job for the HTTP call.
     */
    @Suppress("unused")
    fun retrieveClientPolicies(target: SettingsTarget = SettingsTarget.DEVICE, listener: ServiceListener<ClientPolicies>): Job {
        // The listener is called on the main dispatcher. The returned Job is the only way to
        // cancel the call, because each call creates its own MainScope.
        return MainScope().launch {
            listener.onServiceDone(retrieveClientPolicies(target))
        }
    }

    /**
     * Retrieve all available client policies for a given target.The best suitable policy for each
     * client policy name will be returned included in the [ServiceResult].
     *
     * @param target The target of the client policies.
     */
    suspend fun retrieveClientPolicies(target: SettingsTarget = SettingsTarget.DEVICE): ServiceResult<ClientPolicies> {
        // Blocking OkHttp execute() runs on the IO dispatcher, so this function can be called from
        // the main thread.
        return withContext(Dispatchers.IO) {
            if (!prerequisiteReady())
                return@withContext ServiceResult.FAILURE("Settings parameter, or http client not ready, or authenticated yet.")

            val baseUrl = baseUrl(target)
            // The client policies key path is appended to the target base URL to form the request
            // URL.
            val requestUrl = "$baseUrl/${PredefinedPolicy.getKeyPath(ClientPolicies::class)}"

            val request = Request.Builder()
                .url(requestUrl)
                .get()
                .addHeader(ACCEPT_HEADER, CONTENT_TYPE_APP_JSON)
                .addHeader(CONTENT_TYPE_HEADER, CONTENT_TYPE_APP_JSON)
                .addHeader(HTTP_HEADER_SAP_MS_OS_VERSION, DeviceInfoUtil.getDeviceOSVersion())
                .build()

            // Network, parse and status errors are all caught here and returned as a FAILURE
            // instead of being thrown to the caller.
            return@withContext try {
                ClientProvider.get().newCall(request)
                    .execute().use { response ->
                        val result =
                            when {
                                // Only 200 counts as success, so other 2xx codes become failures
                                // carrying the status code and the server error message.
                                response.code == 200 ->
                                    response.body?.let { responseBody ->
                                        val policies = ClientPolicies.createFromJsonString(responseBody.string())
                                        ServiceResult.SUCCESS(policies)
                                    }
                                else -> throw IllegalStateException("${response.code} : ${SDKUtils.errorMessage(response)}")
                            }
                        // A 200 with no body becomes a failure rather than a null success.
                        result ?: throw IllegalStateException("Invalid response body from server.")
                    }
            } catch (e: Exception) {
                e.toServiceResultFailure()
            }
        }
    }

    /**
     * Updates the settings of the policy.
     *
     * @param T The type of policy entity.
     * @param policy The policy entity.
     * @param target The target of the client policies.
     * @param listener The [ServiceListener] in order to handle service result for this call.
     * @return The Coroutine Job for the HTTP call.
     */
    @Suppress("unused")
    fun <T : AbstractSettingsEntity> updatePolicy(policy: T, target: SettingsTarget = SettingsTarget.DEVICE, listener: ServiceListener<T>): Job {
        // Like retrieval, the result is delivered on the main dispatcher, and cancelling is done
        // through the returned Job.
        return MainScope().launch {
            listener.onServiceDone(updatePolicy(policy, target))
        }
    }

    /**
     * Updates the settings of the policy.
     *
     * @param policy The policy entity.
     * @param target The target of the client policies.
     */
    suspend fun <T : AbstractSettingsEntity> updatePolicy(policy: T, target: SettingsTarget = SettingsTarget.DEVICE): ServiceResult<T> {
        return withContext(Dispatchers.IO) {
            if (!prerequisiteReady())
                return@withContext ServiceResult.FAILURE("Settings parameter, or http client not ready, or authenticated yet.")

            val requestUrl = "${baseUrl(target)}/${policy.keyPath}"

            val updateRequest = Request.Builder()
                .addHeader(ACCEPT_HEADER, CONTENT_TYPE_APP_JSON)
                .addHeader(CONTENT_TYPE_HEADER, CONTENT_TYPE_APP_JSON)
                .addHeader(HTTP_HEADER_SAP_MS_OS_VERSION, DeviceInfoUtil.getDeviceOSVersion())
                .url(requestUrl)
                .put(
                    policy.toJsonString().toRequestBody(CONTENT_TYPE_APP_JSON.toMediaTypeOrNull())
                )
                .build()

            // PUT updates an existing policy and only 204 counts as success. Any other status,
            // including other 2xx codes, falls back to POST to create the policy at the same URL.
            try {
                ClientProvider.get().newCall(updateRequest).execute().use { response ->
                    val result =
                        when {
                            response.code == 204 -> ServiceResult.SUCCESS(policy)
                            else -> { // fall back to POST
                                val createRequest = Request.Builder()
                                    .addHeader(ACCEPT_HEADER, CONTENT_TYPE_APP_JSON)
                                    .addHeader(CONTENT_TYPE_HEADER, CONTENT_TYPE_APP_JSON)
                                    .addHeader(HTTP_HEADER_SAP_MS_OS_VERSION, DeviceInfoUtil.getDeviceOSVersion())
                                    .url(requestUrl)
                                    .post(
                                        policy.toJsonString().toRequestBody(CONTENT_TYPE_APP_JSON_UTF8.toMediaTypeOrNull())
                                    )
                                    .build()

                                ClientProvider.get().newCall(createRequest)
                                    .execute().use { postResponse ->
                                        when {
                                            // Any 2xx from POST counts as success, and the caller
                                            // gets back the same policy instance it passed in.
                                            postResponse.isSuccessful -> ServiceResult.SUCCESS(policy)
                                            else -> throw IllegalStateException(
                                        "${ERROR_UPDATE_MSG_PREFIX} ${SDKUtils.errorMessage(
                                            postResponse
                                        )}"
                                            )
                                        }
                                    }
                            }
                        }
                    result
                }
            } catch (e: Exception) {
                e.toServiceResultFailure()
            }
        }
    }

    /**
     * Deletes a client policy.
     *
     * @param keyPath  The key path of client policy.
     * @param listener The [ServiceListener] in order to handle service result for this call.
     * @param target The target of the client policies.
     * @return The Coroutine Job for the HTTP call.
     */
    @Suppress("unused")
    internal fun deletePolicy(keyPath: String, listener: ServiceListener<Nothing?>, target: SettingsTarget = SettingsTarget.DEVICE): Job {
        return MainScope().launch {
            listener.onServiceDone(deletePolicy(keyPath, target))
        }
    }

    /**
     * Deletes a client policy.
     *
     * @param keyPath  The key path of client policy.
     * @param target The target of the client policies.
     */
    internal suspend fun deletePolicy(keyPath: String, target: SettingsTarget = SettingsTarget.DEVICE): ServiceResult<Nothing?> {
        return withContext(Dispatchers.IO) {
            if (!prerequisiteReady())
                return@withContext ServiceResult.FAILURE("Settings parameter, or http client not ready, or authenticated yet.")

            val baseUrl = baseUrl(target)
            // The keyPath is appended as given, so it is expected without a leading slash.
            val requestUrl = "$baseUrl/$keyPath"

            val deleteRequest = Request.Builder()
                .addHeader(ACCEPT_HEADER, CONTENT_TYPE_APP_JSON)
                .addHeader(CONTENT_TYPE_HEADER, CONTENT_TYPE_APP_JSON)
                .addHeader(HTTP_HEADER_SAP_MS_OS_VERSION, DeviceInfoUtil.getDeviceOSVersion())
                .url(requestUrl)
                .delete()
                .build()

            try {
                ClientProvider.get().newCall(deleteRequest).execute().use { response ->
                    when {
                        // Any 2xx status counts as deleted, and the result carries no value.
                        response.isSuccessful -> ServiceResult.SUCCESS(null)
                        else -> throw IllegalStateException(
                            "${response.code}: ${SDKUtils.errorMessage(
                                response
                            )}"
                        )
                    }
                }
            } catch (e: Exception) {
                e.toServiceResultFailure()
            }
        }
    }

    /**
     * Gets the url of client policy server url on the basis of [SettingsTarget].
     *
     * @param target USER, DEVICE or APPLICATION for which the URL is required.
     */
    internal fun baseUrl(target: SettingsTarget): String {
        val settings = SettingsProvider.get()
        var baseUrl = settings.backendUrl
        // The trailing slash is dropped so the path prefix does not produce "//". For example, a
        // backendUrl of "B/" becomes "B", then
        // "B/mobileservices/application/A/Storage/v1/runtime/application/A", and for USER the
        // suffix "/currentuser" is added (A is the applicationId).
        if (baseUrl.endsWith('/')) baseUrl = baseUrl.dropLast(1)
        var urlBuilder = StringBuilder()
            .append(baseUrl)
            .append(MOBILE_SERVICES_APP_PREFIX)
            .append(settings.applicationId)
            .append(MOBILE_STORAGE_RUNTIME_APP)
            .append(settings.applicationId)

        // This when covers every SettingsTarget value, so a new target must add its own path
        // segment here. DEVICE scopes the path by deviceId.
        urlBuilder = when (target) {
            SettingsTarget.DEVICE -> urlBuilder.append("/device/${settings.deviceId}")
            SettingsTarget.APPLICATION -> urlBuilder.append("/global")
            SettingsTarget.USER -> urlBuilder.append("/currentuser")
        }
        return urlBuilder.toString()
    }
}
