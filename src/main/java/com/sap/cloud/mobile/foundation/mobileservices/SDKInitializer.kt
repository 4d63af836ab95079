package com.sap.cloud.mobile.foundation.mobileservices

import android.app.Application
import androidx.work.WorkManager
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.core.SDKProcessObserverInitializer
import com.sap.cloud.mobile.foundation.settings.policies.ClientPolicies
import java.util.concurrent.CountDownLatch
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import org.slf4j.LoggerFactory

/**
 * This class is used to initialize SDK base services.
 * SDKInitializer is a singleton object, and it holds the application and service list during the lifecycle of the app.
 */
object SDKInitializer {

    /**
     * Holds service instances in registration order; state changes, client policies and resets are
     * delivered in that order.
     */
    internal val services = mutableListOf<MobileService>()

    /**
     * Parallel to services; a service class appears here once it is initialized, so a second
     * instance of the same class is skipped.
     */
    private val servicesClass = mutableListOf<Class<MobileService>>()

    /**
     * Retrieve all mobile services list that registered to current SDKInitializer
     * @return immutableList of registered mobile services. Use @see initializeService to add service.
     */
    @JvmStatic
    fun getServices() : List<MobileService> {
        return services.toList()
    }

    /**
     * The api key that is passed to the services on initialization and to the [SettingsProvider].
     */
    var apiKey : String? = null
        /**
         * A null argument is ignored, so a later start with a null key keeps the key set by an
         * earlier start.
         */
        private set(value) {
            if (value != null) {
                field = value
            }
        }

    /**
     * See [SettingsParameters::pubKey][com.sap.cloud.mobile.foundation.settings.policies.SettingsParameters].
     */
    var pubKey : String? = null
        /**
         * Same rule as apiKey: null never clears a key that is already set.
         */
        private set(value) {
            if (value != null) {
                field = value
            }
        }

    /**
     * The application reference is kept here for the initialization process.
     */
    internal lateinit var application : Application

    private val logger = LoggerFactory.getLogger(SDKInitializer::class.java)


    init {
        // Registered once, when the object is first touched; the listener lives as long as the
        // process.
        ApplicationStates.addStateListener { state ->
            if (state is ApplicationState.SettingsParameterReady && state.ready) {
                // Update ApiKey in SettingsProvider once the settings parameters are ready
                apiKey?.let { SettingsProvider.get().setApiKey(it) }
            }
            // Services are notified on the main thread in a fresh MainScope, so the listener
            // returns before any service sees the state.
            MainScope().launch {
                services.forEach { service ->
                    // notify service that some state has changed
                    service.onStateChange(state)
                }
            }
        }
    }

    /**
     * Start BaseService.
     * @param application application object for SDK to put file
     * @param services Mobile Services to be initialized by SDK
     */
    @JvmStatic
    fun start(application: Application, vararg services: MobileService) {
        // The vararg form passes no keys; with the null-ignoring setters, keys from an earlier
        // start survive.
        start(application, arrayOf(*services), null)
    }

    /**
     * Start BaseService
     * @param application application object for SDK to put file
     * @param services: Mobile Service to be initialized by SDK
     * @param apiKey: [apiKey] string for setting the key on the [SettingsProvider] objects that subscribe
     */
    @JvmStatic
    fun start(application: Application, services: Array<MobileService>, apiKey: String?) {
        start(application, services, apiKey, null)
    }

    /**
     * Start BaseService
     * @param application application object for SDK to put file
     * @param services: Mobile Service to be initialized by SDK
     * @param apiKey: [apiKey] string for setting the key on the [SettingsProvider] objects that subscribe
     * @param pubKey: [pubKey] string.
     */
    @JvmStatic
    fun start(application: Application, services: Array<MobileService>, apiKey: String?, pubKey: String?) {
        // Set first, because initializeServices and later initializeService calls depend on
        // application being initialized.
        this.application = application
        // Assigned before the services are initialized, so each service receives this key in init.
        this.apiKey = apiKey
        this.pubKey = pubKey
        // check each service if it will start a new process.
        for (service in services) {
            // One service that may start a new process is enough; the database library is loaded
            // at most once per start call.
            if (service.mayStartNewProcess()) {
                // load the database library only once.
                SDKProcessObserverInitializer.loadDatabaseLibrary(application)
                break
            }
        }
        // Services already started by class are skipped, so calling start twice is harmless for
        // them.
        this.initializeServices(*services)
    }

