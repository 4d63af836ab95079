package com.sap.cloud.mobile.flowv2.core

import android.app.Application
import com.sap.cloud.mobile.flowv2.services.FlowTimeoutLockService
import com.sap.cloud.mobile.foundation.common.EncryptionState
import com.sap.cloud.mobile.foundation.ext.AppExtensionService
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.usage.UsageService
import com.sap.cloud.mobile.foundation.user.UserStoreManager
import org.slf4j.LoggerFactory
import java.util.UUID

/**
 * Base abstract class for flows executed after the onboarding flow.
 */
abstract class AfterOnboardingFlow(private val application: Application)
    : Flow(application) {

    companion object {
        private val logger = LoggerFactory.getLogger(AfterOnboardingFlow::class.java)
    }
    private var backupUserStoreManager: UserStoreManager? = null

    /**
     * Runs before any step is shown, preparing the user store and business data that the steps
     * read.
     */
    override suspend fun onStart(businessData: BusinessDataMap) {
        super.onStart(businessData)

        // To keep state in previous flow, this step must before few steps that changed state.
        backupUserStoreManager()

        // after onboading, stop lock service immediately
        SDKInitializer.getService(FlowTimeoutLockService::class)?.stopService()

        // OAuth web options and PKCE are applied before any authentication step can run.
        val extensionService = SDKInitializer.getService(AppExtensionService::class)
        extensionService?.webOptionForAuth = FlowContextRegistry.flowContext.flowOptions.oAuthAuthenticationOption
        extensionService?.enablePKCEForOAuth = FlowContextRegistry.flowContext.flowOptions.enablePKCE
        val appStoreManager = FlowContextRegistry.appStoreManager

        val appConfig = appStoreManager.getAppConfig()

        if (appConfig != null ) {
            // Stored as non-persistent business data so that later steps can read the app config.
            businessData.saveBusinessData("key.application.config", appConfig, false)
        }
        // Saving required business data
        FlowContextRegistry.flowContext.currentUser?.let {

            // The store was swapped for a fresh manager just above, so it must be initialised for
            // the current user before it is opened.
            FlowContextRegistry.userStoreManager.initStore(it)

            // If user store is initialized successfully, open this store.
            if (listOf(EncryptionState.INIT, EncryptionState.NO_PASSCODE).contains(FlowContextRegistry.userStoreManager.getStoreState())) {
                // Opened only in these two states; other states are left for later steps to
                // handle.
                FlowContextRegistry.userStoreManager.openStore()
            }

            FlowContextRegistry.appStoreManager.findUser(it)?.let { domainUser ->
                businessData.saveBusinessData("key.pass.code.policy", domainUser.policy, false)
                businessData.saveBusinessData("key.pass.code.retry.left", domainUser.passCodeRetryLeft, false)
                // -1 means no passcode set time is recorded, so no timestamp is saved.
                if(domainUser.passCodeSetTime != -1L) {
                    businessData.saveBusinessData("key.pass.code.timestamp", domainUser.passCodeSetTime, false)
                }
            }
        }
    }

    /**
     * Starts the timeout lock service, or registers it if it is not available yet,
     * and sets the usage store name before finishing the flow.
     *
     * @param businessData used for saving data during the flow.
     */
    public override suspend fun onFinish(businessData: BusinessDataMap) {
        // If the lock service is not registered yet, starting the SDK with a new instance both
        // registers and starts it.
        SDKInitializer.getService(FlowTimeoutLockService::class)?.apply {
            startService()
        } ?: SDKInitializer.start(
            application,
            *arrayOf(
                FlowTimeoutLockService(),
            )
        )
        // Leaves the app unlocked on finish, because the user has just passed the flow.
        SDKInitializer.getService(FlowTimeoutLockService::class)?.updateLockState(false)
        SDKInitializer.getService(UsageService::class)?.let {
            businessData.getBusinessData("key.usage.store.name")?.let { usageStoreName ->
                it.setStoreName(UUID.fromString(usageStoreName.toString()))
            }
        }
        super.onFinish(businessData)
    }

    override suspend fun onTerminate(businessData: BusinessDataMap) {
        // Clears the flow's data first, then puts back the original user store, and finally
        // resumes the lock that was stopped in onStart.
        businessData.clear()
        restoreUserStoreManager()
        SDKInitializer.getService(FlowTimeoutLockService::class)?.startService()
        super.onTerminate(businessData)
    }

    /**
     * Keeps the current user store manager as a backup and replaces it with a new one.
     * The backup is restored when the flow is terminated.
     */
    private fun backupUserStoreManager() {
        // Backs up only once per instance, so a second onStart cannot overwrite the original with
        // the replacement.
        if (backupUserStoreManager == null && FlowContextRegistry.initialized) {
            logger.debug("backup user store manager.")
            backupUserStoreManager = FlowContextRegistry.userStoreManager
            FlowContextRegistry.userStoreManager = UserStoreManager(application)
        }
    }

    private fun restoreUserStoreManager() {
        // Restores nothing when no backup was taken; the backup reference is kept, so later
        // backups are skipped.
        backupUserStoreManager?.let {
            logger.debug("restore user store manager.")
            FlowContextRegistry.userStoreManager = it
        }
    }
}
