/*
 * Chooses the screens for restoring a previously onboarded session and stores them in the
 * inherited step list that getNextStep walks. onStart reads the passcode policy from business data
 * and takes one of three paths. With no policy, it adds sign-in and a nested SetPasscodeFlow. With
 * an enabled policy, it adds an optional biometric unlock and a nested ChangePasscodeFlow. With a
 * disabled policy, it opens the current user's store, if there is one. Every path ends with post
 * restore. getNextStep calls onStart on the start status and reads the expiry flag that onStart
 * writes to decide when steps can be skipped.
 */
package com.sap.cloud.mobile.flowv2.core

import android.app.Application
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.ext.FlowState
import com.sap.cloud.mobile.flowv2.ext.FlowStateListener
import com.sap.cloud.mobile.flowv2.model.FlowConstants
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.flowv2.steps.EnableBiometricFragment
import com.sap.cloud.mobile.flowv2.steps.PostRestoreFragment
import com.sap.cloud.mobile.flowv2.steps.SignInFragment
import com.sap.cloud.mobile.flowv2.steps.UnlockWithBiometricFragment
import com.sap.cloud.mobile.foundation.common.EncryptionState
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy
import kotlin.Pair
import kotlin.reflect.KClass

/**
 * Restore flow.
 *
 * Steps:
 * - Unlock with biometric and change passcode, when the passcode policy is enabled
 * - SignIn and set passcode, in multiple user mode without a passcode policy
 * - Post restore
 */
class RestoreFlow(private val application: Application) : AfterOnboardingFlow(application) {
    companion object {
        /**
         * Business-data key that onStart sets to true only when the stored passcode timestamp is
         * past the policy's expiry.
         */
        const val KEY_PASS_CODE_EXPIRED = "key.pass.code.expired"
        /**
         * Business-data key; only a value equal to true lets getNextStep jump past the biometric
         * unlock step.
         */
        const val KEY_USE_FINGERPRINT = "UNLOCK_WITH_FINGERPRINT"
    }

    override suspend fun onStart(businessData: BusinessDataMap) {
        super.onStart(businessData)
        // Cleared so that a repeated call rebuilds the list instead of appending duplicate steps.
        steps.clear()
        // Reset first so that getNextStep's non-null Boolean cast finds a value on every path,
        // including the no-policy one.
        businessData.saveBusinessData(KEY_PASS_CODE_EXPIRED, false)

        val passcodeObj = businessData.getBusinessData("key.pass.code.policy")
        if (passcodeObj == null) {
            // Without a passcode policy, restoring is only possible in multiple user mode
            if (FlowContextRegistry.appStoreManager.getMultipleUserMode() != true) {
                throw IllegalStateException("No passcode policy!")
            }
            // getNextStep may jump from sign-in straight to biometric enable or post restore,
            // bypassing this nested flow.
            addSingleStep(R.id.stepSignIn, SignInFragment::class)
            addNestedFlow(SetPasscodeFlow(application))
            addSingleStep(R.id.stepPostRestore, PostRestoreFragment::class)
            return
        }
        val policy = passcodeObj as PasscodePolicy
        if (policy.enabled) {
            if (shouldAddFingerprintStep(policy)) {
                // Biometric is available
                addSingleStep(R.id.stepUnlockWithBiometric, UnlockWithBiometricFragment::class)
            }
            // Both branches nest ChangePasscodeFlow; only an expired passcode also sets the flag
            // and sends an info message.
            if (shouldChangePasscode(policy, businessData)) {
                businessData.saveBusinessData(KEY_PASS_CODE_EXPIRED, true)
                addNestedFlow(ChangePasscodeFlow(application))
                val msg = application.getString(R.string.info_passcode_expired)
                FlowInterruptEvent.notifyInterruptEvent(
                    businessData,
                    FlowInterruptEvent.Info(msg)
                )
            } else {
                addNestedFlow(ChangePasscodeFlow(application))
            }
        } else {
            // Passcode disabled: open the current user's store directly
            val user = FlowContextRegistry.flowContext.currentUser
            if (user != null) {
                val storeManager = FlowContextRegistry.userStoreManager
                storeManager.initStore(user)
                storeManager.openStore()
            }
        }
        addSingleStep(R.id.stepPostRestore, PostRestoreFragment::class)
    }

