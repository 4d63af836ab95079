/*
 * Builds the step list for choosing a new passcode from the passcode policy in business data. An
 * enabled policy adds set and confirm steps. It also adds a biometric enable step when the policy
 * allows fingerprint, the app is not in multiple user mode and strong biometrics can authenticate.
 * The post set passcode step is always appended, so a missing or disabled policy yields only that
 * step.
 */
package com.sap.cloud.mobile.flowv2.core

import android.app.Application
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.flowv2.steps.EnableBiometricFragment
import com.sap.cloud.mobile.flowv2.steps.PostSetPasscodeStep
import com.sap.cloud.mobile.flowv2.steps.SetPasscodeFragment
import com.sap.cloud.mobile.flowv2.steps.VerifyPasscodeFragment
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy

/**
 * Set passcode flow.
 *
 * Steps:
 * - Set passcode
 * - Confirm passcode
 * - Enable biometric
 * - Post set passcode
 */
class SetPasscodeFlow(private val application: Application) : Flow(application) {

    override suspend fun onStart(businessData: BusinessDataMap) {
        super.onStart(businessData)
        // Cleared so that a repeated onStart rebuilds the list instead of appending to it.
        steps.clear()
        val passcodeRules = businessData.getBusinessData("key.pass.code.policy")
        passcodeRules?.let { policyObj ->
            val policy = policyObj as PasscodePolicy
            if (policy.enabled) {
                addSingleStep(R.id.stepSetPassCode, SetPasscodeFragment::class)
                addSingleStep(
                    R.id.stepConfirmPassCode,
                    VerifyPasscodeFragment::class
                )
                if (policy.fingerPrintEnabled && !FlowContextRegistry.flowContext.multipleUserMode) {
                    val biometricManager = BiometricManager.from(application)
                    val isStrongBiometricAvailable = (biometricManager.canAuthenticate(BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS)
                    // BIOMETRIC_WEAK also succeeds when a strong biometric is enrolled, so the
                    // weak-only case is strong false and weak true.
                    val isBiometricAvailable = biometricManager.canAuthenticate(BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
                    // Only weak biometrics available: tell the user they are not supported
                    if (!isStrongBiometricAvailable && isBiometricAvailable) {
                        val msg = application.getString(R.string.biometric_weak_biometric_not_supported)
                        val info = FlowInterruptEvent.Info(msg)
                        FlowInterruptEvent.notifyInterruptEvent(businessData, info)
                    }
                    // Weak-only devices get the info message but no biometric step.
                    if (isStrongBiometricAvailable) {
                        addSingleStep(R.id.stepEnableBiometric, EnableBiometricFragment::class)
                    }
                }
            }
        }
        addSingleStep(R.id.stepPostSetPasscode, PostSetPasscodeStep::class)
    }
}
