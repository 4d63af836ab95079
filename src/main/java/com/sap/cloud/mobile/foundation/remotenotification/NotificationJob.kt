package com.sap.cloud.mobile.foundation.remotenotification

import java.io.Serializable

/**
 * Workload associated with incoming Push message. Could be delayed or reprocessed
 */
data class NotificationJob(

        val isForeground: Boolean,

        val pushRemoteMessage: PushRemoteMessage,

        val foregroundPushNotificationReady: ForegroundPushNotificationReady? = null

) : Serializable
