/*
 * Passes each onboarding result, with its request code, result code and intent unchanged, straight
 * to the sign-in fragment's result callback.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.content.Intent

/**
 * Forwards onBoarding step results to [SignInFragment.onFlowActivityResult].
 */
class SwitchToOnBoardingResultForwarder (private val receiver: SignInFragment) : (Short, Int, Intent?) -> Unit {
    override fun invoke(requestCode: Short, resultCode: Int, data: Intent?) {
        receiver.onFlowActivityResult (requestCode, resultCode, data)
    }
}
