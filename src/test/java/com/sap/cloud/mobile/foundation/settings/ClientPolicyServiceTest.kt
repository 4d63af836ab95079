/*
 * Checks ClientPolicyService as it retrieves, updates and deletes client policies on the stub
 * server for the application, user and device targets. SignedInApp gives each test a signed-in
 * session and a server, and policies are put on the server under a scope before the service
 * starts. In the first test, a host-token renewal event triggers an automatic retrieval whose
 * result reaches the listener; the test then hands that result to SDKInitializer for the logging
 * service. The other tests call the suspend methods directly inside runBlocking.
 */
package com.sap.cloud.mobile.foundation.settings

import com.sap.cloud.mobile.foundation.logging.LoggingService
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.settings.policies.ClientPolicies
import com.sap.cloud.mobile.foundation.settings.policies.LogPolicy
import com.sap.cloud.mobile.foundation.settings.policies.SettingsTarget
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.SignedInApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.server.MobileServicesServer
import stubs.server.MobileServicesServer.GLOBAL

class ClientPolicyServiceTest : FoundationTest() {

    private lateinit var session: SignedInApp
    /**
     * The settings path of the log policy, used both to delete it and to read it from the server's
     * store.
     */
    private val logSettingsPath = "mobileservices/settingsExchange/logSettings"

    @Before
    fun start() {
        session = SignedInApp(app)
    }

    @After
    fun stop() = session.stop()

    /**
     * Log policy JSON for the given level, with the feature and the policy both enabled.
     */
    private fun logPolicy(level: String) = "{\"featureEnabled\":true,\"enabled\":true,\"logLevel\":\"$level\"}"

    /**
     * S16: the policies retrieved when the host token is renewed reach the app's listener; the app
     * hands them to the services (as the flows do), and the logging service takes the log level.
     */
    @Test
    fun s16_autoRetrieved_servicesNotified() {
        session.server.putPolicy(GLOBAL, "logSettings", logPolicy("ERROR"))
        // The telemetry upload key comes back in the same policies object as the log policy.
        session.server.setTelemetryUploadKey("upload-key")
        var retrieved: ServiceResult<ClientPolicies>? = null
        val logging = LoggingService()
        session.start(ClientPolicyService(SettingsTarget.USER, object : ServiceListener<ClientPolicies> {
            override fun onServiceDone(result: ServiceResult<ClientPolicies>) {
                retrieved = result
            }
        }), logging)

        // This event triggers the retrieval, and the listener is called asynchronously, hence the
        // wait.
        ApplicationStates.fireEvent(SDKEvent.HostTokenRenewed)
        Device.waitUntil { retrieved != null }
        val policies = (retrieved as ServiceResult.SUCCESS).data
        assertEquals("ERROR", policies.logPolicy!!.logLevel)
        assertEquals("upload-key", policies.telemetryUploadKey)

        // The logging service takes the new level only once the policies are passed on here.
        SDKInitializer.notifyClientPoliciesRetrieved(policies)
        assertEquals("ERROR", logging.policy.logLevel)
    }

    /** Each target reads its own scope over the application's; the device and user targets can be written, the application's not. */
    @Test
    fun targets_retrieveUpdateDelete() = runBlocking {
        session.server.putPolicy(GLOBAL, "logSettings", logPolicy("ERROR"))
        session.server.putPolicy(MobileServicesServer.userScope("alice"), "logSettings", logPolicy("INFO"))
        val service = ClientPolicyService()
        session.start(service)

        // The application target sees only the global ERROR, while the user target sees alice's
        // INFO over it.
        assertEquals("ERROR", service.retrieveClientPolicies(SettingsTarget.APPLICATION).policies().logPolicy!!.logLevel)
        assertEquals("INFO", service.retrieveClientPolicies(SettingsTarget.USER).policies().logPolicy!!.logLevel)

        val debug = LogPolicy(featureEnabled = true, enabled = true, logLevel = "DEBUG")
        assertEquals(ServiceResult.SUCCESS(debug), service.updatePolicy(debug, SettingsTarget.DEVICE))
        // Updating twice with the same policy succeeds both times.
        assertEquals(ServiceResult.SUCCESS(debug), service.updatePolicy(debug, SettingsTarget.DEVICE))
        assertEquals("DEBUG", service.retrieveClientPolicies(SettingsTarget.DEVICE).policies().logPolicy!!.logLevel)
        // Writing the application target returns FAILURE rather than throwing.
        assertTrue(service.updatePolicy(debug, SettingsTarget.APPLICATION) is ServiceResult.FAILURE)

        // A delete returns SUCCESS(null) and removes the setting from the device's scope; a second
        // delete finds nothing and fails.
        assertEquals(ServiceResult.SUCCESS(null), service.deletePolicy(logSettingsPath, SettingsTarget.DEVICE))
        assertNull(session.server.getSetting(MobileServicesServer.deviceScope(SignedInApp.DEVICE_ID), logSettingsPath))
        assertTrue(service.deletePolicy(logSettingsPath, SettingsTarget.DEVICE) is ServiceResult.FAILURE)
    }

    /** Before the settings and client are set, nothing is requested. */
    @Test
    fun notReady_fails() = runBlocking {
        val service = ClientPolicyService()
        // Settings and client were never set, so retrieval returns FAILURE.
        SDKInitializer.start(app, service)
        assertTrue(service.retrieveClientPolicies(SettingsTarget.USER) is ServiceResult.FAILURE)
    }

    /**
     * The cast throws on a FAILURE result, which fails the test.
     */
    private fun ServiceResult<ClientPolicies>.policies() = (this as ServiceResult.SUCCESS).data
}
