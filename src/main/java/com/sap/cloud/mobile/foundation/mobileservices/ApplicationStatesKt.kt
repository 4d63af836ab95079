package com.sap.cloud.mobile.foundation.mobileservices

/**
 * A callback method triggered as certain application state changes.
 */
interface ApplicationStateListener {
    /**
     * Receives the same ApplicationState values that ApplicationStates passes to its lambda
     * listeners.
     */
    fun onStateChange(state: ApplicationState)
}
