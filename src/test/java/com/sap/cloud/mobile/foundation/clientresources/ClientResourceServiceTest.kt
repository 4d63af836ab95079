/*
 * Tests the client resource service against a stub Mobile Services server seeded with three
 * bundles: a default "forms" zip and two versions of a non-default "help" pdf. Each test starts
 * the service through MobileServicesApp. It then either calls the suspending service methods under
 * runBlocking, or passes a listener and waits on the device until that listener is called. The
 * tests cover listing the bundles, downloading them into memory and into a file, refusing a bad
 * name, and the download the service makes by itself once a session is created.
 */
package com.sap.cloud.mobile.foundation.clientresources

import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.MobileServicesApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.server.MobileServicesServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** S20: the server's client resource bundles listed, and a bundle downloaded. */
class ClientResourceServiceTest : FoundationTest() {

    /**
     * JUnit builds one test instance per test method, so each test gets its own stub server, which
     * stop() shuts down afterwards.
     */
    private val server = MobileServicesServer("com.example.app")
    /**
     * The expected bytes of the default bundle and of help 2.0. Help 1.0 holds different bytes, so
     * a download of the wrong version fails the array comparisons.
     */
    private val forms = "forms v1".toByteArray()
    private val help = "help v2".toByteArray()

    @Before
    fun bundles() {
        // The third argument is the default flag, as the listing assertion shows ("forms 1.0
        // true"). The adding order is the order s20 expects back, and bundles.last() relies on it
        // to pick help 2.0.
        server.addBundle("forms", "1.0", "zip", true, forms)
        server.addBundle("help", "1.0", "pdf", false, "help v1".toByteArray())
        server.addBundle("help", "2.0", "pdf", false, help)
    }

    @After
    fun stop() = server.stop()

    /**
     * Appends every result the service reports to the given list. Callers pass a
     * CopyOnWriteArrayList so the test thread can read it while the service adds to it.
     */
    private fun <T> listener(into: MutableList<ServiceResult<T>>) = object : ServiceListener<T> {
        override fun onServiceDone(result: ServiceResult<T>) {
            into += result
        }
    }

    /**
     * Turns a callback-style call into a plain value. It waits until at least one result has
     * arrived, and single() then also fails the test if more than one had arrived by that point.
     */
    private fun <T> result(call: (ServiceListener<T>) -> Unit): ServiceResult<T> {
        val results = CopyOnWriteArrayList<ServiceResult<T>>()
        call(listener(results))
        Device.waitUntil { results.isNotEmpty() }
        return results.single()
    }

    @Test
    fun s20_bundlesListed_andOneDownloadedToFile() {
        val service = ClientResourceService()
        MobileServicesApp(app, server).start(service)

        // The cast throws if the listing came back as FAILURE, so a failed listing ends the test
        // here.
        val bundles = (runBlocking { service.retrieveResourceBundles() } as ServiceResult.SUCCESS).data
        assertEquals(listOf("forms 1.0 true", "help 1.0 false", "help 2.0 false"),
            bundles.map { "${it.bundleName} ${it.bundleVersion} ${it.isDefault}" })

        val helpV2 = bundles.last()
        // A successful file download reports the file name it was given, and the file appears
        // under app.filesDir.
        assertEquals(ServiceResult.SUCCESS("help.pdf"), result<String> { service.downloadResourceToFile(it, "help.pdf", helpV2) })
        assertArrayEquals(help, File(app.filesDir, "help.pdf").readBytes())
        // Called with no bundle, the download returns the default bundle's bytes, here those of
        // "forms".
        assertArrayEquals(forms, (runBlocking { service.downloadClientResource() } as ServiceResult.SUCCESS).data)

        // an existing file is kept when not to be overwritten; a bundle the server lacks is refused
        assertTrue(result<String> { service.downloadResourceToFile(it, "help.pdf", bundles[1], overwrite = false) } is ServiceResult.FAILURE)
        // help.pdf still holds version 2.0's bytes, so the refused overwrite with help 1.0
        // (bundles[1]) wrote nothing.
        assertArrayEquals(help, File(app.filesDir, "help.pdf").readBytes())
        // The server has no help 9.9, and the failure message carries the HTTP 404 status.
        val missing = runBlocking { service.downloadClientResource(ClientResourceBundle("help", "9.9")) } as ServiceResult.FAILURE
        assertTrue(missing.message, missing.message.contains("404"))
    }

    @Test
    fun bundleNameWithASpace_isAFailure() {
        val service = ClientResourceService()
        MobileServicesApp(app, server).start(service)

        // A space in the bundle name comes back as a FAILURE result rather than a thrown
        // exception.
        assertTrue(runBlocking { service.downloadClientResource(ClientResourceBundle("my help", "1.0")) } is ServiceResult.FAILURE)
    }

    @Test
    fun signIn_downloadsTheDefaultBundle_withTheWorker() {
        val downloaded = CopyOnWriteArrayList<ServiceResult<ByteArray>>()
        // A listener given to the constructor receives the result of the download the service
        // starts by itself.
        MobileServicesApp(app, server).start(ClientResourceService(listener(downloaded)))

        // The session-created event triggers the download of the default bundle, which finishes
        // asynchronously, hence the wait.
        ApplicationStates.fireEvent(SDKEvent.SessionCreated)
        Device.waitUntil { downloaded.isNotEmpty() }
        assertArrayEquals(forms, (downloaded.single() as ServiceResult.SUCCESS).data)
    }
}
