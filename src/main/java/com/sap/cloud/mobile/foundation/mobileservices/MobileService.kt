package com.sap.cloud.mobile.foundation.mobileservices

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.Observer
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.sap.cloud.mobile.foundation.settings.policies.NetworkPolicy
import com.sap.cloud.mobile.foundation.settings.policies.NetworkPolicyItem
import org.slf4j.LoggerFactory

/**
 * MobileService class provides mobile service configuration functions.
 */

abstract class MobileService {
    var apiKey: String? = null

    protected var sdkSharedPreferences: SharedPreferences? = null
    lateinit var application: Application

    private var effectiveNetworkPolicy: NetworkPolicy? = null

    companion object {
        private val logger = LoggerFactory.getLogger(MobileService::class.java)
        const val PERQUISITE_READY_ERROR_MSG =
            "Settings parameter, or http client not ready, or authenticated yet."
        private const val FILE_NAME = "SapAppSecurity"

    }

    /**
     * Enables the network policy to be used locally.
     *
     * To disable it, simply pass null for call.
     *
     * @param policy for the service.
     */
    open fun enableNetworkPolicy(policy: NetworkPolicy? = null) {
        effectiveNetworkPolicy = policy
    }

    /**
     * Creates the encrypted shared preferences of the service.
     */
    protected fun initSharedPreference() {
        // Creates the master key in the Android Keystore on first use and reuses it afterwards;
        // application must already be set by init, or this throws.
        val masterKeys =
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        // All services share the file "SapAppSecurity", so preference keys must not collide
        // between services.
        sdkSharedPreferences = EncryptedSharedPreferences.create(
            FILE_NAME,
            masterKeys,
            application,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * Gets the `NetworkType` that corresponds to the componentName, which is one of the type names listed below:
     *
     *  - "offlineOData"
     *  - "analytics"
     *  - "clientResource"
     *  - "logs"
     *
     * @param componentName name of the component to be checked.
     * @return NetworkType after checking its corresponding network policy.
     */
    protected fun getNetworkType(componentName: String): NetworkType {
        // NOT_ROAMING is the result when no policy is set, the policy is disabled, or the
        // component name is unknown.
        var networkType = NetworkType.NOT_ROAMING
        effectiveNetworkPolicy?.let {
            if (it.networkPolicyEnabled) {
                val item: NetworkPolicyItem? = when (componentName) {
                    "offlineOData" -> it.offlineOData
                    "analytics" -> it.analytics
                    "clientResource" -> it.clientResource
                    "logs" -> it.logs
                    else -> null
                }
                if (item != null) {
                    // Maps (wifi, mobileNetwork, roaming) to a WorkManager constraint. For example
                    // (true, false, false) allows only Wi-Fi and gives UNMETERED, while (false,
                    // true, true) gives METERED. Both combinations with wifi and mobile false,
                    // (false, false, *), fall to NOT_REQUIRED.
                    networkType = when (Triple(item.wifi, item.mobileNetwork, item.roaming)) {
                        Triple(
                            true,
                            true,
                            true
                        ) -> NetworkType.CONNECTED // any connection, roaming included.
                        Triple(true, true, false) -> NetworkType.NOT_ROAMING
                        Triple(true, false, true) -> NetworkType.UNMETERED
                        Triple(true, false, false) -> NetworkType.UNMETERED
                        Triple(false, true, true) -> NetworkType.METERED
                        Triple(false, true, false) -> NetworkType.NOT_ROAMING
                        else -> NetworkType.NOT_REQUIRED
                    }
                }
            }
        }

        return networkType
    }

    /**
     * Ask a service if it may be safe to start a new process.
     */
    open fun mayStartNewProcess(): Boolean {
        // The default refuses; subclasses override this to allow a new process to start.
        return false
    }

    fun isApplicationInitialized(): Boolean {
            // Lets callers check whether init ran before touching application, which would
            // otherwise throw UninitializedPropertyAccessException.
            return ::application.isInitialized
        }

    /**
     * Initializes a service with an Android application instance and a service key.
     *
     * @param application Android application instance.
     * @param apiKey key for the service.
     */
    open fun init(application: Application, apiKey: String? = null) {
        this.application = application
        this.apiKey = apiKey
    }

    /**
     * Authentication is not checked here, although PERQUISITE_READY_ERROR_MSG mentions it.
     */
    protected fun prerequisiteReady(): Boolean =
        ApplicationStates.httpClientReady && ApplicationStates.settingsParametersReady

    /**
     * Observing for the worker results, and calls the ServiceListener in a asynchronous way.
     *
     * @param context Android context.
     * @param request workRequest:
     * @param listener callback for the caller
     * @param tag worker Tag
     * @param getServiceResult to get ServiceResult.
     */
    protected fun <T> observeWorker(
        context: Context,
        request: WorkRequest,
        listener: ServiceListener<T>,
        tag: String? = null,
        getServiceResult: (info: WorkInfo) -> ServiceResult<T>?
    ) {
        val wm = WorkManager.getInstance(context)
        // With a tag, earlier work under that tag is cancelled before this request is queued, so
        // only the newest request of that kind keeps running.
        tag?.let {
            wm.cancelAllWorkByTag(it)
        }
        wm.enqueue(request)
        // Observes by request id, so other work sharing the tag does not trigger this listener.
        val liveData = wm.getWorkInfoByIdLiveData(request.id)
        var observer: Observer<WorkInfo?>? = null
        // The observer refers to itself so it can detach after the first finished state; otherwise
        // observeForever would keep it and the listener alive.
        observer = Observer {
            if (it != null && it.state.isFinished) {
                val result = getServiceResult(it)
                if (null != result) {
                    // Called once on the main thread when the work reaches SUCCEEDED, FAILED or
                    // CANCELLED, provided getServiceResult returns a value.
                    listener.onServiceDone(result)
                } else {
                    logger.debug("Worker cancelled.")
                }
                liveData.removeObserver(observer!!)
            }
        }
        // observeForever ignores lifecycle, so removal in the callback is the only cleanup; if the
        // work never finishes, the observer stays registered.
        liveData.observeForever(observer)
    }

    /**
     * Reset this Service to an initial state. This resets all cached states of the service and has an impact
     * that the service cannot run after reset. A reinit is needed.
     */
    @Throws(InterruptedException::class)
    open fun reset() {
    }


    /**
     * Notify all services of application state change. Update cache contents or allow/deny
     * operations on change of state.
     *
     * @param[state] new application states.
     */
    open fun onStateChange(state: ApplicationState) {}
}
