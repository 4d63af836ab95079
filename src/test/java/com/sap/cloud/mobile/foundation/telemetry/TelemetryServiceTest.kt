/*
 * Tests TelemetryService session uploads against a MobileServicesServer for one app id. The server
 * is started through MobileServicesApp and handed the client policies. A user is made current
 * through DeviceUserManager, the process is moved to the front and back with ProcessLifecycle, and
 * the test waits until the server has received telemetry. The server and the service are instance
 * fields, so each test gets its own, and stopServer shuts the server after each test.
 */
package com.sap.cloud.mobile.foundation.telemetry

import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.MobileServicesApp
import com.sap.cloud.mobile.foundation.testing.ProcessLifecycle
import com.sap.cloud.mobile.foundation.user.DeviceUserManager
import com.sap.cloud.mobile.foundation.user.User
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.MobileServicesServer

/** S24: a user's session with the app's events is uploaded with the telemetry upload key once the app stays in the background. */
class TelemetryServiceTest : FoundationTest() {

    private val server = MobileServicesServer("com.example.app")
    private val telemetry = TelemetryService()

    @After
    fun stopServer() = server.stop()

    private fun signIn(userId: String) = runBlocking {
        val users = DeviceUserManager(app)
        users.makeCurrent(users.createUser(User(userId, userId)))
    }

    @Test
    fun s24_sessionUploadedInBackground_withNewKeyAfter401() {
        // Removes SDK process observers left over from earlier tests and puts the process in
        // CREATED, the background state, before the app starts.
        val process = ProcessLifecycle.start()
        MobileServicesApp(app, server).start(telemetry).retrievePolicies()
        // the key the policy gave has been replaced at the server since
        server.setTelemetryUploadKey("rotated-key")

        signIn("alice-id")
        process.toFront()
        // Runs the main-thread work that the sign-in and the move to the front posted, so the
        // session has begun before the event.
        idleMain()
        // The short sleeps keep the session start, the event and the move to the background from
        // sharing a timestamp.
        Thread.sleep(5)
        telemetry.event("OrderCreated", duration = 1.5)
        Thread.sleep(5)
        process.toBack()

        // the session ends after a minute in the background
        Device.waitUntil(seconds = 90) { server.receivedTelemetry().isNotEmpty() }
        // single() also fails the test unless exactly one upload arrived.
        val sessions = JSONObject(server.receivedTelemetry().single()).getJSONArray("sessions")
        assertEquals(1, sessions.length())
        assertTrue(sessions.toString(), sessions.toString().contains("OrderCreated"))
        assertTrue(server.requests().contains("GET /mobileservices/telemetry/v1/runtime/uploadkey 200"))
    }

    @Test
    fun userSwitch_endsSessionWithoutReportingIt() {
        MobileServicesApp(app, server).start(telemetry).retrievePolicies()
        signIn("alice-id")
        idleMain()
        telemetry.event("OrderCreated")

        // Making another user current ends the first user's session. The test expects nothing to
        // be uploaded for it.
        signIn("bob-id")
        idleMain()
        assertTrue(server.receivedTelemetry().isEmpty())
    }
}
