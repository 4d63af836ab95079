/*
 * Finishes the flow after sign-in or restore by preparing the HTTP client, logging out where the
 * flow calls for it, switching the user, loading offline keys and consents, and then downloading
 * the theme and client policies before calling stepDone. onCreateView snapshots the business data
 * into dataBackup, and retrieveClientPolicies later reads the old passcode policy from that
 * snapshot, so the view must be created before the step finishes. In onViewCreated, control either
 * goes straight to doStepDone(true) or runs a chain of coroutines in flowViewModel.viewModelScope
 * that ends in doStepDone(false). Results reach the app as FlowState events through
 * FlowStateListener.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.viewModelScope
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.core.HttpClientHelper
import com.sap.cloud.mobile.flowv2.databinding.FragmentPostRestoreBinding
import com.sap.cloud.mobile.flowv2.ext.ConsentType
import com.sap.cloud.mobile.flowv2.ext.FlowActionHandler.Companion.updatePolicy
import com.sap.cloud.mobile.flowv2.ext.FlowState
import com.sap.cloud.mobile.flowv2.ext.FlowStateListener
import com.sap.cloud.mobile.flowv2.ext.InfoMessageOption
import com.sap.cloud.mobile.flowv2.ext.notifyClientPolicyToServices
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent.Companion.notifyInterruptEvent
import com.sap.cloud.mobile.flowv2.notification.NotificationUtil
import com.sap.cloud.mobile.foundation.crash.CrashService
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.OAuth
import com.sap.cloud.mobile.foundation.settings.ClientPolicyService
import com.sap.cloud.mobile.foundation.settings.SharedDeviceService
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy
import com.sap.cloud.mobile.foundation.settings.policies.SettingsTarget
import com.sap.cloud.mobile.foundation.theme.ThemeDownloadService
import com.sap.cloud.mobile.foundation.usage.UsageService
import com.sap.cloud.mobile.foundation.user.UserService
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * This fragment gets things ready after sign in and before the flow finishes,
 * such as downloading the theme and the client policies.
 */
class PostRestoreFragment : FlowStepFragment() {
    /**
     * Casts the base class's _binding on each access, so reading it before onCreateView has set it
     * throws.
     */
    private val binding get() = _binding as FragmentPostRestoreBinding
    /**
     * Holds the business data as it was when the view was created, before this step updates the
     * passcode policy.
     */
    private lateinit var dataBackup: Map<String, Any>