    override suspend fun getNextStep(currentStepId: Int, businessData: BusinessDataMap): Pair<Int, KClass<*>?>? {
        // -100 is the initial step id
        if (currentStepId == FlowConstants.FLOW_STATUS_START) {
            // The non-null cast throws if the config is missing or of another type.
            val config = businessData.getBusinessData("key.application.config") as AppConfig
            // notify the application with the FlowState.AppConfigCompleted event.
            FlowStateListener.onFlowStateChanged(FlowState.AppConfigCompleted(config))
            onStart(businessData)
        }
        val isPasscodeExpired = businessData.getBusinessData(KEY_PASS_CODE_EXPIRED) as Boolean
        val isForceChangePasscodeWithNewPolicy = businessData.getBusinessData("key.force.change.passcode.with.new.policy") as? Boolean
            ?: false
        if (currentStepId == R.id.stepUnlockWithBiometric) {
            // A null or false value falls through to the default call at the end.
            if (businessData.getBusinessData(KEY_USE_FINGERPRINT) == true) {
                if (!isPasscodeExpired && !isForceChangePasscodeWithNewPolicy) {
                    return Pair(R.id.stepPostRestore, PostRestoreFragment::class)
                }
                return super.getNextStep(currentStepId, businessData)
            }
        } else if (currentStepId == R.id.stepSignIn) {
            // Sign-in is only added on the no-policy path, where the expiry flag stays false, so
            // here only the forced-change flag defers to the inherited step order.
            if (!isPasscodeExpired && !isForceChangePasscodeWithNewPolicy) {
                // An absent value counts as false and gives post restore; true inserts the
                // biometric enable step, which onStart never adds.
                val alwaysEnableBiometric = businessData.getBusinessData("key.update.biometric.after.sign.in") as Boolean? ?: false
                return if (alwaysEnableBiometric) {
                    Pair(R.id.stepEnableBiometric, EnableBiometricFragment::class)
                } else {
                    Pair(R.id.stepPostRestore, PostRestoreFragment::class)
                }
            } else {
                return super.getNextStep(currentStepId, businessData)
            }
        } else if (currentStepId == R.id.stepEnableBiometric) {
            // Post restore is the fallback when the inherited logic returns null.
            return super.getNextStep(currentStepId, businessData)
                ?: return Pair(R.id.stepPostRestore, PostRestoreFragment::class)
        }
        return super.getNextStep(currentStepId, businessData)
    }

    /**
     * Outside multiple user mode, returns true only when the policy allows fingerprint, the store
     * is encrypted with passcode plus biometric, and strong biometrics can authenticate.
     */
    private fun shouldAddFingerprintStep(policy: PasscodePolicy): Boolean {
        // No biometric unlock in multiple user mode
        if (FlowContextRegistry.flowContext.multipleUserMode) {
            return false
        }
        val biometricManager = BiometricManager.from(application)
        val shouldAddFingerPrintFromUserSetting = policy.fingerPrintEnabled
        val isFingerPrintSwitchOnInCurrentStoreState = FlowContextRegistry.userStoreManager.getStoreState() == EncryptionState.PASSCODE_BIOMETRIC
        val isBiometricAvailable = biometricManager.canAuthenticate(BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
        return shouldAddFingerPrintFromUserSetting && isFingerPrintSwitchOnInCurrentStoreState && isBiometricAvailable
    }

    /**
     * A missing timestamp or an expiry of zero or fewer days gives false. Example: expireInDays 90
     * gives 7,776,000,000 ms, so a timestamp 91 days old returns true, while one exactly 90 days
     * old returns false because the comparison is strict.
     */
    private fun shouldChangePasscode(policy: PasscodePolicy, businessData: BusinessDataMap): Boolean {
        val passcodeTime = businessData.getBusinessData("key.pass.code.timestamp")
        passcodeTime?.let {
            val oldTime = passcodeTime as Long
            val expireInMS = policy.expireInDays * 24 * 3600 * 1000L
            if (expireInMS > 0) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - oldTime > expireInMS) {
                    return  true
                }
            }
        }
        return false
   }
}
