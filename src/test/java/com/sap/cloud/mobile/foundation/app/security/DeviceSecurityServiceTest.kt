/*
 * Tests what the security policy does on the device. Each test puts a securityPolicy JSON on the
 * local server, starts services through MobileServicesApp and retrieves the policies. The first
 * test checks the root-status report the server receives and the clipboard contents as the process
 * moves between foreground and background. The second checks that opening URLs and printing are
 * stopped with a toast. That second test patches ActivityThread and ServiceManager state by
 * reflection and restores it in finally, so later tests in the same process see the host's own
 * state.
 */
package com.sap.cloud.mobile.foundation.app.security

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.os.Parcel
import android.print.IPrintManager
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.MobileServicesApp
import com.sap.cloud.mobile.foundation.testing.ProcessLifecycle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast
import stubs.server.MobileServicesServer
import java.lang.reflect.Proxy

/**
 * S26: the security policy's parts: the device's root status reported to the server, the clipboard kept
 * from other apps, opening URLs and printing blocked.
 */
class DeviceSecurityServiceTest : FoundationTest() {

    /**
     * One server per test instance, stopped after each test.
     */
    private val server = MobileServicesServer("com.example.app")

    @After
    fun stopServer() = server.stop()

    private fun policy(security: String) {
        server.putPolicy(MobileServicesServer.GLOBAL, "securityPolicy", security)
    }

    @Test
    fun s26_securityPolicy_reportsRootStatus_andProtectsClipboard() {
        policy("""{"jailbrokenDevices":"report","clipboard":"blocked"}""")
        // The process lifecycle is started before the services, so the clipboard service can
        // follow the app moving to the front and back.
        val process = ProcessLifecycle.start()
        val security = DeviceSecurityService()
        val clipboardService = ClipboardProtectionService()
        MobileServicesApp(app, server).start(security, clipboardService).retrievePolicies()

        Device.waitUntil { server.deviceSecurityReports().isNotEmpty() }
        // The expected report pairs the device with the root status the service itself computes,
        // so the test holds whether the host looks rooted or not.
        assertEquals(mapOf(MobileServicesApp.DEVICE to security.isDeviceRooted()), server.deviceSecurityReports())

        // the user copies a secret in the app and leaves it: other apps do not get it
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The app is brought to the front and its main looper idled before the copy, so the secret
        // is copied while the app is in front.
        process.toFront()
        idleMain()
        clipboard.setPrimaryClip(ClipData.newPlainText("", "secret"))
        process.toBack()
        // Once the app leaves, the clip no longer holds the secret, so other apps cannot read it.
        Device.waitUntil { clipboard.primaryClip?.getItemAt(0)?.text != "secret" }

        // another app copies its text; back in the app the secret is there, and the other app's text when leaving again
        clipboard.setPrimaryClip(ClipData.newPlainText("", "from another app"))
        process.toFront()
        // Coming back restores the app's secret, and leaving again restores what the other app
        // copied, so each side only sees its own text.
        Device.waitUntil { clipboard.primaryClip?.getItemAt(0)?.text == "secret" }
        process.toBack()
        Device.waitUntil { clipboard.primaryClip?.getItemAt(0)?.text == "from another app" }
    }

    /**
     * The device's part the host leaves out: Android sets the process's current ActivityThread at start,
     * and the print service is there. Afterwards the host's instrumentation is put back for its tear-down.
     */
    private val activityThread = Class.forName("android.app.ActivityThread")
    /**
     * Looks up a private field of ActivityThread by its platform name and makes it accessible; it
     * is used both to read and to write.
     */
    private fun threadField(name: String) = activityThread.getDeclaredField(name).apply { isAccessible = true }

    @Test
    fun appManagement_blocksOpeningUrlsAndPrinting_onPolicy() {
        val thread = RuntimeEnvironment.getActivityThread()
        // The static current thread is set to the host's thread, which is the one whose
        // mInstrumentation the test later finds wrapped by InstrumentationProxy.
        threadField("sCurrentActivityThread").set(null, thread)
        // Registers a print binder whose every method returns null, so there is a print service
        // for the policy to guard.
        ShadowServiceManager.addBinderService("print", IPrintManager::class.java,
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IPrintManager::class.java)) { _, _, _ -> null } as IPrintManager)
        policy("""{"openingURLs":"blocked","print":"blocked"}""")
        try {
            MobileServicesApp(app, server).start(AppManagementService()).retrievePolicies()

            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            // what the platform's instrumentation under the proxy started
            val origin = shadowOf((threadField("mInstrumentation").get(thread) as InstrumentationProxy).origin)
            // getNextStartedActivity is looked up by reflection and called on origin's shadow, so
            // the check reads what got through the proxy and not the activity's own record.
            val next = ShadowInstrumentation::class.java.getDeclaredMethod("getNextStartedActivity").apply { isAccessible = true }
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sap.com")))
            // A plain VIEW intent is stopped: nothing reaches the original instrumentation, and a
            // toast reports it.
            assertNull(next.invoke(origin))
            idleMain()
            assertEquals(app.getString(R.string.open_url_not_allowed), ShadowToast.getTextOfLatestToast())
            // The allow_open_url extra lets the same intent through to the original
            // instrumentation.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sap.com")).putExtra("allow_open_url", true))
            assertNotNull(next.invoke(origin))

            // the print service's binder as the platform's ServiceManager hands it out: its transactions are dropped
            val cache = Class.forName("android.os.ServiceManager").getDeclaredField("sCache").apply { isAccessible = true }
            val print = (cache.get(null) as Map<*, *>)["print"] as IBinder
            assertTrue(print.isBinderAlive)
            // transact returns false, meaning the transaction is dropped and not delivered; a
            // toast then reports that printing is not allowed.
            assertFalse(print.transact(1, Parcel.obtain(), Parcel.obtain(), 0))
            idleMain()
            assertEquals(app.getString(R.string.print_data_not_allowed), ShadowToast.getTextOfLatestToast())
        } finally {
            // The host's instrumentation is put back only if the proxy is still in place, and the
            // current thread is cleared. This runs in finally, so a failed assertion cannot leak
            // this state into later tests.
            val instrumentation = threadField("mInstrumentation")
            (instrumentation.get(thread) as? InstrumentationProxy)?.let { instrumentation.set(thread, it.origin) }
            threadField("sCurrentActivityThread").set(null, null)
        }
    }
}
