package com.sap.cloud.mobile.flowv2.steps

import android.os.SystemClock

/**
 * The click time is stored in elapsed-realtime milliseconds, which do not shift when the wall
 * clock changes.
 */
fun SignInFragment.onForgetPasscodeClick() {
    // Remember when the button was pressed, then start the forgot passcode flow.
    forgetPasscodeLastClick = SystemClock.elapsedRealtime()
    autoStartForgotPasscodeFlow()
}
