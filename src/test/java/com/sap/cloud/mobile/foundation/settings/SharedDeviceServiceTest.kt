/*
 * Tests of SharedDeviceService against the server that SignedInApp runs: the combined encryption
 * key and reading the shared-device settings. combined builds the expected key on its own. It
 * joins its parts in order, hashes them with SHA-256 and Base64-encodes the digest, so the order
 * of server key, device id and app key matters. The first test receives the key through the
 * listener after a host token renewal. The second calls the suspending methods directly inside
 * runBlocking.
 */
package com.sap.cloud.mobile.foundation.settings

import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.SignedInApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.server.MobileServicesServer.GLOBAL
import java.security.MessageDigest
import java.util.Base64

class SharedDeviceServiceTest : FoundationTest() {

    private lateinit var session: SignedInApp

    @Before
    fun start() {
        session = SignedInApp(app)
    }

    @After
    fun stop() = session.stop()

    /**
     * No separator is added, so combined("k", "device-1") hashes the single string "kdevice-1".
     * Reordering the parts changes the result.
     */
    private fun combined(vararg parts: String) =
        Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(parts.joinToString("").toByteArray()))

    /** S18: when the host token is renewed, the device's key from the server, combined with the device id and the app's key, reaches the listener. */
    @Test
    fun s18_combinedEncryptionKey() {
        // The service's listener fills this in. It stays null until the renewal event below has
        // been handled.
        var key: ServiceResult<String>? = null
        session.start(SharedDeviceService("app-key", object : ServiceListener<String> {
            override fun onServiceDone(result: ServiceResult<String>) {
                key = result
            }
        }))

        ApplicationStates.fireEvent(SDKEvent.HostTokenRenewed)
        Device.waitUntil { key != null }

        // Reads the server's key for the same device id that SignedInApp.start wrote as
        // ANDROID_ID.
        val serverKey = session.server.encryptionKey(SignedInApp.DEVICE_ID)
        assertEquals(ServiceResult.SUCCESS(combined(serverKey, SignedInApp.DEVICE_ID, "app-key")), key)
    }

    /** Without an app key only the device id is combined; the shared-device settings are read from the application's settings. */
    @Test
    fun keyWithoutAppKey_andSettings() = runBlocking {
        val service = SharedDeviceService()
        session.start(service)
        // The cast throws ClassCastException if the service returned a FAILURE, and that fails the
        // test.
        val key = (service.getCombinedEncryptionKey() as ServiceResult.SUCCESS).data
        assertEquals(combined(session.server.encryptionKey(SignedInApp.DEVICE_ID), SignedInApp.DEVICE_ID), key)

        // Before the server holds any shared-device setting, retrieval is expected to fail.
        assertTrue(service.retrieveSharedDeviceSettings() is ServiceResult.FAILURE)
        // Written at the GLOBAL scope, so the next retrieval is expected to find it.
        session.server.putSetting(GLOBAL, "mobileservices/settingsExchange/sharedDevices", "{\"encryptionKey\":\"shared\"}")
        assertEquals("shared", (service.retrieveSharedDeviceSettings() as ServiceResult.SUCCESS).data.encryptionKey)
    }
}
