package com.sap.cloud.mobile.flowv2.core

import android.app.Application
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.steps.SignInFragment
import com.sap.cloud.mobile.foundation.common.EncryptionState
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy

/**
 * The flow for the change passcode scenario, based on [AfterOnboardingFlow].
 *
 * To set up a [ChangePasscodeFlow] for processing,
 * Initialize a [ChangePasscodeFlow].
 *
 * Use addSingleStep(id, next, args) to add a step to the flow.
 *
 * @see AfterOnboardingFlow
 */
class ChangePasscodeFlow(private val application: Application) : AfterOnboardingFlow(application) {

  override suspend fun onStart(businessData: BusinessDataMap) {
    // Called first so the base flow's setup happens before the steps below are added.
    super.onStart(businessData)
    val passcodePolicy = businessData.getBusinessData("key.pass.code.policy") as? PasscodePolicy
    val isUserStoreOpen = FlowContextRegistry.userStoreManager.getStoreState()
    val requireEnterPwd = listOf(EncryptionState.PASSCODE_ONLY,
      EncryptionState.PASSCODE_BIOMETRIC).contains(isUserStoreOpen)
    if (requireEnterPwd) // jump into sign in step if the user store is protected by a passcode
      addSingleStep(R.id.stepSignIn, SignInFragment::class)
    else {
      if (passcodePolicy != null) {
        // mark the passcode policy as belonging to an existing registration
        businessData.saveBusinessData("key.pass.code.policy", passcodePolicy.copy(existingRegistration = true), false)
        // Sign in is required when the current user is not onboarded yet
        FlowContextRegistry.flowContext.currentUser?.let { el ->
          if (!el.onBoarded)
            addSingleStep(R.id.stepSignIn, SignInFragment::class)
        }
      } else {// No passcode policy available, use local default Passcode settings
        businessData.saveBusinessData("key.pass.code.policy",
          PasscodePolicy(
            localizingDigitsToLatin = FlowContextRegistry.flowContext.flowActionHandler.isLocalizingPasscodeDigitsToLatin()),
          false)
      }
    }
    // The passcode flow is added last in every branch, after any sign-in step.
    addNestedFlow(SetPasscodeFlow(application))
  }
}
