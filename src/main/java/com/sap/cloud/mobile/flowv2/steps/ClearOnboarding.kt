package com.sap.cloud.mobile.flowv2.steps

import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry

/**
 * Sets the onboarded state of the current user to false, if there is a current user.
 */
suspend fun clearOnboarding() {
    // With no current user there is nothing to reset, so the call returns quietly.
    val user = FlowContextRegistry.flowContext.currentUser ?: return
    FlowContextRegistry.deviceUserManager.setOnBoarded(user, false)
}
