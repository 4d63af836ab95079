package com.sap.cloud.mobile.foundation.remotenotification

/**
 * Default Notification configurations
 * @property smallIcon   Icon for the status bar and on the top right of expanded notifications.
 * @property largeIcon Icon displayed on the left side of the expanded notification.
 * @property notificationTime Timestamp of the notification, used to show in the expanded notifications that sometimes substitute the alert view.
 * @property isAutoCancel Set it cancel when user launches app from Push Notification.
 * @property badgeIconType The number value of the badge notification, which can be shown when a notification is pending. This can only be shown on devices supporting Notification Dots such as Android 8.0+.
 * @property cancelButtonIcon Icon to be used by the "Do not track me" button to dismiss the remote notification alert from the Notification Center.
 * @property cancelButtonDescription Text to be used to describe the "Do not track me" button to dismiss the remote notification alert from the Notification Center.
 */
data class NotificationConfig(

        val smallIcon: Int,

        val largeIcon: Int,

        val notificationTime: Long,

        val isAutoCancel: Boolean,

        val badgeIconType: Int,

        val cancelButtonIcon: Int,

        val cancelButtonDescription: String

)
