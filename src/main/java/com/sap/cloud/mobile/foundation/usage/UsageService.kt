package com.sap.cloud.mobile.foundation.usage

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.work.Constraints
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.sap.cloud.mobile.foundation.R
import com.sap.cloud.mobile.foundation.common.EncryptionUtil
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.mobileservices.toServiceErrorCode
import com.sap.cloud.mobile.foundation.settings.policies.UsagePolicy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import java.util.Locale
import java.util.UUID

/**
 * Provides the capability for tracking and reporting application usage statistics.
 *
 * @param autoSession   Flag to indicate whether or not the session should be started
 * automatically when the usage broker is started.
 * @param autoUpload    Set this flag to false if you do not want the application
 * to do an automatic upload of the recorded usage analysis statistics
 * when a session is closed
 * @param recordCount   The number of usage analysis records that need to be stored before
 * this triggers an automatic upload the next time a session is closed.
 * @param uploadAfterDays   The number of days to wait before next document upload
 * @param storeName Optional name of the usage store
 */
@Suppress("DEPRECATION")
class UsageService
@JvmOverloads
constructor(
    private var autoSession: Boolean = true,
    private var autoUpload: Boolean = true,
    private var recordCount: Int = 1000,
    private var uploadAfterDays: Int = 0,
    private var storeName: UUID? = null
) : MobileService() {

    var userConsented: Boolean = false

    // default to enabled
    private var usageEnabled: Boolean = true

    /**
     * Initialize method is called to configure this service.
     *
     * @param application The application to which this service is being added.
     * @param apiKey This is not used by the UsageService.
     */
    override fun init(application: Application, apiKey: String?) {
        this.application = application
        // The upload interval from the constructor applies until a usage policy replaces it.
        UsageBroker.setDaysToWaitBetweenUpload(uploadAfterDays)
    }

    /**
     * Called to notify that a client policy was received, or that the application has come to the foreground or background.
     *
     * @param state the state change that occurred causing this callback to be invoked.
     */
    override fun onStateChange(state: ApplicationState) {
        // All state changes, including policy updates, are ignored unless autoSession is on and
        // the broker is started. A policy that arrives before start is not applied here.
        if (autoSession && isUsageServiceStarted()) {
            when (state) {
                is ApplicationState.OnFrontChange -> {
                    // on background
                    if (!state.onFront) {
                        logger.debug("Application brought to background")
                        // Moving to the background ends the session. Usage events that come later
                        // reopen one.
                        recordSessionEnd(application)
                    }
                }
                is ApplicationState.ClientPolicyRetrieved -> state.policy.usagePolicy?.let {
                    updateUsagePolicy(it)
                }
                else -> super.onStateChange(state)
            }
        }
    }

    /**
     * Resets usage service by removing the current store of records.
     */
    override fun reset() {
        // The broker must be configured so deleteStore can find the store. It is configured with
        // the named store when one is set.
        if (!isUsageServiceStarted()) {
            storeName?.let {
                UsageBroker.configure(application.applicationContext, it)
            } ?: run {
                UsageBroker.configure(application.applicationContext)
            }
        }
        UsageBroker.deleteStore(application)
    }

    /**
     * Update usage broker from a usage policy.
     */
    fun updateUsagePolicy(policy: UsagePolicy?) {
        policy?.let { usagePolicy ->
            uploadAfterDays = usagePolicy.uploadDataAfterDays
            usageEnabled = usagePolicy.dataCollectionEnabled

            // Disabling collection always stops the broker. Enabling it restarts the broker only
            // if the user has consented.
            if (!usageEnabled) {
                stopUsageBroker()
            } else if (userConsented) {
                startUsageBroker()
            }

            // Let usage broker know of changes to the period of days between upload
            UsageBroker.setDaysToWaitBetweenUpload(uploadAfterDays)
        }
    }

    /**
     * Optionally name the store file.
     *
     * @param storeName StoreName
     * @return UsageService
     */
    fun setStoreName(storeName: UUID): UsageService {
        this.storeName = storeName
        return this
    }

    fun setAutoSession(autoSession: Boolean): UsageService {
        this.autoSession = autoSession
        return this
    }

    fun setAutoUpload(autoUpload: Boolean): UsageService {
        this.autoUpload = autoUpload
        return this
    }

    fun setUploadThresholdKB(sizeOfKB: Int): UsageService {
        // The threshold is stored as a record count, not a size: 1 KB is treated as 10 records, so
        // setUploadThresholdKB(100) sets recordCount to 1000, the same as the default.
        this.recordCount = sizeOfKB * 10
        return this
    }

    /**
     * Start usage broker.
     *
     * @throws IllegalStateException If UsageService is attempted to be started before SettingsParameters is ready.
     */
    fun startUsageBroker() {
        when {
            !ApplicationStates.settingsParametersReady -> {
                throw IllegalStateException("Settings parameter not ready yet")
            }

            // When collection is disabled or consent is missing, the call does nothing and does
            // not fail.
            usageEnabled && userConsented -> {
                // This returns early if already started, so configure and session start are not
                // repeated.
                if (UsageBroker.isStarted()) return

                try {
                    UsageBroker.start(
                        application,
                        application.applicationContext,
                        SettingsProvider.get().applicationVersion!!
                    )
                    storeName?.let { name ->
                        UsageBroker.configure(
                            application.applicationContext,
                            name
                        )
                    } ?: run {
                        UsageBroker.configure(application.applicationContext)
                    }

                    // If caller has requested automatic session log it.
                    if (autoSession) {
                        // A session still open from an earlier run is closed first. Otherwise
                        // recordSessionStart would return early and no fresh session would be
                        // recorded.
                        if (hasOpenSession()) {
                            // Close a session that was left open before starting a new one
                            recordSessionEnd(application)
                        }
                        // recordSessionStart does nothing if a session is already open, so calling
                        // it here cannot nest sessions.
                        recordSessionStart(application)
                    }

                    // Load last upload date.
                    UsageBroker.loadLastUpload(application)
                } catch (ex: Exception) {
                    throw IllegalStateException("$ex")
                }
            }
        }
    }

    /**
     *
     * Stops usage broker.
     *
     * @param reset delete data.
     *
     */
    @JvmOverloads
    fun stopUsageBroker(reset: Boolean = false) {
        logger.debug("Stop usage broker.")
        // Nothing is recorded or deleted when the broker is not started, even if reset is true.
        if (!isUsageServiceStarted()) return
        // Record session end if session was automatic and has an open session
        if (autoSession) {
            if (hasOpenSession()) { recordSessionEnd(application) }
        }
        // With reset, the store is deleted; this branch does not call UsageBroker.stop().
        if (reset) reset() else UsageBroker.stop()
    }

    /**
     * Is usage started yet.
     *
     * @return Flag indicating whether the usage broker is started
     */
    fun isUsageServiceStarted(): Boolean {
        return UsageBroker.isStarted()
    }

    /**
     * Log a view displayed event for a screen, dialog, or activityIndicator, such as an app being closed automatically due to inactivity.
     *
     * @param viewId       id of the view
     * @param elementId    id of the control user interacted with
     * @param action       name of user interaction, e.g. tap, pinch
     * @param interactionValue AppUsageRecord value field interaction value, e.g. number, text
     *
     */
    @JvmOverloads
    fun eventBehaviorViewDisplayed(viewId: String, elementId: String? = null, action: String? = null, interactionValue: String? = null) {
        if (isUsageServiceStarted()) {
            // Start a session if none is open.
            if (!hasOpenSession()) {
                recordSessionStart(application)
            }
            AppUsage.eventBehaviorViewDisplayed(viewId, elementId, action, interactionValue)
        }
    }

    /**
     * Record a view user interaction event, such as when a user taps, pinches, swipes.
     *
     * @param viewId       id of the view
     * @param elementId    id of the control user interacted with
     * @param action       name of user interaction, e.g. tap, pinch
     * @param interactionValue AppUsageRecord value field interaction value, e.g. number, text
     *
     */
    @JvmOverloads
    fun eventBehaviorUserInteraction(viewId: String, elementId: String? = null, action: String? = null, interactionValue: String? = null) {
        if (isUsageServiceStarted()) {
            // Start a session if none is open.
            if (!hasOpenSession()) {
                recordSessionStart(application)
            }
            AppUsage.eventBehaviorUserInteraction(viewId, elementId, action, interactionValue)
        }
    }

    /**
     * This method produces an API event when caller does not need to measure duration.
     * Callers who wish to measure duration should call EventStart and EventEnd to calculate duration for them.
     *
     * @param info    AppUsageInfo of the event, such as id of the view, id of the control user interacted with, which user interaction occurred
     * @param type    Mandatory field, categorization of the event, if nil or 0 length string a default value is used
     * @param key     Mandatory field, specific instance of the type being reported, e.g. RestTest, SQLTest. If nil or 0 length string a default value is used
     * @param duration Optional elapsed time in nanoseconds of the event. If nil, no duration is computed.
     *
     */
    @JvmOverloads
    fun event(info: AppUsageInfo, type: String? = null, key: String? = null, duration: Long? = null) {
        if (isUsageServiceStarted()) {
            // Start a session if none is open.
            if (!hasOpenSession()) {
                recordSessionStart(application)
            }
            AppUsage.event(type, key, duration, info)
        }
    }

    /**
     * This method starts timing an API event only when caller wishes to measure duration, and needs to indicate when the duration clock start.
     *
     * @param info AppUsageInfo of the event, such as id of the view, id of the control user interacted with, which user interaction occurred
     * @param type Mandatory field, categorization of the event, if nil or 0 length string a default value is used
     * @param key  Mandatory field, specific instance of the type being reported, e.g. RestTest, SQLTest. If nil or 0 length string a default value is used
     */
    @JvmOverloads
    fun eventStart(info: AppUsageInfo, type: String? = null, key: String? = null) {
        if (isUsageServiceStarted()) {
            // Start a session if none is open.
            if (!hasOpenSession()) {
                recordSessionStart(application)
            }
            AppUsage.eventStart(type, key, info)
        }
    }

    /**
     * This method ends timing an API event only when caller wishes to measure duration in conjunction with an earlier call to EventStart, and needs to indicate when the duration clock stops.
     *
     * @param info AppUsageInfo of the event, such as id of the view, id of the control user interacted with, which user interaction occurred
     * @param type Mandatory field, categorization of the event, if nil or 0 length string a default value is used
     * @param key  Mandatory field, specific instance of the type being reported, e.g. RestTest, SQLTest.
     *
     * If no session is open, a new session is started and a plain event is recorded instead.
     */
    @JvmOverloads
    fun eventEnd(info: AppUsageInfo, type: String? = null, key: String? = null) {
        if (isUsageServiceStarted()) {
            // Start a session if none is open.
            if (!hasOpenSession()) {
                recordSessionStart(application)
                // With no open session there is no matching eventStart, so a plain event without
                // duration is recorded in place of eventEnd.
                event(info, type, key)
            } else {
                AppUsage.eventEnd(type, key, info)
            }
        }
    }

    /**
     * Record start of user's session.
     *
     * @param context context to access device information
     */
    fun recordSessionStart(context: Context) {
        if (isUsageServiceStarted()) {
            if (hasOpenSession()) {
                return
            }
            // Record session start
            val screenInfo = DeviceInfoUtil.getScreenInfo(context.applicationContext)
            // The order matters: the session starts, then the start and lifecycle events are
            // logged, and last the SessionEnd timer begins. recordSessionEnd ends that timer so
            // the session duration is computed.
            AppUsage.sessionStart()
            AppUsage.event(null, "SessionStart", null, AppUsageInfo())
            // Coerce screen info to string
            val osInfo = String.format("(%sh) x (%sw) pixels", screenInfo.y, screenInfo.x)
            AppUsage.event(null, "OSLifecycle", 1, AppUsageInfo().screen(osInfo).value("EnterApplication"))
            logDeviceInfoEvents(context)
            // Start session so that can compute duration
            AppUsage.eventStart(null, "SessionEnd", AppUsageInfo())
        }
    }

    /**
     * Record end of user's session.
     *
     * @param context context to access device information
     */
    fun recordSessionEnd(context: Context) {
        if (isUsageServiceStarted()) {
            if (!hasOpenSession()) {
                return
            }
            // Record device info before ending the session
            logDeviceInfoEvents(context)
            // End session and compute its duration
            val screenInfo = DeviceInfoUtil.getScreenInfo(context.applicationContext)
            val osInfo = String.format("(%sh) x (%sw) pixels", screenInfo.y, screenInfo.x)
            AppUsage.event(null, "OSLifecycle", null, AppUsageInfo().screen(osInfo).value("EnterBackground"))
            // This closes the timer started by eventStart "SessionEnd" in recordSessionStart,
            // which gives the session duration.
            AppUsage.eventEnd(null, "SessionEnd", AppUsageInfo())
            AppUsage.sessionEnd()
            // Upload usage once enough records are stored
            val count = AppUsage.getStore().recordCount
            // Upload is tried only when autoUpload is on and the store holds at least recordCount
            // records, and it also needs authentication. With the default of 1000, the 1000th
            // record reached at a session end triggers it, subject to the day interval.
            if (autoUpload && count >= recordCount) {
                // upload silently only if authenticated
                if (ApplicationStates.authenticated) {
                    // Not forced, so the day interval still applies. It runs silently and has no
                    // owner or listener, so the result is not observed here.
                    internalUpload(forceUpload = false, silent = true)
                }
            }
        }
    }

    /**
     * Do various device info each session.
     *
     * @param context context to access device information
     */
    fun logDeviceInfoEvents(context: Context) {
        if (isUsageServiceStarted()) {
            // Start a session if none is open.
            if (!hasOpenSession()) {
                // hasOpenSession is true here when called from recordSessionStart, because
                // sessionStart and its events are already recorded, so this does not recurse.
                recordSessionStart(context)
            }
            // Device record
            val screenInfo = DeviceInfoUtil.getScreenInfo(context.applicationContext)
            val networkingInfo = DeviceInfoUtil.getNetworkingInfo(context.applicationContext)
            val memoryInfo = DeviceInfoUtil.getMemoryInfo(context.applicationContext)
            // Networking info
            val connectionInfo = AppUsageInfo()
                .screen(networkingInfo.isConnected.toString())
                .view(networkingInfo.isWifiConnected.toString())
                .element(networkingInfo.isCellConnected.toString())
                .value("networking")

            // Carrier and radio type are added only for a cellular connection, and the carrier
            // only when it is non-empty.
            if (networkingInfo.isCellConnected) {
                if (networkingInfo.carrierName?.isNotEmpty() == true) {
                    connectionInfo.action(networkingInfo.carrierName)
                }
                connectionInfo.behavior(networkingInfo.radioType)
            }

            AppUsage.event(
                null,
                "DeviceInfo",
                null,
                AppUsageInfo()
                    .screen(screenInfo.y.toString())
                    .view(screenInfo.x.toString())
                    .element("Android")
                    .action(Locale.getDefault().toString())
                    .behavior(screenInfo.orientation)
                    .value("device")
            )

            AppUsage.event(
                null,
                "DeviceInfo",
                null,
                AppUsageInfo()
                    .screen(memoryInfo.ramTotalBytes.toString())
                    .view(memoryInfo.storageTotalBytes.toString())
                    .element(memoryInfo.storageUsedBytes.toString())
                    .value("memory")
            )

            AppUsage.event(
                null,
                "DeviceInfo",
                null,
                connectionInfo
            )
        }
    }

    /**
     * Directly delete usage store with given name.
     *
     * @param storeName Name of the store to be deleted.
     */
    suspend fun deleteStoreByName(storeName: String) {
        // Deleting the store does file work, so it runs on the IO dispatcher. It uses the same key
        // alias as the usage broker store so the store opens.
        withContext(Dispatchers.IO) {
            SettingsProvider.get().let { settings ->
                AppUsageStore(application, storeName, settings, EncryptionUtil.getEncryptionKey("com.sap.foundation.usagebroker")).reset()
            }
        }
    }

    /**
     * Uploads the recorded usage data.
     *
     * @Deprecated since 4.0
     * Replaced with 'uploadUsage'
     */
    @Deprecated("Deprecated since 4.0", ReplaceWith("Replaced with 'uploadUsage'"))
    @JvmOverloads
    fun uploadUsageData(owner: LifecycleOwner? = null, listener: ServiceListener<Boolean>? = null) {
        uploadUsage(false, owner, listener)
    }

    /**
     * Uploads the recorded usage data.
     *
     * @param forceUpload Flag to force upload despite policy delay interval requirement.
     * @param owner LifecycleOwner for observer, if null the upload result is not observed.
     * @param listener This callback notifies upload result.
     * @param progressReporter a function which will report the usage data upload process
     */
    @JvmOverloads
    fun uploadUsage(
        forceUpload: Boolean = true,
        owner: LifecycleOwner? = null,
        listener: ServiceListener<Boolean>? = null,
        progressReporter: ((Int) -> Unit)? = null
    ) {
        internalUpload(forceUpload, owner, false, listener, progressReporter)
    }

    /**
     * On demand method to upload recorded app usage data.
     *
     * @param forceUpload Flag to force upload despite policy delay interval requirement.
     * @param owner of the LifecycleOwner, if null no lifecycle awareness is afforded
     * @param silent prevents notification when set to true
     * @param listener This callback notifies upload result.
     * @param progressReporter a function which will report the usage data upload process, only used when an owner is set
     */
    private fun internalUpload(
        forceUpload: Boolean = true,
        owner: LifecycleOwner? = null,
        silent: Boolean = false,
        listener: ServiceListener<Boolean>? = null,
        progressReporter: ((Int) -> Unit)? = null
    ) {
        // Only a non-forced upload is held back by the day interval. The listener then gets
        // USAGE_SERVICE_UPLOAD_TOO_FREQUENT and no work is enqueued.
        if (!forceUpload && !UsageBroker.isUploadNeededDueToDate(uploadAfterDays)) {
            listener?.onServiceDone(
                ServiceResult.FAILURE(
                    application.getString(R.string.usage_upload_too_frequent, uploadAfterDays),
                    ServiceErrorCode.USAGE_SERVICE_UPLOAD_TOO_FREQUENT))
            return
        }

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(getNetworkType("analytics")).build()

        val uploadRequest = OneTimeWorkRequestBuilder<UsageUploadWorker>()
            .addTag("usage.upload.worker.tag")
            .setConstraints(constraints)
            .setInputData(workDataOf("usage.upload.worker.is.silent" to silent))
            .build()

        // Submit the new work request.
        with(WorkManager.getInstance(application)) {
            // Any earlier queued or running upload with the same tag is cancelled before the new
            // one is enqueued, so at most one upload request is live. An observer of the cancelled
            // request sees CANCELLED and reports it as a failure.
            cancelAllWorkByTag("usage.upload.worker.tag")
            enqueue(uploadRequest)
            // report the progress if needed
            if (owner != null) {
                getWorkInfoByIdLiveData(uploadRequest.id).observe(owner, Observer {
                    it ?: return@Observer
                    when (it.state) {
                        WorkInfo.State.SUCCEEDED -> {
                            listener?.onServiceDone(ServiceResult.SUCCESS(true))
                        }
                        WorkInfo.State.CANCELLED, WorkInfo.State.FAILED -> {
                            val workInfoError = it.outputData.getString("usage.upload.worker.error")
                                ?: String.format(
                                    application.getString(
                                        R.string.usage_upload_failed_message,
                                        application.getString(R.string.sdk_unknown_error)
                                    )
                                )

                            // -1 is used when the worker gave no error code, and
                            // toServiceErrorCode maps it.
                            val workErrorCode = it.outputData.getInt("usage.upload.worker.error.code", -1)

                            listener?.onServiceDone(ServiceResult.FAILURE(workInfoError!!, workErrorCode.toServiceErrorCode()))
                        }
                        else -> {
                            // RUNNING, ENQUEUED and other non-final states report progress,
                            // defaulting to 0. Progress is only delivered when an owner is given.
                            val progress = it.progress.getInt("progress.usage.upload", 0)
                            progressReporter?.invoke(progress)
                        }
                    }
                })
            }
        }
    }

    /**
     * Called at start and end of session to see if active session exists.
     */
    private fun hasOpenSession(): Boolean {
        check(isUsageServiceStarted()) { "Usage broker not started yet." }
        // An open session is detected only when exactly one SESSION_START/SESSION_END record is in
        // the previous session; zero or two such records both read as no open session. Throws
        // IllegalStateException if the broker is not started, so every caller checks
        // isUsageServiceStarted() first.
        return (AppUsage.getStore() as AppUsageStore).retrievePreviousSession()
            .toList()
            .filter {
                logger.debug("Usage record event: " + it.event.name)
                it.event == AppUsageRecord.Event.SESSION_END || it.event == AppUsageRecord.Event.SESSION_START
            }.apply {
                logger.debug("Usage session started?: " + (size == 1))
            }
            .size == 1
    }

    companion object {

        private val logger = LoggerFactory.getLogger(UsageService::class.java)
    }
}
