/*
 * Tests that drive CustomSettingsService against the MobileServicesServer that SignedInApp runs,
 * with Greeting as the custom setting type. Each test builds a new SignedInApp in start and stops
 * its server in stop. The service must be passed to session.start before any call, because start
 * hands it to SDKInitializer and installs the settings and HTTP client the calls use. Listener
 * calls become blocking results through SignedInApp.result, which runs the main looper until the
 * listener fires. Values are also read straight from the server, so each assertion covers both the
 * service's answer and what reached the user scope.
 */
package com.sap.cloud.mobile.foundation.settings

import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.settings.policies.CustomSettingsEntity
import com.sap.cloud.mobile.foundation.settings.policies.SettingsTarget
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.SignedInApp
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import stubs.server.MobileServicesServer

/** A custom setting as an app writes one. */
@Serializable
data class Greeting(val text: String = "") : CustomSettingsEntity(KEY) {
    /**
     * toString gives the JSON form through SDKUtils.json; for example, Greeting("hello") gives
     * {"text":"hello"}, the same text the store test expects to find at the server.
     */
    override fun toString(): String = SDKUtils.json.encodeToString(serializer(), this)

    companion object {
        // The key path is passed both to the service constructor and to each load and delete call
        // below.
        const val KEY = "app/greeting"
        // Passed to the service as Greeting::parse. Because text has a default, a JSON object
        // without a text field decodes to an empty greeting.
        fun parse(json: String): Greeting = SDKUtils.json.decodeFromString(serializer(), json)
    }
}

class CustomSettingsServiceTest : FoundationTest() {

    private lateinit var session: SignedInApp

    @Before
    fun start() {
        session = SignedInApp(app)
    }

    @After
    fun stop() = session.stop()

    /** S17: a custom setting stored for the user, read back, loaded again when the host token is renewed, and deleted. */
    @Test
    fun s17_customSetting_storeLoadAutoLoadDelete() {
        // The listener given to the constructor fills this in. The wait after HostTokenRenewed
        // polls it until it is no longer null.
        var autoLoaded: ServiceResult<Greeting?>? = null
        val service = CustomSettingsService(SettingsTarget.USER, Greeting.KEY, Greeting::parse, object : ServiceListener<Greeting?> {
            override fun onServiceDone(result: ServiceResult<Greeting?>) {
                autoLoaded = result
            }
        })
        // This must come before any service call, because it starts SDKInitializer with the
        // service and sets the client and settings providers.
        session.start(service)

        assertEquals(ServiceResult.SUCCESS(Greeting("hello")),
            SignedInApp.result<Greeting> { service.storeCustomPolicy(Greeting("hello"), SettingsTarget.USER, it) })
        // Reads the raw stored value at the user scope, which shows the store went to the user
        // target.
        assertEquals("{\"text\":\"hello\"}", session.server.getSetting(MobileServicesServer.userScope("alice"), Greeting.KEY))
        assertEquals(ServiceResult.SUCCESS(Greeting("hello")),
            SignedInApp.result<Greeting> { service.loadCustomSettings(SettingsTarget.USER, Greeting.KEY, Greeting::parse, it) })

        // Fires the renewal event. The test expects the service built with a key, a parser and a
        // listener to load Greeting.KEY again and report to the listener.
        ApplicationStates.fireEvent(SDKEvent.HostTokenRenewed)
        Device.waitUntil { autoLoaded != null }
        assertEquals(ServiceResult.SUCCESS(Greeting("hello")), autoLoaded)

        // Delete reports SUCCESS(null), so the result type is Nothing?.
        assertEquals(ServiceResult.SUCCESS(null), SignedInApp.result<Nothing?> { service.deleteCustomPolicy(Greeting.KEY, SettingsTarget.USER, it) })
        assertNull(session.server.getSetting(MobileServicesServer.userScope("alice"), Greeting.KEY))
        // Once the setting is deleted, a load of the same key is expected to fail rather than
        // return null.
        assertTrue(SignedInApp.result<Greeting> { service.loadCustomSettings(SettingsTarget.USER, Greeting.KEY, Greeting::parse, it) } is ServiceResult.FAILURE)
    }

    /** The SDK's own policies cannot be written or deleted as custom settings. */
    @Test
    fun predefinedPolicyKeys_refused() = runBlocking {
        // The constructor without a key, parser or listener is enough to reach the key-path check.
        val service = CustomSettingsService<Greeting>(SettingsTarget.USER)
        session.start(service)
        try {
            // The suspending overload is expected to throw IllegalStateException for an SDK key
            // path. fail() ends the test if nothing is thrown.
            service.deleteCustomPolicy("mobileservices/settingsExchange/logSettings", SettingsTarget.USER)
            fail()
        } catch (expected: IllegalStateException) {
        }
    }

    /** Through the listener overload a predefined key path is reported to the listener as a failure. */
    @Test
    fun predefinedPolicyKeys_listenerGetsFailure() {
        val service = CustomSettingsService<Greeting>(SettingsTarget.USER)
        session.start(service)
        // The listener overload reports the same refusal as a FAILURE result instead of throwing.
        assertTrue(SignedInApp.result<Nothing?> { service.deleteCustomPolicy("mobileservices/settingsExchange/logSettings", SettingsTarget.USER, it) } is ServiceResult.FAILURE)
    }
}
