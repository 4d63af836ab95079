/*
 * Drives ConfigurationLoader against a local server acting as the discovery service. Each test
 * builds a loader with a chosen set of providers, starting inputs and persister, then calls
 * loadConfiguration. It waits for the Callback to record a completion or an error, and compares
 * the recorded events and the persisted JSON. The Callback answers input requests with its answer
 * function and passes the result back through processRequestedInputs, so a test can play the user.
 * The discovery endpoint the SDK uses is pointed at the server before each test and restored
 * afterwards.
 */
package com.sap.cloud.mobile.foundation.configurationprovider

import android.content.Context
import android.content.RestrictionsManager
import android.os.Bundle
import com.sap.cloud.mobile.foundation.common.DiscoveryServiceProvider
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.MobileServicesServer

class ConfigurationLoaderTest : FoundationTest() {

    private val server = MobileServicesServer("com.example.app")
    /**
     * Read when the test instance is created, before startServer changes it, so stopServer can put
     * back the endpoint other tests expect.
     */
    private val previousDiscovery = DiscoveryServiceProvider.get()

    /** The app's callback: it answers input requests with [answer] and records the outcome. */
    private inner class Callback(val answer: (UserInputs) -> UserInputs? = { null }) : ConfigurationLoaderCallback() {
        // Events are short strings such as "input [discoveryservice, json]" or "completion json
        // true", so a whole run can be checked with one list comparison.
        val events = mutableListOf<String>()
        var error: ConfigurationProviderError? = null

        override fun onCompletion(provId: ProviderIdentifier?, success: Boolean) {
            events += "completion ${provId?.short()} $success"
        }

        override fun onError(loader: ConfigurationLoader, providerId: ProviderIdentifier, userInputs: UserInputs, error: ConfigurationProviderError) {
            events += "error ${providerId.short()}"
            this.error = error
        }

        override fun onInputRequired(loader: ConfigurationLoader, requestedInput: UserInputs) {
            // The requested keys are shortened and sorted, so the event text does not depend on
            // the order in which the loader lists providers.
            events += "input " + requestedInput.keys.map { it.short() }.sorted()
            // With the default answer, which returns null, no inputs are passed back and the
            // loader gets nothing for that request.
            answer(requestedInput)?.let { loader.processRequestedInputs(it) }
        }

        // Keeps only the text after the last dot; for example "a.b.json" becomes "json".
        private fun ProviderIdentifier.short() = identifierString.substringAfterLast('.')

        // Waits for the first completion or error event, whichever comes first; events recorded
        // later are not waited for.
        fun awaitEnd() = Device.waitUntil { events.any { it.startsWith("completion") || it.startsWith("error") } }
    }

    @Before
    fun startServer() {
        server.start()
        DiscoveryServiceProvider.set(server.baseUrl())
    }

    @After
    fun stopServer() {
        server.stop()
        DiscoveryServiceProvider.set(previousDiscovery)
    }

    /**
     * Reads the stored configuration back and turns it into a string for comparison.
     */
    private fun persisted() = DefaultPersistenceMethod.getPersistedConfiguration(app).toString()

    /**
     * S4: the default provider queue; managed and file configuration are absent, so the discovery
     * service asks for the user's e-mail address and finds the configuration, which is persisted.
     */
    @Test
    fun s4_defaultProviders_discoveryAfterInput() {
        val config = server.appConfigJson()
        // Registers the configuration for this package under the domain example.com, which is the
        // domain of the e-mail address answered below.
        server.putDiscoveryConfiguration(app.packageName, "example.com", config)
        val callback = Callback { requested ->
            UserInputs().apply {
                addProvider(ProviderIdentifier.DISCOVERY_SERVICE_CONFIGURATION_PROVIDER,
                    ProviderInputs().apply { addInput(DiscoveryServiceConfigurationProvider.EMAIL_ADDRESS, "alice@example.com") })
            }
        }

        // loadConfiguration returns true here; the result itself arrives later through the
        // callback, hence the wait.
        assertTrue(ConfigurationLoader(app, callback).loadConfiguration())
        callback.awaitEnd()

        assertEquals(listOf(
            "input [discoveryservice, json]",
            "completion discoveryservice true"), callback.events)
        // The expected value is parsed and printed the same way as the stored one, so formatting
        // differences in the server's JSON do not matter.
        assertEquals(JSONObject(config).toString(), persisted())
    }

