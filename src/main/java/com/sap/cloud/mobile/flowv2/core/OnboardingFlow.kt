/*
 * Assembles the ordered step list for onboarding a device user, and cleans up when that run ends
 * or is aborted. onStart empties any earlier step list, clears the current user session on the IO
 * dispatcher and stops the timeout lock. It then appends, in fixed order, optional EULA or
 * forgot-passcode handling, activation, authentication, passcode creation, consent steps and an
 * optional notification notice, putting each stage's custom steps just before it. onTerminate
 * undoes partial onboarding according to the running flow name, and onFinish brings the timeout
 * lock back unlocked. Shared state comes from FlowContextRegistry and SDKInitializer.
 */
package com.sap.cloud.mobile.flowv2.core

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.ext.FlowCustomStep
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.flowv2.steps.CrashReportConsentFragment
import com.sap.cloud.mobile.flowv2.steps.EulaFragment
import com.sap.cloud.mobile.flowv2.steps.NotificationPrivacyNoticeFragment
import com.sap.cloud.mobile.flowv2.steps.UsageConsentFragment
import com.sap.cloud.mobile.flowv2.services.FlowTimeoutLockService
import com.sap.cloud.mobile.foundation.crash.CrashService
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.usage.UsageService
import com.sap.cloud.mobile.foundation.user.UserSessionService
import com.sap.cloud.mobile.privacy.PrivacyNoticePermissionRequestTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

class OnboardingFlow(private val application: Application) : Flow(application) {
    /**
     * Runs on the IO dispatcher. A stored current user who never finished onboarding is reported
     * to the flow state listener through onPasscodeForgot with that user's id. The session's
     * current user is then cleared, so the new run starts with no signed-in user.
     */
    private suspend fun beforeStart() {
        withContext(Dispatchers.IO) {
            val manager = FlowContextRegistry.deviceUserManager
            val currentUser = manager.getCurrentUser()
            if (currentUser != null && !currentUser.onBoarded) {
                FlowContextRegistry.flowContext.flowStateListener?.onPasscodeForgot(currentUser.id)
            }
            val userSessionService = SDKInitializer.getService(
                UserSessionService::class
            )
            userSessionService?.currentUser = null
        }
    }

