/*
 * Checks LoggingService against a signed-in session. The client policy's log level decides which
 * messages are written, and upload sends the log file to the server, which records it with the
 * device id. Before each test the SDK's rolling file appender is removed from the root logger,
 * because the root logger outlives the test's application; a new process would not have that
 * appender. The second test follows a refused upload, then a LAST upload of the kept file, then a
 * LAST upload with nothing left.
 */
package com.sap.cloud.mobile.foundation.logging

import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.settings.policies.ClientPolicies
import com.sap.cloud.mobile.foundation.settings.policies.LogPolicy
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.SignedInApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.slf4j.LoggerFactory

class LoggingServiceTest : FoundationTest() {

    private lateinit var session: SignedInApp
    /**
     * A plain SLF4J logger; its messages reach the SDK's file only through appenders that
     * LoggingService attaches.
     */
    private val log = LoggerFactory.getLogger("s13.test")

    @Before
    fun freshProcessLogging() {
        // the root logger outlives the test's application; a new process has none of the SDK's appenders
        val root = LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME) as ch.qos.logback.classic.Logger
        // Stops the appender before detaching it; if no such appender exists, nothing is done.
        root.getAppender(LoggingService.SAP_ROLLING_FILE_APPENDER_NAME)?.let { it.stop(); root.detachAppender(it) }
        session = SignedInApp(app)
    }

    @After
    fun stop() = session.stop()

    /** S13: the policy's level decides what is written; the upload sends the log file to the server. */
    @Test
    fun s13_logsAtPolicyLevel_uploaded() {
        val logging = LoggingService()
        session.start(logging)
        log.info("info before the policy")
        // Sets the level to DEBUG while the session is running: the debug line below must be
        // written and the trace line must not.
        SDKInitializer.notifyClientPoliciesRetrieved(ClientPolicies(logPolicy = LogPolicy(featureEnabled = true, enabled = true, logLevel = "DEBUG")))
        log.debug("debug after the policy")
        log.trace("trace after the policy")

        assertEquals(ServiceResult.SUCCESS(true), SignedInApp.result<Boolean> { logging.upload(listener = it) })

        val received = session.server.receivedLogs().single()
        assertEquals(SignedInApp.DEVICE_ID, received.deviceId)
        assertTrue(received.text().contains("debug after the policy"))
        // The info line logged before the policy must not appear in the uploaded text.
        assertFalse(received.text().contains("info before the policy"))
        assertFalse(received.text().contains("trace after the policy"))
    }

    /** A refused upload keeps the file as failed; the LAST upload sends it again. Nothing logged: nothing to upload. */
    @Test
    fun failedUploadIsKept_andSentAgainAsLast() {
        val logging = LoggingService()
        session.start(logging)
        log.error("an error to report")
        // While the device is blocked the upload fails, and the file is kept as failed.
        session.server.blockDevice(SignedInApp.DEVICE_ID, "TRAFFIC_BLOCKED")
        assertTrue(SignedInApp.result<Boolean> { logging.upload(listener = it) } is ServiceResult.FAILURE)

        session.server.blockDevice(SignedInApp.DEVICE_ID, null)
        // After unblocking, a LAST upload sends the kept file and must be the only log the server
        // received.
        assertEquals(ServiceResult.SUCCESS(true), SignedInApp.result<Boolean> { logging.upload(uploadType = LogUploadType.LAST, listener = it) })
        assertTrue(session.server.receivedLogs().single().text().contains("an error to report"))
        // A second LAST upload fails because nothing is left to upload.
        assertTrue(SignedInApp.result<Boolean> { logging.upload(uploadType = LogUploadType.LAST, listener = it) } is ServiceResult.FAILURE)
    }

    @Test
    fun logLevel_unknownNameIsWarn() {
        // An unknown level name maps to WARN, while a known name such as ERROR maps to its own
        // level.
        assertEquals(ch.qos.logback.classic.Level.WARN, LogPolicy.getLogLevel(LogPolicy(logLevel = "LOUD")))
        assertEquals(ch.qos.logback.classic.Level.ERROR, LogPolicy.getLogLevel(LogPolicy(logLevel = "ERROR")))
    }
}
