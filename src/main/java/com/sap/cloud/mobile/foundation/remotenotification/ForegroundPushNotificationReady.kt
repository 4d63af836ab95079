package com.sap.cloud.mobile.foundation.remotenotification

import java.io.Serializable

/**
 * Single Interface to implement if the client wants to observe on app foreground changes.
 *
 * When implementing this it is advised that the initialization logic should happen inside onConditionReady method
 * And no time consuming operation should be performed inside onConditionReady
 */
interface ForegroundPushNotificationReady : Serializable {
    /**
     * This will be invoked when client decided that the local app is ready to be interacted with
     */
    fun onConditionReady(): Boolean
}
