/*
 * Decides after a passcode policy check whether the user must be told to change the passcode, and
 * posts or clears a high-priority notification. notifyPassCodeExpire picks a PolicyValidateStatus
 * from three ordered checks and saves an enabled new policy for the current user in the
 * background. It then either cancels the notification or posts one whose tap opens
 * NotificationActivity. createChannel must have registered the channel on Android 8 and later for
 * the notification to be shown.
 */
package com.sap.cloud.mobile.flowv2.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.foundation.common.EncryptionState
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.slf4j.Logger
import org.slf4j.LoggerFactory

object NotificationUtil {
    private val logger: Logger = LoggerFactory.getLogger(NotificationUtil::class.java)

    /**
     * The same id is used by notify and cancel, so a new push replaces the previous notification
     * and removeNotification clears it.
     */
    private const val PASS_CODE_EXPIRE_NOTIFICATION_ID = 20200403
    private const val SAP_FLOW_CHANNEL_ID = "com.sap.cloud.mobile.android.flows2.channel"

    /**
     * Push the notification to change passcode if any of the following conditions are met
     * 1.No policy in previous check, but the current policy is enabled;
     * 2.Passcode not satisfy the policy anymore
     * 3.Passcode will expire in 3 hours according to the old policy.
     *
     * Otherwise any existing notification is removed and no notification is pushed.
     *
     * @return true if the notification was pushed
     */
    fun notifyPassCodeExpire(
        context: Context,
        businessDataMap: Map<String, Any>,
        newPolicy: PasscodePolicy,
        oldPolicy: PasscodePolicy? = null
    ): Boolean {
        // The first matching branch wins. With no old policy and an enabled new one, the first
        // branch is taken even if the passcode already satisfies the policy. Only the expiry
        // warning sets forceChangeNextTime to false.
        val validateStatus: PolicyValidateStatus = if (oldPolicy == null && newPolicy.enabled) {
            // No policy in previous check, but has policy now, passcode may need to change
            PolicyValidateStatus(
                false,
                context.getString(R.string.passcode_change_notif_description)
            )
        } else if (!validatePasscodeWithNewPolicy(businessDataMap, newPolicy)) {
            // Has policy now and passcode doesn't satisfy it, it needs to change now.
            PolicyValidateStatus(
                false,
                context.getString(R.string.passcode_change_notif_description)
            )
        } else if (passcodeGoingToExpire(businessDataMap, oldPolicy)) {
            PolicyValidateStatus(
                false,
                context.getString(R.string.passcode_expire_in_hours_notif),
                false
            )
        } else {
            PolicyValidateStatus(true)
        }

        logger.debug("Updating the passcode policy for the current user.")
        val flowContext = FlowContextRegistry.flowContext
        val currentUser = flowContext.currentUser
        if (currentUser != null) {
            // This coroutine is not awaited, so the method returns before the policy is saved. A
            // disabled new policy is never saved. The copy's first property becomes false only
            // when an old policy existed and was disabled.
            CoroutineScope(Dispatchers.IO).launch {
                if (newPolicy.enabled) {
                    FlowContextRegistry.appStoreManager.saveUserPasscodePolicy(
                        user = currentUser,
                        policy = newPolicy.copy(
                            oldPolicy == null || oldPolicy.enabled
                        )
                    )
                }
            }
        }

        if (validateStatus.valid) {
            logger.debug("passcode satisfies the new policy, no need to change.")
            removeNotification(context)
        } else {
            if (validateStatus.forceChangeNextTime) {
                // Runs for the first two cases only, so an expiry warning alone never stores the
                // force-change flag.
                CoroutineScope(Dispatchers.IO).launch {
                    FlowContextRegistry.userStoreManager.saveData("key.force.change.passcode.with.new.policy", true)
                }
            }
            val intent = Intent(context, NotificationActivity::class.java)
            intent.putExtra("key.client.app.theme", FlowContextRegistry.flowContext.flowOptions.applicationTheme)
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // theme extra on each push. From Android 12 a mutability flag is required, so
            // FLAG_MUTABLE is added there.
            val passcodeIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
            )

            val passcodeNotification =
                NotificationCompat.Builder(context, SAP_FLOW_CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_dialog_alert)
                    .setContentTitle(context.getString(R.string.passcode_change_notif_title))
                    .setContentText(validateStatus.message).setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH).setContentIntent(passcodeIntent)
                    .setAutoCancel(true)
                    .build()
            NotificationManagerCompat.from(context)
                .notify(PASS_CODE_EXPIRE_NOTIFICATION_ID, passcodeNotification)
            return true
        }
        return false
    }

    fun removeNotification(context: Context) {
        NotificationManagerCompat.from(context).cancel(PASS_CODE_EXPIRE_NOTIFICATION_ID)
    }

    /**
     * With a temporary passcode in the map, the result is the policy's own validation of it; the
     * inner returns leave the whole method. A non-String value there throws ClassCastException.
     * Without one, the result is false when the user store is in INIT or NO_PASSCODE state. A
     * disabled policy always passes.
     */
    private fun validatePasscodeWithNewPolicy(businessDataMap: Map<String, Any>, newPolicy: PasscodePolicy): Boolean {
        return if (newPolicy.enabled) {
            businessDataMap["key.temp.pass.code"]?.let {
                return newPolicy.validatePasscode((it as String).toCharArray())
            } ?: return !listOf(EncryptionState.INIT, EncryptionState.NO_PASSCODE)
                .contains(FlowContextRegistry.userStoreManager.getStoreState())
        } else {
            true
        }
    }

    /**
     * Returns false without an old policy, or when that policy is disabled or has no positive
     * expiry period.
     */
    private fun passcodeGoingToExpire(businessDataMap: Map<String, Any>, oldPolicy: PasscodePolicy?): Boolean {
        oldPolicy?.let {
            val setTime = businessDataMap["key.pass.code.timestamp"] as Long?
            logger.debug("Passcode set time: $setTime")
            if (it.enabled && it.expireInDays > 0) {
                // Days are converted to milliseconds, with the Long literal keeping the product in
                // Long. For example, 30 days gives 2,592,000,000.
                val expireTime = it.expireInDays * 24 * 3600 * 1000L
                val currentTime = System.currentTimeMillis()
                // A missing timestamp counts as 0, so the remaining time comes out far below zero
                // and no warning is raised. For example, with 30 days and a passcode set 30 days
                // minus 2 hours ago, the remaining time is 7,200,000 ms. That falls within
                // 1..10,800,000 (3 hours), so the method returns true. An already expired
                // passcode, with 0 or less remaining, returns false.
                val remainTime = (setTime ?: 0L) + expireTime - currentTime
                // Notify when the passcode expires within the next 3 hours
                if (remainTime in 1L..10800000L) {
                    return true
                }
            }
            return false
        }
        return false
    }

    /**
     * Needs API 26 because NotificationChannel does not exist below it. The channel id must match
     * SAP_FLOW_CHANNEL_ID, which notifyPassCodeExpire posts to.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    internal fun createChannel(context: Context) {
        val name = context.getString(R.string.flow_channel_name)
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(SAP_FLOW_CHANNEL_ID, name, importance).apply {
            description = context.getString(R.string.flow_channel_description)
            enableVibration(true)
        }
        // Register the channel with the system. You can't change the importance or other notification behaviors after this.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)
    }
}
