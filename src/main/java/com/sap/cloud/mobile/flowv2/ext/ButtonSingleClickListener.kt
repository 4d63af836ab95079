package com.sap.cloud.mobile.flowv2.ext

import android.os.SystemClock
import android.view.View

/**
 * A click listener wrapper to prevent multiple tap on rapid-succession of the click event for a short time. The default duration is 2000 ms.
 *
 * @param defaultDelay           [Long]  (optional) The time interval to ignore click event after being clicked.
 * @param block                  The block defining the action to be performed when button is clicked.
 */
class ButtonSingleClickListener(private val defaultDelay: Long = DEF_BUTTON_CLICK_DELAY,
                                private val block: (View?) -> Unit) : View.OnClickListener {

    companion object {
        const val DEF_BUTTON_CLICK_DELAY = 2000L
    }

    private var lastClickTimestamp: Long = 0

    /**
     * Click handler that ignores clicks arriving within [defaultDelay] of the last accepted click.
     * @see android.view.View.OnClickListener.onClick
     */
    override fun onClick(v: View?) {
        // SystemClock.elapsedRealtime is monotonic, so wall-clock changes cannot shift the window.
        // With 2000 ms, a tap at 5000 runs and taps up to 7000 inclusive are ignored.
        if (SystemClock.elapsedRealtime() - lastClickTimestamp > defaultDelay) {
            // The timestamp is set before the block runs, so a click triggered from within the
            // block is ignored.
            lastClickTimestamp = SystemClock.elapsedRealtime()
            block.invoke(v)
        }
    }
}