    /**
     * Duplicate rule: a service whose class is already registered is neither initialized nor
     * added, even if it is a different instance.
     */
    private fun initializeServices(vararg services: MobileService) {
        services.forEach { service ->
            if (!servicesClass.contains(service.javaClass)) { // check if the service is initialized
                // init runs before the service is added, so if it throws, the service is not
                // registered and a retry may initialize it again.
                service.init(application, apiKey)
                this.services.add(service)
                servicesClass.add(service.javaClass)
            }
        }
    }

    /**
     * Query and retrieve service object if it is registered
     * @return reference to the service instance. `null` is returned if it has not been initialized.
     */
    fun <T: MobileService> getService(clazz: KClass<T>): T? {
        // The first registered service that is an instance of clazz wins, so a subclass match can
        // be returned. Null means no match.
        return this.services.find { clazz.isInstance(it) } as T?
    }

    inline fun <reified T: MobileService> getService(): T? = getService(T::class)

    /**
     * Initialize a mobile service that is not initialized by start time.
     */
    fun initializeService(service: MobileService) {
        // Throws IllegalStateException if start has not run, because init needs the application.
        check(this::application.isInitialized) { "SDKInitializer is not initialized" }
        initializeServices(service)
    }

    /**
     * Do factory reset to mobile services and wipe all the data relative to the mobile service
     * @param resetHandler the handler would take service instance and return true to indicate the service reset is done.
     *        Otherwise the service would be reset with default behavior (stop and reset data).
     */
    @Throws(InterruptedException::class)
    fun resetServices(resetHandler: ((MobileService) -> Boolean)? = null){
        // Before start there is nothing to reset, so it returns without waiting.
        if (!this::application.isInitialized) return
        // Blocks the caller until every service reset has completed. The reset coroutine runs off
        // the main thread, so a caller on the main thread does not block it.
        val latch = CountDownLatch(1)
        val coScope = MainScope()
        val exceptionHandler = CoroutineExceptionHandler { _, ex ->
            logger.debug("Error encountered while resetting services: ${ex.message}")
        }
        coScope.launch(Dispatchers.IO + exceptionHandler) {
            // supervisorScope keeps one failing reset from cancelling its siblings; each reset
            // runs in parallel on the IO dispatcher.
            supervisorScope {
                services.forEach { service ->
                    // use supervisorScope to overcome the exception thrown by child coroutine leads to cancellation
                    launch(Dispatchers.IO) {
                        logger.debug("Resetting service: ${service.javaClass.name}")
                        try {
                            if (resetHandler != null) {
                                // A handler returning false means the service was not handled, so
                                // the default reset runs.
                                if (!resetHandler(service)) {
                                    service.reset()
                                }
                            } else {
                                service.reset()
                            }
                        } catch (e: Exception) {
                            logger.warn("failed to reset service ${service::class.simpleName}: ${e.message}")
                        }
                    }
                }
            }
        }.also {
            // Runs whether the job completes normally or fails, so the latch is always released
            // and pending WorkManager work is cancelled.
            it.invokeOnCompletion {
                logger.debug("Services reset done.")
                WorkManager.getInstance(this.application).cancelAllWork()
                latch.countDown()
            }
        }

        latch.await()
    }

    // notifies the services that client policies were retrieved
    // and enables the network policy on them if one is present
    fun notifyClientPoliciesRetrieved(policy: ClientPolicies) {
        // Each service gets the state change first, then the network policy if there is one; with
        // no network policy, only the state is sent.
        services.forEach { service ->
            service.onStateChange(ApplicationState.ClientPolicyRetrieved(policy))
            policy.networkPolicy?.let {
                service.enableNetworkPolicy(it)
            }
        }
    }

    // Support to reset the initializing state on currently registered service.
    fun reset() {
        // Both lists are cleared together so that re-initialization by class works again; the
        // services are not reset or stopped.
        servicesClass.clear()
        services.clear()
    }
}
