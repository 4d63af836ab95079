package com.sap.cloud.mobile.flowv2.steps

import android.content.Intent

import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.foundation.user.DeviceUser

import kotlinx.coroutines.CoroutineScope

class FlowActivityResultHandler (private val data: Intent?, private val fragment: SignInFragment) : suspend (CoroutineScope)->Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // data that was passed by sign-in screen was the known user one
        if (data != null) {
            // A recognized user passed back in the result takes precedence over the current user.
            val userInfo = data.getStringExtra("key.recognized.user.to.sign.in")
            if (userInfo != null) {
                val existingUser = DeviceUser.createDeviceUserFromJsonString(userInfo)
                fragment.switchAccountData(existingUser)
                // Both paths pass true only when no user is currently signed in.
                fragment.switchToUserView(FlowContextRegistry.getFlowContext().currentUser == null)
                return
            }
        }

        // reload the data of the currently logged in user, if any
        FlowContextRegistry.getFlowContext().currentUser?.let {
            fragment.switchAccountData(it)
        }

        // Reached when data is null or has no recognized user string.
        fragment.switchToUserView(FlowContextRegistry.getFlowContext().currentUser == null)
    }
}