    override suspend fun onStart(businessData: BusinessDataMap) {
        super.onStart(businessData)
        // Without this clear, a second start of the same flow object would append a duplicate set
        // of steps after the first run's steps.
        steps.clear()
        beforeStart()
        val timeoutLock = SDKInitializer.getService(FlowTimeoutLockService::class)
        // The lock stays stopped while steps run; onTerminate or onFinish starts it again.
        timeoutLock?.stopService()
        val previousFlowName = getRunningFlowName(businessData)
        // A null flow name is passed as an empty string. Each filterIsInstance call below picks
        // one stage's custom steps, so a custom step's position depends only on its stage type.
        val customSteps = FlowContextRegistry.flowContext.flowActionHandler.getFlowCustomizationStep(previousFlowName.orEmpty())
        customSteps
            .filterIsInstance<FlowCustomStep.BeforeEula<*>>()
            .forEach { addSingleStep(it.stepId, it.stepClass) }
        // CREATE_ACCOUNT and ONBOARDING add the EULA step unless their own exclusion option is
        // set. FORGOT_PASSCODE adds no step. Any other name, or null, adds nothing here.
        when (previousFlowName) {
            "CREATE_ACCOUNT" -> if (!FlowContextRegistry.flowContext.flowOptions.excludeEulaWhenCreateAccount()) {
                addSingleStep(R.id.stepEula, EulaFragment::class)
            }
            "ONBOARDING" -> if (!FlowContextRegistry.flowContext.flowOptions.excludeOnBoardingEulaScreen()) {
                addSingleStep(R.id.stepEula, EulaFragment::class)
            }
            "FORGOT_PASSCODE" -> {
                // error throws IllegalStateException, so the forgot-passcode run cannot start
                // without a user id.
                val userId = FlowContextRegistry.flowContext.forgotPasscodeUserId
                    ?: error("User id not provided in FlowContext")
                if (FlowContextRegistry.flowContext.flowOptions.clearPasscodeHistoryWhenForgot) {
                    val manager = FlowContextRegistry.deviceUserManager
                    manager.deleteUserPasscodeHistory(userId)
                }
                logger.debug("User provided for forgot passcode flow.")
            }
        }
        customSteps
            .filterIsInstance<FlowCustomStep.BeforeActivation<*>>()
            .forEach { addSingleStep(it.stepId, it.stepClass) }
        // A missing config reports an interrupt error instead of adding activation, but the later
        // stages are still appended.
        val appConfig = businessData.getBusinessData("key.application.config")
        if (appConfig != null) {
            // This cast throws ClassCastException if the stored value is some other type.
            appConfig as AppConfig
            addNestedFlow(ActivationFlow(application))
        } else {
            val newErrorEvent = FlowInterruptEvent.Error(application.getString(R.string.activation_ds_fail_get_app))
            FlowInterruptEvent.notifyInterruptEvent(businessData, newErrorEvent)
        }
        customSteps
            .filterIsInstance<FlowCustomStep.BeforeAuthentication<*>>()
            .forEach { addSingleStep(it.stepId, it.stepClass) }

        // Add authentication steps
        addNestedFlow(AuthenticationFlow(application))
        customSteps
            .filterIsInstance<FlowCustomStep.BeforePasscodeCreation<*>>()
            .forEach { addSingleStep(it.stepId, it.stepClass) }

        // Add setup passcode flow
        addNestedFlow(SetPasscodeFlow(application))
        customSteps
            .filterIsInstance<FlowCustomStep.BeforeConsent<*>>()
            .forEach { addSingleStep(it.stepId, it.stepClass) }

        // Each consent step is added only when its SDK service is registered.
        val usageService = SDKInitializer.getService(UsageService::class)
        if (usageService != null) {
            addSingleStep(R.id.stepUsageConsent, UsageConsentFragment::class)
        }

        val crashService = SDKInitializer.getService(CrashService::class)
        if (crashService != null) {
            addSingleStep(R.id.stepCrashReportConsent, CrashReportConsentFragment::class)
        }
        customSteps
            .filterIsInstance<FlowCustomStep.BeforeEnd<*>>()
            .forEach { addSingleStep(it.stepId, it.stepClass) }
        if (FlowContextRegistry.flowContext.flowOptions.isNotificationPermissionNeeded) {
            val hasNotificationsPermission = ContextCompat.checkSelfPermission(
                application.applicationContext,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED

            val privacyNoticeTracker = PrivacyNoticePermissionRequestTracker.getPermissionRequestCount(
                application.applicationContext,
                Manifest.permission.POST_NOTIFICATIONS
            )
            val targetSDKTiramisuOrHigher =
                application.applicationContext.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU
            val deviceTiramisuOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

            // The notice is shown only if the permission is not granted, was never requested
            // (count <= 0), and both device and target SDK are at least Tiramisu. For example,
            // device API 34, target 33, not granted and count 0 adds the step; with count 1 it is
            // skipped.
            if (!hasNotificationsPermission && privacyNoticeTracker <= 0
                && deviceTiramisuOrHigher && targetSDKTiramisuOrHigher) {
                addSingleStep(R.id.stepNotificationPrivacy, NotificationPrivacyNoticeFragment::class)
            }
        }
    }

    /**
     * For ONBOARDING, cleanup returns early when there is no current user. Otherwise it removes
     * that user from the device user manager and the app store and resets the user store. For
     * FORGOT_PASSCODE, it marks the user not onboarded and, if the option is set, deletes the
     * passcode history.
     */
    private suspend fun clearUserData(previousFlowName: String) {
        when (previousFlowName) {
            "ONBOARDING" -> {
                logger.debug("Onboarding terminated, clearing user data...")
                val user = FlowContextRegistry.flowContext.currentUser ?: return
                FlowContextRegistry.deviceUserManager.deleteUserById(user.id)
                FlowContextRegistry.appStoreManager.deleteUser(user)
                FlowContextRegistry.userStoreManager.resetStore()
            }
            "FORGOT_PASSCODE" -> {
                val currentUser = FlowContextRegistry.flowContext.currentUser
                if (currentUser != null) {
                    val manager = FlowContextRegistry.deviceUserManager
                    manager.setOnBoarded(currentUser, false)
                }
                val userId = FlowContextRegistry.flowContext.forgotPasscodeUserId
                if (userId != null && FlowContextRegistry.flowContext.flowOptions.clearPasscodeHistoryWhenForgot) {
                    val manager = FlowContextRegistry.deviceUserManager
                    manager.deleteUserPasscodeHistory(userId)
                }
            }
        }
    }

    override suspend fun onTerminate(businessData: BusinessDataMap) {
        val previousFlowName = getRunningFlowName(businessData)
        // With no running flow name, no user data is touched.
        if (previousFlowName != null) {
            clearUserData(previousFlowName)
        }
        // The map is emptied before super.onTerminate, so the superclass receives an empty map.
        businessData.clear()
        val timeoutLock = SDKInitializer.getService(FlowTimeoutLockService::class)
        timeoutLock?.startService()
        super.onTerminate(businessData)
    }

    override suspend fun onFinish(businessData: BusinessDataMap) {
        super.onFinish(businessData)
        val timeoutLock = SDKInitializer.getService(FlowTimeoutLockService::class)
        // If no lock service is registered, the safe call yields null and the elvis branch starts
        // the SDK with a new FlowTimeoutLockService.
        timeoutLock?.startService() ?: SDKInitializer.start(application, *arrayOf<MobileService>(FlowTimeoutLockService()))
        // The service is looked up again so that a newly started instance also gets its lock state
        // set to unlocked.
        val timeoutLockService = SDKInitializer.getService(FlowTimeoutLockService::class)
        timeoutLockService?.updateLockState(false)
    }

    companion object {
        private val logger = LoggerFactory.getLogger(OnboardingFlow::class.java)
    }
}
