/*
 * Pairs the notification channel settings with the notification display settings.
 */
package com.sap.cloud.mobile.foundation.remotenotification

data class PushServiceConfig(val notificationChannel: NotificationChannelConfig, val notificationConfig: NotificationConfig)
