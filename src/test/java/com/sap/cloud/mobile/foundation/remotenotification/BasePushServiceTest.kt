/*
 * Drives a BasePushService subclass against the stub server through token registration and update,
 * topic subscription, message status and unregistration. It also turns a delivered
 * PushRemoteMessage into a system notification. The push calls report through callbacks, so done()
 * and topics() make each one blocking: they collect the callback's result in a thread-safe list
 * and wait until one arrives. MobileServicesApp starts the service and retrieves policies before
 * any push call, and the server's per-device records confirm each step.
 */
package com.sap.cloud.mobile.foundation.remotenotification

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Parcel
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.MobileServicesApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.MobileServicesServer
import java.util.concurrent.CopyOnWriteArrayList

/** S19: an app's push service registers the push token, keeps topics and statuses, shows a message. */
class BasePushServiceTest : FoundationTest() {

    /** As an app writes one: the push provider's token is handed to it when the provider issues one. */
    class AppPushService : BasePushService() {
        /**
         * The only member the subclass supplies.
         */
        override fun pushProvider() = PushProvider.GOOGLE
    }

    private val server = MobileServicesServer("com.example.app")
    private val push = AppPushService()

    @After
    fun stop() = server.stop()

    /**
     * Hands call a listener, waits for its outcome and returns true for success. single() also
     * fails the test if the listener was called more than once.
     */
    private fun done(call: (RemoteNotificationClient.CallbackListener) -> Unit): Boolean {
        val results = CopyOnWriteArrayList<Boolean>()
        call(object : RemoteNotificationClient.CallbackListener {
            override fun onSuccess() {
                results += true
            }

            override fun onError(e: Throwable) {
                results += false
            }
        })
        Device.waitUntil { results.isNotEmpty() }
        return results.single()
    }

    private fun topics(): List<String> {
        val results = CopyOnWriteArrayList<List<String>>()
        push.getAllSubscribedTopics(object : RemoteNotificationClient.CallbackListenerWithResult {
            // Fully qualified because ServiceResult is in another package and is not imported.
            override fun onSuccess(result: com.sap.cloud.mobile.foundation.mobileservices.ServiceResult.SUCCESS<Array<String>>) {
                results += result.data.toList()
            }

            override fun onError(e: Throwable) {
                // An error becomes a one-item list naming it, so the comparison fails with the
                // message instead of waiting forever.
                results += listOf("error: ${e.message}")
            }
        })
        Device.waitUntil { results.isNotEmpty() }
        return results.single()
    }

    @Test
    fun s19_tokenRegistered_topics_status() {
        MobileServicesApp(app, server).start(push).retrievePolicies()
        val device = MobileServicesApp.DEVICE

        // the provider issues a token, later a new one
        val registered = CopyOnWriteArrayList<Boolean>()
        // registerToServer reports through a lambda taking a Boolean rather than through a
        // listener.
        push.registerToServer("token-1") { registered += it }
        Device.waitUntil { registered.isNotEmpty() }
        assertEquals(listOf(true), registered)
        assertEquals("token-1", server.pushToken(device))
        assertTrue(done { push.updateServerRegistration("token-2", it) })
        assertEquals("token-2", server.pushToken(device))

        assertTrue(done { push.subscribeTopic("orders", it) })
        assertTrue(done { push.subscribeTopic("news", it) })
        // Topics come back in the order they were subscribed.
        assertEquals(listOf("orders", "news"), topics())
        assertTrue(done { push.unsubscribeTopic("news", it) })
        assertEquals(setOf("orders"), server.pushTopics(device))

        push.updatePushMessageStatus("n-1", PushRemoteMessage.NotificationStatus.CONSUMED)
        // The status is sent without a callback, so the server is polled until it records the
        // lowercase value.
        Device.waitUntil { server.notificationStatuses()["n-1"] == "consumed" }

        assertTrue(done { push.unregisterFromServer(it) })
        assertTrue(server.pushRegistrations().isEmpty())
    }

    @Test
    fun remoteMessage_shownAsNotification_andDismissed() {
        // Robolectric withholds the notification permission unless it is granted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        MobileServicesApp(app, server).start(push).retrievePolicies()
        // With automatic handling on and an interceptor that shows every message,
        // handleNotification is expected to post exactly one notification.
        push.isEnableAutoMessageHandling = true
        val received = CopyOnWriteArrayList<String>()
        push.setPushCallbackListener(object : PushCallbackListener {
            override fun onReceive(context: Context, message: PushRemoteMessage) {
                received += message.notificationID!!
            }
        })
        push.backgroundNotificationInterceptor = object : BasePushService.BackgroundNotificationInterceptor {
            override fun onBackgroundNotificationMessageReceived(pushNotificationEvent: BasePushService.PushNotificationEvent) {
                pushNotificationEvent.displayNotification(pushNotificationEvent.pushRemoteMessage)
            }
        }

        // the push provider delivers a message, converted as the app's messaging service does
        val message = PushRemoteMessage().apply {
            notificationID = "n-2"
            title = "Order 4711"
            alert = "Your order has shipped"
        }
        PushUtil.handleNotification(message, app)

        // Reads the posted notifications from Robolectric's shadow of the NotificationManager.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, notifications.size)
        val shown = shadowOf(notifications.single())
        assertEquals("Your order has shipped", shown.contentText)

        // the user swipes it away
        notifications.single().deleteIntent.send()
        idleMain()
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    /** A message put in an intent or bundle is read back from its parcel. */
    @Test
    fun remoteMessage_readBackFromParcel() {
        val parcel = Parcel.obtain()
        // Written with flags 0; the parcel is rewound so reading starts at the beginning, and it
        // is recycled after the read.
        parcel.writeParcelable(PushRemoteMessage().apply { notificationID = "n-3"; title = "Order 4712" }, 0)
        parcel.setDataPosition(0)
        // PushRemoteMessage's class loader is passed so the parcel can find the class to rebuild.
        val read = parcel.readParcelable<PushRemoteMessage>(PushRemoteMessage::class.java.classLoader)
        parcel.recycle()
        assertEquals("n-3", read?.notificationID)
        assertEquals("Order 4712", read?.title)
    }
}
