/*
 * Handles the delete intent fired when a user dismisses a notification: it drops the matching
 * pending job, from the persisted store or the in-memory job list, and then cancels the shown
 * notification by its Android ID.
 */
package com.sap.cloud.mobile.foundation.remotenotification

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.slf4j.LoggerFactory

/**
 * Delete intent triggered from NotificationManager when user dismisses the notification from notification manager UI.
 *
 */
class NotificationDismissedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // The Android notification ID to cancel; the string below is the push message's own ID,
        // used to find its job.
        val pushNotificationId = intent?.extras?.getInt("push_notification_id")
        val notificationID = intent?.extras?.getString("mobileservices.notificationId")

        BasePushService.getBasePushService()?.apply {
            if (notificationID != null) {
                if (isPersistedNotification) {
                    initPersistedNotification()
                    // Removal runs only when the persisted store is open and holds that ID.
                    persistedNotificationJob?.takeIf { it.isOpen }?.apply {
                        if (get(notificationID) != null) remove(notificationID)
                    }
                } else {
                    // Matches compare case-sensitively and are gathered first, so removal does not
                    // alter the list while it is being filtered.
                    val notificationJob = notificationJobs.filter { it.pushRemoteMessage.notificationID.equals(notificationID, false) }
                    notificationJob.map {
                        notificationJobs.remove(it)
                    }
                }
            }
        }

        if (notificationID != null) {
            val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(pushNotificationId!!)
            LOGGER.debug("NotificationDismissedReceiver cancel notification ID : $notificationID")
        }

    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(NotificationDismissedReceiver::class.java)
    }
}
