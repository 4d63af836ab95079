/*
 * Handles the result of onboarding that was started to switch accounts. If the result is not OK,
 * it restores the backed-up flow context and business data, and the sign-in screen stays. If the
 * result is OK, it signals a reset through the activity's flow start callback, or else through the
 * backup's state listener. It then re-locks the app and closes the activity as cancelled.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.app.Activity
import android.content.Intent

import com.sap.cloud.mobile.flowv2.core.FlowActivity
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.services.FlowTimeoutLockService
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer

/**
 * class that invokes switch account phase
 */
class SwitchAccountResultHandler(private val fragment: SignInFragment) : (Short, Int, Intent?) -> Unit {

    override fun invoke(requestCode: Short, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            // onBoarding was not completed, restore the previous flow state
            val flowContext = fragment.flowContextBackup?.copy()
                ?: throw IllegalStateException("Failed to restore flow context when coming back from onBoarding.")
            FlowContextRegistry.setFlowContext(flowContext)
            fragment.businessDataBackup?.let { backup ->
                backup.keys.forEach {
                    // Each backed-up key is written back with notify set to false.
                    fragment.flowViewModel.businessData.saveBusinessData(
                        key = it,
                        value = backup[it],
                        notify = false
                    )
                }
            }
            return
        }

        val flowActivity = fragment.requireActivity() as FlowActivity
        val resetIntent = Intent()
        resetIntent.putExtra("key.from.reset.flow", true)
        // The listener hears "RESET" only when no flow start callback accepts the reset intent.
        if (!flowActivity.tryInvokeFlowStartCallback(0, resetIntent)) {
            fragment.flowContextBackup?.flowStateListener?.onFlowFinished("RESET")
        }
        // Re-locking if switch account was invoked from Active App Lock screen
        SDKInitializer.getService(FlowTimeoutLockService::class)?.updateLockState(true)
        // The activity closes as cancelled even after onboarding succeeded.
        fragment.requireActivity().setResult(Activity.RESULT_CANCELED)
        fragment.requireActivity().finish()
    }
}
