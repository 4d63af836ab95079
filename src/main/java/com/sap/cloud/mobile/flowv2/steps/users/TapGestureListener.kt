package com.sap.cloud.mobile.flowv2.steps.users

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Consumes the tap gestures on a user cell.
 */
class TapGestureListener : GestureDetector.SimpleOnGestureListener() {
    /**
     * Returning true claims the double tap so it is handled here and not by later handlers.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        // No special action on double tap, just consume the event
        return true
    }

    /**
     * Consuming a confirmed single tap means the touch is treated as handled by the cell's touch
     * listener.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        // No special action on single tap, just consume the event
        return true
    }
}
