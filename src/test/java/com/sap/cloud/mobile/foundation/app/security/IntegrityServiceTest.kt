/*
 * Tests integrity attestation against a local server that requires a token on the app's requests.
 * The before step turns Play Integrity on in the attestationSettings policy and builds the client.
 * Each test then starts one service and checks the nonce request, the token the server accepted
 * and the outcome of a plain app request. Only the first test installs the Play services shadows,
 * so the other two run as on a device without Play services.
 */
package com.sap.cloud.mobile.foundation.app.security

import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.safetynet.AttestationService
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.MobileServicesApp
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.server.MobileServicesServer
import java.io.IOException

/** S27: the integrity check asks the server for a nonce, has Play Integrity judge it and the server verify the verdict. */
class IntegrityServiceTest : FoundationTest() {

    private val server = MobileServicesServer("com.example.app")
    private lateinit var client: MobileServicesApp

    @Before
    fun policy() {
        server.setIntegrityRequired(true)
        server.putPolicy(MobileServicesServer.GLOBAL, "attestationSettings",
            """{"playIntegrity":{"enabled":true,"googleProjectNumber":"123456"}}""")
        client = MobileServicesApp(app, server)
    }

    @After
    fun stopServer() = server.stop()

    /** A request of the app's own (outside the mobile services), which the server only takes with a valid token. */
    private fun appRequest(): Int = Device.await(Device.onWorker {
        ClientProvider.get().newCall(Request.Builder().url(client.url(server.appId)).build()).execute().use { it.code }
    })

    /**
     * Searches the server's request log for a GET to the given Android attestation path.
     */
    private fun asked(path: String) = server.requests().any { it.startsWith("GET /mobileservices/attestation/android/$path") }

    @Test
    @Config(
        shadows = [PlayIntegrityStandIn.ShadowGoogleApiAvailability::class, PlayIntegrityStandIn.ShadowIntegrityManagerFactory::class],
        instrumentedPackages = ["com.google.android.gms.common", "com.google.android.play.core.integrity"]
    )
    fun s27_integrityCheck_onPolicy_thenRequestsCarryTheToken() {
        val service = IntegrityService()
        client.start(service).retrievePolicies()

        // The token appears only after the service has fetched a nonce, got a verdict and had it
        // verified, so the test waits for it.
        Device.waitUntil { service.getToken() != null }
        assertTrue(asked("play/integrity/getNonce"))
        // The server must have recorded the very token the service keeps, and with it an app
        // request gets 200.
        assertTrue(server.attestationTokens().contains(service.getToken()!!.token))
        assertEquals(200, appRequest())
    }

    @Test
    fun integrity_withoutPlayServices_failsAndServerRefuses() {
        val service = IntegrityService()
        client.start(service).retrievePolicies()

        // With no shadows Play services are unavailable, so integrity() fails with the message
        // below, and the later check shows that no nonce was requested.
        val result = runBlocking { service.integrity() }
        assertEquals("google play services is not available.", (result as ServiceResult.FAILURE).message)
        try {
            appRequest()
            throw AssertionError("the server took a request without a token")
        } catch (e: IOException) {
            // The refusal surfaces as an IOException whose cause is an
            // IntegrityTokenErrorException naming the missing token.
            assertEquals("ATTESTATION_TOKEN_MISSING", (e.cause as IntegrityTokenErrorException).message)
        }
        assertTrue(!asked("play/integrity/getNonce"))
    }

    @Test
    fun attestation_withoutPlayServices_failsAndRequestIsRefused() {
        val service = AttestationService()
        client.start(service)

        // With AttestationService and no token the request ends as an ordinary 403 response, not
        // an exception.
        assertEquals(403, appRequest())
        val result = runBlocking { service.attest(true) }
        assertEquals("google play services is not available.", (result as ServiceResult.FAILURE).message)
        assertTrue(!asked("getNonce"))
    }
}
