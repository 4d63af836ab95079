/*
 * Checks the entered passcode against the user store. On success it stores flags and the passcode
 * as business data, announces the unlock, resets retries to the policy limit, may upgrade the
 * secure store, then finishes the sign-in step; on failure it clears the input and hands over to
 * mismatch handling.
 */
package com.sap.cloud.mobile.flowv2.steps

import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.ext.FlowState
import com.sap.cloud.mobile.flowv2.ext.FlowStateListener
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy

suspend fun SignInFragment.verifySignIn(code: CharArray, pass: String, policy: PasscodePolicy) {
    val isVerified = FlowContextRegistry.userStoreManager.verifyPasscode(code)
    if (isVerified) {
        signInScreen.clearError()
        // A missing stored flag counts as false, so no forced change is requested.
        val isForceChange = FlowContextRegistry.userStoreManager.getData("key.force.change.passcode.with.new.policy") ?: false
        flowViewModel.businessData.saveBusinessData("key.force.change.passcode.with.new.policy",
                                                    isForceChange)
        flowViewModel.businessData.saveBusinessData("key.temp.pass.code", pass)
        FlowStateListener.onFlowStateChanged(FlowState.UnlockWithPasscode(pass.toCharArray()))
        // The !! throws if no user is current, before retries are reset.
        val user = FlowContextRegistry.flowContext.currentUser!!
        // Successful verification restores the full retry allowance from the policy.
        FlowContextRegistry.appStoreManager.saveRetryLeft(user, policy.retryLimit)
        flowViewModel.businessData.saveBusinessData("key.update.biometric.after.sign.in",
                                                    signInScreen.getForceUpdateBiometric())
        FlowContextRegistry.flowContext.currentUser?.let { currentUser ->
            val upgrade = FlowContextRegistry.userStoreManager.upgradeIfNecessary(currentUser, pass.toCharArray())
            SignInFragment.logger.debug("Secure store manager " + (if (!upgrade) "not" else "") + " upgraded for " + currentUser.name)
            flowViewModel.businessData.saveBusinessData("key.secure.store.name.upgrade", true, false)
        }
        stepDone(R.id.stepSignIn, Pair("VERIFIED_WORKING_CODE", pass))
    } else {
       signInScreen.clearPasscode()
       handlePassCodeMismatch()
    }
}