    /** A managed (MDM) configuration wins over the others. */
    @Test
    fun managedConfiguration_isTakenFirst() {
        val restrictions = Bundle().apply { putString("appID", "com.example.app"); putInt("port", 443) }
        // Robolectric's shadow sets the application restrictions that the managed provider reads.
        // Only completion is expected, with no input request, so the other providers are never
        // asked.
        shadowOf(app.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager).setApplicationRestrictions(restrictions)
        val callback = Callback()

        ConfigurationLoader(app, callback).loadConfiguration()
        callback.awaitEnd()

        assertEquals(listOf("completion managed true"), callback.events)
        assertEquals("com.example.app", JSONObject(persisted()).getString("appID"))
    }

    /** The JSON the app hands in (as WelcomeActivity does) is taken and persisted; invalid JSON is an error. */
    @Test
    fun jsonProvider_validAndInvalid() {
        val good = Callback()
        val inputs = UserInputs().apply {
            addProvider(ProviderIdentifier.JSON_CONFIGURATION_PROVIDER, ProviderInputs().apply { addInput(JsonConfigurationProvider.JSON_DATA, "{\"appID\":\"a\"}") })
        }
        // The inputs are given up front and JsonConfigurationProvider is the only provider, so the
        // load finishes without any input request.
        ConfigurationLoader(app, good, arrayOf<ConfigurationProvider>(JsonConfigurationProvider()), inputs).loadConfiguration()
        good.awaitEnd()
        assertEquals(listOf("completion json true"), good.events)
        assertEquals("{\"appID\":\"a\"}", persisted())

        val bad = Callback()
        val badInputs = UserInputs().apply {
            addProvider(ProviderIdentifier.JSON_CONFIGURATION_PROVIDER, ProviderInputs().apply { addInput(JsonConfigurationProvider.JSON_DATA, "{not json") })
        }
        ConfigurationLoader(app, bad, arrayOf<ConfigurationProvider>(JsonConfigurationProvider()), badInputs).loadConfiguration()
        bad.awaitEnd()
        // Invalid JSON is reported through onError with INVALID_INPUT_JSON; the bad callback's
        // event list is not checked.
        assertEquals(ConfigurationProviderError.INVALID_INPUT_JSON, bad.error)
    }

    /** A configuration that cannot be persisted ends the load as a failure, not a success. */
    @Test
    fun persistenceFailure_isNoSuccess() {
        val callback = Callback()
        val inputs = UserInputs().apply {
            addProvider(ProviderIdentifier.JSON_CONFIGURATION_PROVIDER, ProviderInputs().apply { addInput(JsonConfigurationProvider.JSON_DATA, "{\"appID\":\"a\"}") })
        }
        val failing = object : ConfigurationPersister {
            // Every persist attempt throws, so a configuration that was provided can never be
            // stored.
            override fun persistConfiguration(configuration: JSONObject) = throw ConfigurationPersistenceException("disk full")
            override fun resetPersistedConfiguration() {}
        }
        // This constructor takes no context but takes the persister; a failed persist must be
        // reported as completion with no provider and false.
        ConfigurationLoader(callback, arrayOf<ConfigurationProvider>(JsonConfigurationProvider()), failing, inputs).loadConfiguration()
        callback.awaitEnd()
        assertEquals(listOf("completion null false"), callback.events)
    }

    /** An address the discovery service does not know ends with an error for that provider. */
    @Test
    fun discovery_unknownAddress_isAnError() {
        val callback = Callback {
            UserInputs().apply {
                addProvider(ProviderIdentifier.DISCOVERY_SERVICE_CONFIGURATION_PROVIDER,
                    ProviderInputs().apply { addInput(DiscoveryServiceConfigurationProvider.EMAIL_ADDRESS, "bob@nowhere.org") })
            }
        }
        // Only the discovery provider is given; an address whose domain the server has no
        // configuration for ends with NO_DATA_FOUND for that provider.
        ConfigurationLoader(app, callback, arrayOf<ConfigurationProvider>(DiscoveryServiceConfigurationProvider(app))).loadConfiguration()
        callback.awaitEnd()
        assertEquals("error discoveryservice", callback.events.last())
        assertEquals(ConfigurationProviderError.NO_DATA_FOUND, callback.error)
    }
}
