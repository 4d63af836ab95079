/*
 * Turns the process lifecycle's onStart and onStop callbacks into the OnFront and OnBackground
 * events of ApplicationStates. It keeps no state of its own, so each callback fires exactly one
 * event.
 */
package com.sap.cloud.mobile.foundation.core

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent

/**
 * Observes the process lifecycle: the application coming to the front fires [SDKEvent.OnFront],
 * going to the background [SDKEvent.OnBackground].
 */
internal class SDKProcessLifecycleObserver : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        ApplicationStates.fireEvent(SDKEvent.OnFront)
    }

    override fun onStop(owner: LifecycleOwner) {
        ApplicationStates.fireEvent(SDKEvent.OnBackground)
    }
}