    companion object {
        internal val logger = LoggerFactory.getLogger(PostRestoreFragment::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The snapshot is taken first so that the pre-update passcode policy can later be compared
        // with the new one.
        dataBackup = flowViewModel.businessData.backup()
        _binding = FragmentPostRestoreBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    /**
     * Logs out the user in multiple user mode.
     */
    private suspend fun logoutUserIfNecessary(): Unit = withContext(Dispatchers.IO) {
        // In single-user mode nobody is logged out.
        if (!FlowContextRegistry.flowContext.multipleUserMode) {
            return@withContext
        }
        // With a client ID, the IDP session is cleared as well
        if (clientId != null) {
            // When runningFlowName is null nothing happens here, while the branch without a client
            // ID logs out for any flow.
            runningFlowName?.let { flowName ->
                // Only the RESTORE and TIMEOUT_UNLOCK flows log out the current user
                if (flowName in listOf("RESTORE", "TIMEOUT_UNLOCK")) {
                    // Logging out needs the network; without it the user gets a warning dialog and
                    // stays signed in.
                    if (!ApplicationStates.isNetworkAvailable()) {
                        notifyInterruptEvent(flowViewModel.businessData,
                            FlowInterruptEvent.Info(
                                getString(R.string.logout_without_network_conn_error),
                                InfoMessageOption.DIALOG,
                                title = getString(R.string.dialog_warn_title)
                            )
                        )
                        return@withContext
                    }
                    logger.debug("Clearing IDP session and signing out...")
                    // sign out, clear IDP session and remove all users.
                    UserService().logoutUser(clientId = clientId, keepTokenValid = true)
                } else {
                    logger.debug("skipping logout for flow: $flowName")
                }
            }
        } else {
            // sign out without clearing IDP session
            UserService().logoutUser(keepTokenValid = true)
        }
    }

    /**
     * Returns true for the VERIFY_PASSCODE flow or when the widget-config start flag is exactly
     * true; a missing flag counts as false.
     */
    private fun skipNotifyFlowStateListener() =
        runningFlowName == "VERIFY_PASSCODE" ||
                flowViewModel.businessData.getBusinessData<Boolean>("key.flow.start.with.widget.config") == true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val scope = flowViewModel.viewModelScope
        // The callback publishes the client once it is built; if no AppConfig is stored, no client
        // is prepared here.
        if (!ApplicationStates.httpClientReady) {
            (flowViewModel.businessData.getBusinessData<AppConfig>("key.application.config"))?.let {
                HttpClientHelper.prepareHttpClient(requireActivity().application, it) { httpClient ->
                    FlowStateListener.onFlowStateChanged(FlowState.OkHttpClientReady(httpClient))
                }
            }
        }

        // The skip path does no logout, user switch, offline key or consent work, and
        // doStepDone(true) also leaves out the client policies.
        if (skipNotifyFlowStateListener()) {
            logger.debug("Skipping notifying the state listener...")
            doStepDone(true)
        } else {
            // Finishing the steps that the SDK doesn't know about.
            scope.launch {
                // Runs in the view model's scope and hops to the main thread inside
                // updateProgress.
                updateProgress(getString(R.string.post_sign_in_desc))
                logoutUserIfNecessary()
            }.invokeOnCompletion {

                // invokeOnCompletion fires once the first job ends, so the user switch and consent
                // work always start after the logout attempt.
                scope.launch(CoroutineExceptionHandler { _, throwable ->
                    logger.error("Error after sign in: ${throwable.message}")
                }) {
                    // Await all concurrent jobs (user switch / offline key retrieval / consents) to complete before performing the step.
                    supervisorScope {
                        // The user switch and the offline key lookup run one after the other,
                        // alongside the consent job; in supervisorScope a failure in one child
                        // does not cancel the other and goes to the handler above.
                        launch {
                            userSwitch()
                            // retrieves offline encrypting key
                            retrievesOfflineKey()
                        }
                        launch {
                            logger.debug("consent status.")
                            retrievesConsents()
                        }
                    }
                }.invokeOnCompletion {
                    // Also fires when the job fails or is cancelled, so the step still finishes
                    // after an error.
                    doStepDone(false)
                }
            }
        }
    }

    @VisibleForTesting
    fun doStepDone(skipNotifyFlowState: Boolean) {
        // The application context is captured now because requireContext throws once the fragment
        // is detached, which can happen before the coroutine resumes.
        val appCtx = requireContext().applicationContext
        flowViewModel.viewModelScope.launch {
            // The secure store upgrade runs before the theme and policy calls on every path into
            // this method.
            checkIfSecureStoreUpgrade()
            // Without an appConfig the theme download is skipped.
            appConfig?.let {
                // Download and update app theme in RESTORE workflow.
                if (runningFlowName == "RESTORE") {
                    SDKInitializer.getService<ThemeDownloadService>()?.let { service ->
                        val isOAuthType = it.primaryAuthenticationConfig is OAuth
                        // The OAuth flag comes from whether the primary authentication config is
                        // an OAuth instance; a failed download is only logged.
                        val result = service.downloadTheme(it.serviceUrl, it.appID, isOAuthType)
                        when (result) {
                            is ServiceResult.FAILURE -> logger.warn("Theme download error: ${result.message}")
                            is ServiceResult.SUCCESS -> logger.debug("Theme download succeed.")
                        }
                    }
                }
            }

            // Client policies are not retrieved when notifying the state listener is skipped
            if (!skipNotifyFlowState) {
                // retrieveClientPolicies returns early when there is no network.
                retrieveClientPolicies(appCtx)
            }
            // Marks the step done only after all the suspended work above has finished.
            stepDone(R.id.stepPostRestore, true)
        }
    }

    private suspend fun checkIfSecureStoreUpgrade(): Unit = withContext(Dispatchers.IO) {
        // The flag must be exactly true to skip; null or false still attempts the upgrade.
        if (flowViewModel.businessData.getBusinessData<Boolean>("key.secure.store.name.upgrade") == true) {
            return@withContext // already upgraded
        }
        // upgradeIfNecessary does the upgrade when needed.
        FlowContextRegistry.flowContext.currentUser?.let {
            val storeManager = FlowContextRegistry.userStoreManager
            // Passes no code, and the upgrade happens only when there is a current user.
            val isUpgraded = storeManager.upgradeIfNecessary(user = it, code = null)
            logger.debug("Secure store manager ${if (isUpgraded) "" else "not"} upgraded.")
        }
    }

    private suspend fun updateProgress(text: String) = withContext(Dispatchers.Main) {
        // The progress view is updated on the main thread because views may not be touched from
        // other threads.
        binding.restoreSimpleProgresScreen.updateProgressDescription(text)
    }

    private suspend fun retrieveClientPolicies(context: Context): Unit = withContext(Dispatchers.IO) {
        logger.debug("Retrieving client policies...")
        // When offline, nothing is retrieved and no policy event is sent.
        if (!ApplicationStates.isNetworkAvailable()) {
            return@withContext
        }

        // Null when the snapshot has no policy under this key.
        val oldPolicy: PasscodePolicy? = dataBackup["key.pass.code.policy"] as PasscodePolicy?
        val target = if (FlowContextRegistry.flowContext.multipleUserMode) {
            // Multiple-user mode reads the user's policies, otherwise the device's.
            SettingsTarget.USER
        } else {
            SettingsTarget.DEVICE
        }
        val result = ClientPolicyService().retrieveClientPolicies(target = target)
        when (result) {
            is ServiceResult.SUCCESS -> result.data?.let {
                logger.debug("Client policy retrieved from server.")
                val policy = it.passcodePolicy
                // The updated policy from updatePolicy and the old one from the snapshot are
                // passed together to decide on a passcode expiry notification.
                if (policy != null) {
                    val newPolicy = FlowContextRegistry.flowContext.flowActionHandler.updatePolicy(policy)
                    NotificationUtil.notifyPassCodeExpire(context, dataBackup, newPolicy, oldPolicy)
                }
                // Notify the services and the state listener.
                notifyClientPolicyToServices(it)
                // The state listener gets the full policy even when it has no passcode part.
                FlowStateListener.onFlowStateChanged(FlowState.ClientPolicyRetrieved(it))
            }

            is ServiceResult.FAILURE -> logger.error("Failed to retrieve the client policy: ${result.message}")
        }
    }


    /**
     * Retrieve the consents (Crash and Usage) from the db.
     * And the consent status will be initialized in subsequent services
     * such as [UsageService], [CrashService]
     */
    @VisibleForTesting
    suspend fun retrievesConsents(): Boolean = withContext(Dispatchers.IO) {
        logger.debug("retrieving user consent form db...")
        val consentList = mutableListOf<Pair<ConsentType, Boolean>>()
        FlowContextRegistry.userStoreManager.let {
            // usage
            val usageConsentStatus = it.getData<Boolean>("key.consent.usage") ?: false
            consentList.add(ConsentType.USAGE to usageConsentStatus)

            // usage service consent
            SDKInitializer.getService<UsageService>()?.apply {
                // The consent flag is set before the broker is started or stopped.
                userConsented = usageConsentStatus
                if (usageConsentStatus) {
                    // A running broker is stopped first so that the store name can be changed.
                    if (isUsageServiceStarted()) {
                        // stop before set store name
                        stopUsageBroker()
                    }
                    val storeName = flowViewModel.businessData.getBusinessData<String>("key.usage.store.name")
                    // Without a store name the error is logged but the broker is still started.
                    if (storeName != null) {
                        // UUID.fromString throws IllegalArgumentException if the stored name is
                        // not a valid UUID.
                        setStoreName(UUID.fromString(storeName))
                    } else {
                        logger.error("Usage store name not ready.")
                    }
                    startUsageBroker()
                } else {
                    // no consent, stop if started
                    if (isUsageServiceStarted()) {
                        stopUsageBroker()
                    }
                }
            }

            // crash report
            val crashConsentStatus = it.getData<Boolean>("key.consent.crash") ?: false
            consentList.add(ConsentType.CRASH_REPORT to crashConsentStatus)
            SDKInitializer.getService<CrashService>()?.apply {
                consented = crashConsentStatus
            }

            // Sends two entries, USAGE first and CRASH_REPORT second, as a copy of the list.
            FlowStateListener.onFlowStateChanged(FlowState.ConsentStatus(consentList.toList()))
        }
    }

    @VisibleForTesting
    suspend fun retrievesOfflineKey(): Any? = withContext(Dispatchers.IO) {
        logger.debug("retrieving offline key from db...")
        // Retrieving offline encrypting key
        if (!FlowContextRegistry.flowContext.multipleUserMode) {
            // In single-user mode the event carries no key.
            return@withContext FlowStateListener.onFlowStateChanged(FlowState.OfflineEncryptionKeyReady())
        }

        // In multiple-user mode an event is sent only when SharedDeviceService is registered and a
        // key is stored; otherwise nothing is emitted.
        SDKInitializer.getService<SharedDeviceService>()?.also {
            FlowContextRegistry.userStoreManager.getData<String>("key.offline.init.key")?.let { key ->
                FlowStateListener.onFlowStateChanged(FlowState.OfflineEncryptionKeyReady(key))
            }
        }
    }

    @VisibleForTesting
    suspend fun userSwitch() {
        // With no current user, no switch happens and no event is sent; otherwise the user is made
        // current as onboarded and the callback reports both the old and the new user.
        FlowContextRegistry.flowContext.currentUser?.let { user ->
            FlowContextRegistry.deviceUserManager.makeCurrent(user = user, onBoarded = true) { oldUser, newUser ->
                FlowStateListener.onFlowStateChanged(FlowState.UserSwitched(oldUser, newUser))
            }
        }
    }
}
