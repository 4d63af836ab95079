/*
 * Tests that the crash service writes an uncaught exception to files under filesDir/crashes and
 * uploads them on a later call only when consented is set. Before each test a recording default
 * handler stands in for the runtime's own. The first test then checks that the SDK's handler still
 * passes each crash on to it. Crashes are thrown on a separate thread that is joined before
 * asserting. Upload results arrive through a listener with the number of reports sent. The stub
 * server records what it receives and can be set to refuse uploads.
 */
package com.sap.cloud.mobile.foundation.crash

import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.SignedInApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.File

class CrashServiceTest : FoundationTest() {

    private lateinit var session: SignedInApp
    /**
     * Captured when the instance is built, before start() replaces it, so stop() can restore the
     * process-wide handler and later tests are not affected.
     */
    private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
    private val platformHandled = mutableListOf<Throwable>()

    @Before
    fun start() {
        // the runtime's own handler, which ends the process on a device
        Thread.setDefaultUncaughtExceptionHandler { _, e -> platformHandled += e }
        // The recording handler is installed first, so it is the handler in place whenever a
        // CrashService starts in this test.
        session = SignedInApp(app)
    }

    @After
    fun stop() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
        session.stop()
    }

    /**
     * The exception is uncaught on its own thread, so it reaches the default handler. join() makes
     * sure it has been handled before the caller asserts.
     */
    private fun crash(message: String) = Thread { throw IllegalStateException(message) }.apply { start(); join() }

    /** S15: a crash is written by the SDK's handler; on the next start, with consent, it is uploaded. */
    @Test
    fun s15_crashWritten_uploadedOnNextStart() {
        session.start(CrashService())
        crash("s15 boom")
        // single() shows the crash reached the runtime's handler exactly once, after passing
        // through the SDK's handler.
        assertEquals("s15 boom", platformHandled.single().message)

        // Resetting the initializer and starting a fresh CrashService acts like the next app
        // start. The new service finds the crash file the first one left behind.
        SDKInitializer.reset()
        val nextStart = CrashService().apply { consented = true }
        SDKInitializer.start(app, nextStart)
        val result = SignedInApp.result<Int> { nextStart.upload(it) }

        // SUCCESS carries the number of reports uploaded, one for the one crash.
        assertEquals(ServiceResult.SUCCESS(1), result)
        assertTrue(session.server.receivedCrashReports().single().contains("s15 boom"))
        // After a fully successful upload the crashes directory itself is gone, not just emptied.
        assertFalse(File(app.filesDir, "crashes").exists())
    }

    /** Without consent nothing is sent; a refused upload keeps the crash for later. */
    @Test
    fun noConsentOrRefused_keepsCrash() {
        val crashes = CrashService()
        session.start(crashes)
        crash("kept")
        // This listener fails the test if it is called at all. Without consent, the upload must
        // report nothing, not even a failure.
        crashes.upload(object : com.sap.cloud.mobile.foundation.mobileservices.ServiceListener<Int> {
            override fun onServiceDone(result: ServiceResult<Int>) = throw AssertionError("no upload without consent")
        })
        // Runs whatever is queued on the main looper, so a late listener call would surface here.
        idleMain()
        assertTrue(session.server.receivedCrashReports().isEmpty())

        // With consent but a refusing server, the upload reports FAILURE and the crash file stays
        // on disk for a later attempt.
        session.server.setCrashUploadEnabled(false)
        crashes.consented = true
        val refused = SignedInApp.result<Int> { crashes.upload(it) }
        assertTrue(refused is ServiceResult.FAILURE)
        assertTrue(File(app.filesDir, "crashes").listFiles()!!.isNotEmpty())
    }

    /** A crash file cut short does not hold back the others. */
    @Test
    fun crashFileCutShort_othersUploaded() {
        val crashes = CrashService().apply { consented = true }
        session.start(crashes)
        crash("whole")
        // A second crash file holding truncated JSON. The upload still reports one report sent,
        // and only the whole crash reaches the server.
        File(app.filesDir, "crashes/cut.crash").writeText("{\"timestamp\":\"2024-")

        assertEquals(ServiceResult.SUCCESS(1), SignedInApp.result<Int> { crashes.upload(it) })
        assertTrue(session.server.receivedCrashReports().single().contains("whole"))
    }
}
