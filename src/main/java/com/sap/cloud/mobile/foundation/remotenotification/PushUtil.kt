/*
 * Routes incoming push messages and notification-tap intents to the registered BasePushService.
 * handleNotification sends the message to the callback listener when auto handling is off or no
 * interceptor is set. Otherwise it wraps the message in a PushNotificationEvent, marks it RECEIVED
 * with a time-derived Android notification ID, and either hands it to the background interceptor
 * or displays it. processIntent rebuilds a PushRemoteMessage from intent extras, copies those
 * extras onto the app's launch intent, and records a NotificationJob in an encrypted
 * SecureStoreCache or in the service's in-memory list. It then shows the message in-app or starts
 * the launch activity. Both return early when BasePushService.getBasePushService() yields no
 * service.
 */
package com.sap.cloud.mobile.foundation.remotenotification

import android.content.Context
import android.content.Intent
import com.sap.cloud.mobile.foundation.authentication.AppLifecycleCallbackHandler
import com.sap.cloud.mobile.foundation.cache.SecureStoreCache
import com.sap.cloud.mobile.foundation.common.EncryptionUtil
import java.io.Serializable
import kotlin.jvm.JvmStatic
import org.slf4j.LoggerFactory

object PushUtil {
    private val LOGGER = LoggerFactory.getLogger(PushUtil::class.java)
    /**
     * Shared service reference assigned by processIntent; being lateinit, reading it before
     * processIntent has found a service throws UninitializedPropertyAccessException.
     */
    lateinit var pushService: BasePushService

    @JvmStatic
    public fun handleNotification(notificationData: PushRemoteMessage, ctx: Context?) {
        val pushServiceClient: BasePushService? = BasePushService.getBasePushService()
        // Without a registered service the message is logged and dropped.
        if (pushServiceClient == null) {
            LOGGER.warn("The client did not set PushService")
            return
        }
        val autoMessageHandling: Boolean = pushServiceClient.isEnableAutoMessageHandling
        // With auto handling off, the raw message goes straight to the app's listener; ctx must be
        // non-null here or the !! throws.
        if (!autoMessageHandling) {
            val cl: PushCallbackListener? = pushServiceClient.callbackListener
            if (cl != null) {
                cl.onReceive(ctx!!, notificationData)
            } else {
                LOGGER.warn("The client did not set the callback listener to handle the push message")
            }
            return
        }
        // The background interceptor takes precedence. With neither interceptor set, the listener
        // is called directly, and both it and ctx must be non-null. With only the foreground
        // interceptor, the event displays the message itself.
        val bnInterceptor = pushServiceClient.backgroundNotificationInterceptor
        // no interceptor set
        if (pushServiceClient.foregroundNotificationInterceptor == null && bnInterceptor == null) {
            // send callback
            val cl: PushCallbackListener = pushServiceClient.callbackListener!!
            cl.onReceive(ctx!!, notificationData)
            return
        }
        // Captured so the interceptor can tell whether the message arrived while the app was in
        // the background.
        val fromBackground: Boolean = !AppLifecycleCallbackHandler.getInstance().isInForeground
        val notificationEvent = BasePushService.PushNotificationEvent(pushServiceClient)
        notificationData.notificationStatus = PushRemoteMessage.NotificationStatus.RECEIVED
        notificationEvent.pushRemoteMessage = notificationData
        // Takes current milliseconds modulo Int.MAX_VALUE so the ID fits a non-negative Int, e.g.
        // 4,294,967,296 ms gives 4,294,967,296 - 2 × 2,147,483,647 = 2.
        val notificationId =
                (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        notificationEvent.pushRemoteMessage?.androidNotificationID = notificationId
        notificationEvent.setFromBackground(fromBackground)
        if (bnInterceptor != null) {
            // hand the event to the background interceptor
            bnInterceptor.onBackgroundNotificationMessageReceived(notificationEvent)
        } else { // only foreground interceptor set
            notificationEvent.displayNotification(notificationData)
        }
    }

    @JvmStatic
    public fun processIntent(context: Context, intent: Intent) {

        // Stores the service in the shared field; if none is registered nothing happens, not even
        // launching the app.
        pushService = BasePushService.getBasePushService() ?: return
        // Null when the package has no launcher activity, in which case no extras are copied and
        // no activity is started.
        val notificationLauncherIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val notificationId = intent.getStringExtra("mobileservices.notificationId")
        val alert = intent.getStringExtra("Alert")
        val title = intent.getStringExtra("Title")
        val bundle = intent.getSerializableExtra("push_notification_data")
        val fcRaw = intent.getSerializableExtra("push_notification_condition")
        // as? yields null when the extra is missing or is not a ForegroundPushNotificationReady,
        // and null later counts as a satisfied condition.
        val fc: ForegroundPushNotificationReady? = fcRaw as? ForegroundPushNotificationReady

        // Copies the same extras onto the launch intent so the opened activity receives the
        // notification.
        notificationLauncherIntent?.run {
            putExtra("mobileservices.notificationId", notificationId)
            putExtra("Title", title)
            putExtra("Alert", alert)
            putExtra("push_notification_data", bundle)
            putExtra("push_notification_condition", fc as Serializable?)
        }

        val pushRemoteMessageObject = PushRemoteMessage()
        pushRemoteMessageObject.notificationID = notificationId
        pushRemoteMessageObject.alert = alert
        pushRemoteMessageObject.title = title
        if (bundle != null) {
            // The data extra must be a HashMap; another Serializable type throws
            // ClassCastException here.
            pushRemoteMessageObject.data = bundle as HashMap<String, String>
        }

        // Read once and used both in the stored job and for the display decision below.
        val isInApporg: Boolean = AppLifecycleCallbackHandler.getInstance().isInForeground
        // A job is recorded only when the intent carries a notification ID.
        if (notificationId != null) {
            if (pushService.isPersistedNotification) {
                if (pushService.persistedNotificationJob == null) {
                    // Created on first use and kept on the service so later intents reuse the same
                    // store.
                    pushService.persistedNotificationJob = SecureStoreCache(context, 50, "sap_android_sdk_notification_store")
                }
                var store = pushService.persistedNotificationJob
                if (store != null) {
                    // The store is opened with a derived encryption key before every write, and
                    // the job is keyed by notification ID.
                    store.open(EncryptionUtil.getEncryptionKey("persisted_notification", "PWD".toCharArray()))
                    store.put(notificationId, NotificationJob(isInApporg, pushRemoteMessageObject, fc))
                }
            } else {
                // check for notification with the same ID
                val join = pushService
                val jobs = join.notificationJobs
                val notificationsWithSameId = jobs.filter { it.pushRemoteMessage.notificationID == notificationId }
                // The in-memory list keeps only the first job for a given ID; repeats are ignored.
                if (notificationsWithSameId.isEmpty()) {
                    // if not, store this notification job
                    pushService.notificationJobs.add(NotificationJob(isInApporg, pushRemoteMessageObject, fc))
                }
            }
        }

        // when app is in foreground
        if (isInApporg && pushService.checkPredefinedCondition() &&
                (fc == null || fc.onConditionReady())) {
            // App in foreground, predefined condition met, and the optional condition absent or
            // ready: the message is shown inside the app and the launcher is not started.
            pushService.showExistingNotificationWhenAppForeground(pushRemoteMessageObject)
            return
        }

        // open app when intent launcher is not null
        notificationLauncherIntent?.run {
            // In every other case the app's launcher activity is opened with the copied extras.
            context.startActivity(notificationLauncherIntent)
        }
    }
}
