package com.sap.cloud.mobile.foundation.settings

import android.app.Application

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.common.toServiceResultFailure
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.settings.policies.AttestationPolicy
import com.sap.cloud.mobile.foundation.settings.policies.BlockWipingPolicy
import com.sap.cloud.mobile.foundation.settings.policies.CustomSettingsEntity
import com.sap.cloud.mobile.foundation.settings.policies.FeatureRestrictionPolicy
import com.sap.cloud.mobile.foundation.settings.policies.LogPolicy
import com.sap.cloud.mobile.foundation.settings.policies.NetworkPolicy
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy
import com.sap.cloud.mobile.foundation.settings.policies.PredefinedPolicy
import com.sap.cloud.mobile.foundation.settings.policies.SecurityPolicy
import com.sap.cloud.mobile.foundation.settings.policies.SettingsTarget
import com.sap.cloud.mobile.foundation.settings.policies.UsagePolicy

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Request

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Custom Setting service that implements custom policies, which are specific business
 * policies defined by the customer. The client policy schema does not contain that, so it is extensible.
 *
 * For example, if there is a business policy configured in SAP Mobile Platform administration console,
 * the JSON data for the custom policy (CustomSettingsEntity) composed like
 *
 * {
 *  "sessionExpiredNotificationTimeInSeconds": 180
 *  "isFaceIdAllowed": true
 * }
 *
 * This service class can be used to load a custom policy:
 *
 * loadCustomSettings<MyCustomSettingsEntity>(SettingsTarget.DEVICE, "mobile/b/myXcustomPolicy") { data ->
 *      MyCustomSettingsEntity.deserialize(data)
 * }
 *
 * To load the custom policy and automatically re-load it when the host token is renewed or the user is switched:
 *
 * val service = CustomSettingsService<MyCustomSettingsEntity>(
 *		SettingsTarget.DEVICE,
 *		"mobile/b/myXcustomPolicy",
 *		{ data -> MyCustomSettingsEntity.deserialize(data)},
 *		listener
 *		)
 *
 * Use the following service to create, update or delete Custom Policy
 *
 * service.storeCustomPolicy(myPolicyObject)
 *
 */

