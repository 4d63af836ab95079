/*
 * Checks that when the stub server refuses a request because the app's version is not among its
 * active versions, the SDK passes the app's version and the server's active list to the started
 * AppVersionService. It also checks that an accepted version is never reported. setUp starts the
 * server, then starts the SDK with the recording service, then sets settings built from the
 * server's own configuration and a client carrying the app-headers interceptor. call() sends one
 * GET through that shared client on a worker thread. The service's list is the only state the
 * tests read.
 */
package com.sap.cloud.mobile.foundation.mobileservices

import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.networking.AppHeadersInterceptor
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.server.MobileServicesServer
import java.util.concurrent.CopyOnWriteArrayList

/** S28: an app's AppVersionService hears that the server no longer accepts the app's version. */
class AppVersionServiceTest : FoundationTest() {

    /** As an app writes one: it only says what to do on an inactive version. */
    class InactiveVersionService : AppVersionService() {
        /**
         * Copy-on-write list because the callback may run on another thread while the test thread
         * polls and reads it.
         */
        val inactive = CopyOnWriteArrayList<Pair<String?, String?>>()
        override fun onAppVersionInactive(currentVersion: String?, activeVersions: String?) {
            inactive += currentVersion to activeVersions
        }
    }

    private val server = MobileServicesServer("com.example.app").setAuthType(MobileServicesServer.AUTH_NONE)
    private val service = InactiveVersionService()
    private lateinit var settings: SettingsParameters

    @Before
    fun setUp() {
        server.start()
        SDKInitializer.start(app, service)
        settings = SettingsParameters(app, AppConfig.createAppConfigFromJsonString(server.appConfigJson()))
        SettingsProvider.set(settings)
        ClientProvider.set(OkHttpClient.Builder().addInterceptor(AppHeadersInterceptor()).build())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Runs the request off the main thread and blocks for its status code; use closes the response
     * once the code has been read.
     */
    private fun call(): Int = Device.await(Device.onWorker {
        val request = Request.Builder().url("${server.baseUrl()}/${server.appId}").build()
        ClientProvider.get().newCall(request).execute().use { it.code }
    })

    @Test
    fun s28_inactiveVersionAnswer_reachesTheService() {
        // Neither listed version is the app's own, so the server answers 403.
        server.setActiveVersions("9.0", "9.1")

        assertEquals(403, call())
        // The report reaches the service after the response returns, so the test waits before
        // comparing.
        Device.waitUntil { service.inactive.isNotEmpty() }
        // The active versions reach the service joined by a comma with no space, so "9.0" and
        // "9.1" arrive as "9.0,9.1".
        assertEquals(listOf(settings.applicationVersion to "9.0,9.1"), service.inactive)
    }

    @Test
    fun activeVersion_isNotReported() {
        // Listing the app's own version among the active ones makes the server accept the call.
        server.setActiveVersions(settings.applicationVersion!!, "9.0")

        assertEquals(200, call())
        // Drains the main looper so that any queued report would arrive before the emptiness
        // check.
        idleMain()
        assertTrue(service.inactive.isEmpty())
    }
}
