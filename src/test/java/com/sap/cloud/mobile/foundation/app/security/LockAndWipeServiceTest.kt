/*
 * Tests lock and wipe decisions and the timeout lock. startWithPolicy puts a blockWipingPolicy on
 * the server, starts LockAndWipeService for the test user and retrieves the policies. call makes
 * an app request and returns either the status code or the cause of the thrown IOException, which
 * is how blocks surface. The service hands each server block to the lambda, which collects it in
 * blocked, and checkWipeAndLockStatus is read after the Robolectric clock is moved. The last test
 * drives a TimeoutLockService subclass through the process lifecycle and custom tab events.
 */
package com.sap.cloud.mobile.foundation.app.security

import com.sap.cloud.mobile.foundation.common.BlockedByNetworkPolicy
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.WipedByAdminException
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.TimeoutLockService
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.MobileServicesApp
import com.sap.cloud.mobile.foundation.testing.ProcessLifecycle
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import stubs.server.MobileServicesServer
import java.io.IOException
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * S25: the app is locked or wiped on the server's codes and after the policy's days without a connection;
 * the timeout lock. The service's package reads the device clock that the test moves on.
 */
@Config(instrumentedPackages = ["com.sap.cloud.mobile.foundation.app.security"])
class LockAndWipeServiceTest : FoundationTest() {

    private val server = MobileServicesServer("com.example.app")
    /**
     * Collects each ServerBlockType the service reports, in order. It is a copy-on-write list, so
     * the test can read it while the callback appends to it.
     */
    private val blocked = CopyOnWriteArrayList<ServerBlockType>()
    private val service = LockAndWipeService { blocked += it }
    private lateinit var client: MobileServicesApp

    @After
    fun stopServer() = server.stop()

    private fun startWithPolicy(policy: String) {
        server.putPolicy(MobileServicesServer.GLOBAL, "blockWipingPolicy", policy)
        client = MobileServicesApp(app, server).start(service)
        // The current user is set before the policies are read.
        service.setCurrentUser(MobileServicesApp.USER)
        client.retrievePolicies()
    }

    private fun call(): Any = Device.await(Device.onWorker {
        try {
            ClientProvider.get().newCall(Request.Builder().url(client.url(server.appId)).build()).execute().use { it.code }
        } catch (e: IOException) {
            // The IOException's cause names the kind of block, so it is returned in place of a
            // status code, which is why the function returns Any.
            e.cause!!
        }
    })

    @Test
    fun s25_serverLockAndWipeCodes() {
        startWithPolicy("""{"blockWipeEnabled":true,"blockDisconnectedPeriod":3,"wipeDisconnectedPeriod":7}""")
        assertEquals(200, call())
        // null means neither a lock nor a wipe is due.
        assertNull(service.checkWipeAndLockStatus())

        server.blockDevice(MobileServicesApp.DEVICE, "TRAFFIC_REG_LOCKED")
        // TRAFFIC_REG_LOCKED makes the request fail with BlockedByNetworkPolicy. The service then
        // reports LOCK and calls back exactly once with that type.
        assertTrue(call() is BlockedByNetworkPolicy)
        Device.waitUntil { service.checkWipeAndLockStatus() == LockWipeActionType.LOCK }
        assertEquals(listOf(ServerBlockType.TRAFFIC_REG_LOCKED), blocked)

        server.blockDevice(MobileServicesApp.DEVICE, "TRAFFIC_REG_WIPED")
        // TRAFFIC_REG_WIPED goes further: the request fails with WipedByAdminException and the
        // status becomes WIPE.
        assertTrue(call() is WipedByAdminException)
        Device.waitUntil { service.checkWipeAndLockStatus() == LockWipeActionType.WIPE }
    }

    @Test
    fun disconnectedPeriods_lockThenWipe() {
        startWithPolicy("""{"blockWipeEnabled":true,"blockDisconnectedPeriod":3,"wipeDisconnectedPeriod":7}""")
        assertEquals(200, call())
        // The main looper is idled so the successful call has been fully handled before the clock
        // moves.
        idleMain()

        // Worked numbers with blockDisconnectedPeriod 3 and wipeDisconnectedPeriod 7: after 2 days
        // the status is null, after 3 days it is LOCK, and after 3 + 4 = 7 days it is WIPE.
        ShadowSystemClock.advanceBy(Duration.ofDays(2))
        assertNull(service.checkWipeAndLockStatus())
        ShadowSystemClock.advanceBy(Duration.ofDays(1))
        assertEquals(LockWipeActionType.LOCK, service.checkWipeAndLockStatus())
        ShadowSystemClock.advanceBy(Duration.ofDays(4))
        assertEquals(LockWipeActionType.WIPE, service.checkWipeAndLockStatus())

        // a connection starts the periods again
        assertEquals(200, call())
        // The reset only takes effect after the call has returned, so the test waits for null
        // instead of asserting it at once.
        Device.waitUntil { service.checkWipeAndLockStatus() == null }
    }

    @Test
    fun disabledPolicy_neverLocks() {
        startWithPolicy("""{"blockWipeEnabled":false,"blockDisconnectedPeriod":3,"wipeDisconnectedPeriod":7}""")
        // Thirty days is past both periods, yet with blockWipeEnabled false the status stays null.
        ShadowSystemClock.advanceBy(Duration.ofDays(30))
        assertNull(service.checkWipeAndLockStatus())
    }

    /** As an app writes one: it locks the app when it has been in the background too long. */
    class AppTimeoutLock : TimeoutLockService() {
        val calls = CopyOnWriteArrayList<String>()
        override fun onBackground() {
            calls += "background"
        }
        override fun onForeground() {
            calls += "foreground"
        }
    }

    @Test
    fun s25_timeoutLock_followsTheApp_notTheSignInTab() {
        val process = ProcessLifecycle.start()
        val lock = AppTimeoutLock()
        SDKInitializer.start(app, lock)
        process.toFront()
        // Starting with the process in front gives exactly one foreground call.
        Device.waitUntil { lock.calls == listOf("foreground") }

        // the sign-in page opens in a custom tab: the app leaving for it is no timeout
        ApplicationStates.fireEvent(SDKEvent.CustomTabsVisible(true))
        process.toBack()
        Device.waitUntil { lock.calls.size == 2 }
        assertEquals("foreground", lock.calls[1])

        // With the tab gone, coming to the front and going back give foreground and then
        // background. The list ends as foreground, foreground, foreground, background.
        ApplicationStates.fireEvent(SDKEvent.CustomTabsVisible(false))
        process.toFront()
        Device.waitUntil { lock.calls.size == 3 }
        process.toBack()
        Device.waitUntil { lock.calls.size == 4 }
        assertEquals(listOf("foreground", "foreground", "foreground", "background"), lock.calls)

        // updateApplicationLockState(true) sets the shared applicationLocked flag, and the test
        // sets it back to false before pausing.
        TimeoutLockService.updateApplicationLockState(true)
        assertTrue(ApplicationStates.applicationLocked)
        TimeoutLockService.updateApplicationLockState(false)
        // pause() returns true here, and afterwards the subclass reports that it is no longer
        // started.
        assertEquals(true, TimeoutLockService.pause())
        assertEquals(false, lock.isServiceStarted())
    }
}