class CustomSettingsService<R : CustomSettingsEntity>(private val target: SettingsTarget, private val keyPath: String?,
                                                        private val parse: ((String) -> R)?,
                                                        private val autoCustomSettingsLoadListener: ServiceListener<R?>?) : MobileService() {
    companion object {
        private const val ERROR_KEY_PATH_NOT_ALLOWED = "Updating not allow for key path: "
        private const val TAG_AUTO_LOAD_CUSTOM_SETTINGS = "custom.settings.load.worker.tag"
        val logger: Logger = LoggerFactory.getLogger(CustomSettingsService::class.java)

        private fun validateKeyPath(keyPath: String) : Boolean {
            // This set is rebuilt on every validation call.
            val noAllowedKeyPaths = setOf(
                    PredefinedPolicy.getKeyPath(BlockWipingPolicy::class),
                    PredefinedPolicy.getKeyPath(FeatureRestrictionPolicy::class),
                    PredefinedPolicy.getKeyPath(LogPolicy::class),
                    PredefinedPolicy.getKeyPath(NetworkPolicy::class),
                    PredefinedPolicy.getKeyPath(PasscodePolicy::class),
                    PredefinedPolicy.getKeyPath(UsagePolicy::class),
                    PredefinedPolicy.getKeyPath(SecurityPolicy::class),
                    PredefinedPolicy.getKeyPath(AttestationPolicy::class)
            )
            // Only an exact string match against a predefined policy key path is refused. Any
            // other spelling of a path passes the check.
            return !noAllowedKeyPaths.contains(keyPath)
        }
    }

    /**
     * clientPolicyService for send request to server.
     */
    private val clientPolicyService = ClientPolicyService()

    /**
     * Create a custom policy service. This is a simple way to load custom setting without parsing class object
     */
    constructor() : this(SettingsTarget.USER, null, null, null)

    /**
     * Create a custom policy service. This is a simple way to load custom setting without parsing class object
     */
    constructor(target: SettingsTarget) : this(target, null, null, null)

    /**
     * Create a custom policy service. This is a simple way to load custom setting without parsing class object
     */
    constructor(target: SettingsTarget, keyPath: String?) : this(target, keyPath, null, null)

    /**
     * Create a custom policy service.
     */
    constructor(target: SettingsTarget, keyPath: String?, parse: ((String) -> R)?):
            this(target, keyPath, parse, null)

    override fun init(application: Application, apiKey: String?) {
        // The application is stored after base initialization, so isApplicationInitialized can
        // report true for the state-change reloads.
        super.init(application, apiKey)
        this.application = application
    }

    /**
     * Re-loads the custom policy when the host token is renewed or the user is switched,
     * provided that a key path, a parser and a listener were given.
     */
    override fun onStateChange(state: ApplicationState) {
        if (!prerequisiteReady()) {
            return
        }
        // Automatic reloading needs all four of these: an initialized application, a listener, a
        // key path and a parser. If any is missing, every state change stops here and none is
        // passed to the base class.
        if (isApplicationInitialized() && autoCustomSettingsLoadListener != null && keyPath != null && parse != null) {

            if (state is ApplicationState.HostTokenRenewed || state is ApplicationState.OnUserSwitch) {
                // Cancel any pending load before starting a new one
                WorkManager.getInstance(application).cancelAllWorkByTag(TAG_AUTO_LOAD_CUSTOM_SETTINGS)
                autoLoadCustomSettings(keyPath, parse, autoCustomSettingsLoadListener)
            } else {
                super.onStateChange(state)
            }
        }
    }

    private fun autoLoadCustomSettings(keyPath: String, parse: ((String) -> R), listener: ServiceListener<R?>) {
        if (!isApplicationInitialized()) {
            // Calling this before init is a programming error, so it throws instead of reporting
            // through the listener.
            throw java.lang.IllegalStateException("ClientPolicyService is not initialized yet.")
        }
        // These input keys must match the ones CustomSettingsWorker reads. The target is passed by
        // enum name.
        val inputWorkerParams = listOf("worker.input.client.policy.target" to target.name,
                "worker.custom.settings.key.path.data" to keyPath)
        val secondRequest = OneTimeWorkRequest.Builder(CustomSettingsWorker::class.java)
        val data = Data.Builder()
        inputWorkerParams.forEach { param ->
            data.put(param.first, param.second)
        }

        // The tag lets a later state change cancel this request before another one is queued.
        val customSetting = secondRequest.setInputData(data.build())
                .addTag(TAG_AUTO_LOAD_CUSTOM_SETTINGS)
                .build()

        observeWorker(application, customSetting, listener, TAG_AUTO_LOAD_CUSTOM_SETTINGS) { wi: WorkInfo ->
            when (wi.state) {
                WorkInfo.State.SUCCEEDED -> {
                    // The worker's output key for the policy JSON must match the key used here.
                    val jsonString = wi.outputData.getString("worker.client.policy.data")
                    if (jsonString != null) {
                        var policyObject: R? = null
                        try {
                            policyObject = parse(jsonString)
                        } catch (ex: Exception) {
                            logger.warn("Failed to parse the custom setting: " + ex.message)
                        }
                        // A parse failure is only logged. The listener still gets SUCCESS,
                        // carrying a null object, so callers must handle SUCCESS with null data.
                        ServiceResult.SUCCESS(policyObject)
                    } else {
                        // A succeeded worker with no policy string in its output produces no
                        // result here.
                        null
                    }
                }
                WorkInfo.State.FAILED -> {
                    val error = wi.outputData.getString("worker.client.policy.error")
                    // A failed worker that wrote no error message also produces no result. Only a
                    // non-null error becomes FAILURE.
                    error?.let {
                        ServiceResult.FAILURE(it)
                    }
                }
                else -> {
                    null
                }
            }
        }
    }

    /**
     * Sends a GET request to the given URL and returns the response body on HTTP 200.
     *
     * @param silent whether to use a silent call.
     */
    private fun call(url: String, silent: Boolean = false): ServiceResult<String> {
        val request = Request.Builder().url(url).get()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build()
        // Every exception, including the IllegalStateException thrown for a non-200 code or a
        // missing body, is returned as a FAILURE result. Nothing from the request escapes this
        // method.
        try {
            (if (silent) SDKUtils.newSilentCall(ClientProvider.get(), request) else ClientProvider.get().newCall(request))
                    .execute().use { response ->
                        if (response.code != 200) {
                            // The message has the form "<code> : <server error text>", for example
                            // "404 : ...".
                            val message = "${response.code} : ${SDKUtils.errorMessage(response)}"
                            throw IllegalStateException(message)
                        } else {
                            val data = response.body ?: throw IllegalStateException("Invalid response body from server.")
                            return ServiceResult.SUCCESS(data.string())
                        }
                    }
        } catch (error: Exception) {
            return error.toServiceResultFailure()
        }
    }

    /**
     * Loads the raw custom policy JSON in an IO thread.
     */
    internal suspend fun loadCustomSettings(target: SettingsTarget = SettingsTarget.USER, keyPath: String): ServiceResult<String> {
        return withContext(Dispatchers.IO) {
            if (!prerequisiteReady()) {
                return@withContext ServiceResult.FAILURE("Settings parameter, or http client not ready, or authenticated yet.")
            }
            // This raw loader uses a silent call, unlike the typed loader below. The URL is the
            // target's base URL, a "/", then the key path.
            call(clientPolicyService.baseUrl(target) + '/' + keyPath, true)
        }
    }

    /**
     * Use loadCustomSettings to load a custom setting
     */
    fun <T : CustomSettingsEntity> loadCustomSettings(target: SettingsTarget = SettingsTarget.DEVICE, keyPath: String,
                          parser: (String) -> T, listener: ServiceListener<T>) = MainScope().launch {
        // Each call starts a new MainScope, so the listener runs on the main thread. Only the
        // returned Job can cancel the work; the service does not track it.
        listener.onServiceDone(loadCustomSettings(target, keyPath, parser))
    }

    /**
     * Use loadCustomSettings to load a custom setting
     */
    suspend fun <T : CustomSettingsEntity> loadCustomSettings(target: SettingsTarget = SettingsTarget.DEVICE,
                                                 keyPath:String, parse: (String) -> T): ServiceResult<T> {
        return withContext(Dispatchers.IO) {

            if (!prerequisiteReady()) {
                return@withContext ServiceResult.FAILURE("Settings parameter, or http client not ready, or authenticated yet.")
            }
            // The URL is built the same way as above. A key path that starts with "/" would give a
            // double slash.
            val result = call(clientPolicyService.baseUrl(target) + '/' + keyPath)
            when (result) {
                is ServiceResult.SUCCESS -> {
                    val responseData = result.data
                    try {
                        var parseData: T? = null
                        // If the body data is null, the parser is not called and the null check
                        // turns it into a FAILURE.
                        responseData?.let {
                            parseData = parse(it)
                        }
                        ServiceResult.SUCCESS(parseData!!)
                    } catch (ex: Exception) {
                        // A parser exception becomes a FAILURE result, unlike the auto-load path,
                        // which logs it and reports SUCCESS.
                        ex.toServiceResultFailure()
                    }
                }
                is ServiceResult.FAILURE -> {
                    // The failure is rebuilt because its type parameter changes from String to T.
                    // The message and code are kept.
                    ServiceResult.FAILURE(result.message, result.code)
                }
            }
        }
    }

    /**
     * Create or update one custom policy JSON object.
     */
    fun <T : CustomSettingsEntity>storeCustomPolicy(entity: T, target: SettingsTarget = SettingsTarget.DEVICE,
                            listener: ServiceListener<T>) = MainScope().launch {
        // This uses the same pattern as loading: a fresh main scope per call, and the listener
        // receives the suspend result.
        if (!validateKeyPath(entity.keyPath)) {
            listener.onServiceDone(ServiceResult.FAILURE(ERROR_KEY_PATH_NOT_ALLOWED + "/" + entity.keyPath))
        } else {
            listener.onServiceDone(storeCustomPolicy(entity, target))
        }
    }

    /**
     * Create or update one custom policy JSON object.
     */
    suspend fun <T : CustomSettingsEntity> storeCustomPolicy(entity: T, target: SettingsTarget = SettingsTarget.DEVICE): ServiceResult<T> {
        if (!validateKeyPath(entity.keyPath)) {
            // An invalid key path throws rather than returning FAILURE. The listener overload
            // checks the key path first and reports it to the listener as FAILURE. The
            // message gets an extra "/", so key path "a/b" reads "...key path: /a/b".
            throw IllegalStateException(ERROR_KEY_PATH_NOT_ALLOWED + "/" + entity.keyPath)
        }
        return clientPolicyService.updatePolicy(entity, target)
    }

    /**
     * Delete custom policy object.
     */
    fun deleteCustomPolicy(keyPath: String, target: SettingsTarget = SettingsTarget.DEVICE,
                            listener: ServiceListener<Nothing?>) = MainScope().launch {
        if (!validateKeyPath(keyPath)) {
            listener.onServiceDone(ServiceResult.FAILURE(ERROR_KEY_PATH_NOT_ALLOWED + "/" + keyPath))
        } else {
            listener.onServiceDone(deleteCustomPolicy(keyPath, target))
        }
    }

    /**
     * Delete custom policy object.
     */
    suspend fun deleteCustomPolicy(keyPath: String, target: SettingsTarget = SettingsTarget.DEVICE): ServiceResult<Nothing?> {
        if (!validateKeyPath(keyPath)) {
            // This follows the same rule as storing: predefined key paths throw here and are never
            // sent to the server.
            throw IllegalStateException(ERROR_KEY_PATH_NOT_ALLOWED + "/" + keyPath)
        }
        return clientPolicyService.deletePolicy(keyPath, target)
    }
}
