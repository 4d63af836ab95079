/*
 * Checks that the client handed to ClientProvider talks to a local mobile-services server through
 * the SDK's interceptors. Each test starts the server for API-key-only access, then builds the
 * client with setClient, optionally with more interceptors or a cookie jar. Requests go out
 * through call, which always uses whatever ClientProvider currently holds. The tests then check
 * three things: the headers on the request that actually went over the wire, the server's own
 * records, and the shared ApplicationStates.
 */
package com.sap.cloud.mobile.foundation.common

import android.provider.Settings
import android.webkit.CookieManager
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.networking.APIKeyInterceptor
import com.sap.cloud.mobile.foundation.networking.AppHeadersInterceptor
import com.sap.cloud.mobile.foundation.networking.BlockedUserInterceptor
import com.sap.cloud.mobile.foundation.networking.CorrelationInterceptor
import com.sap.cloud.mobile.foundation.networking.CsrfTokenInterceptor
import com.sap.cloud.mobile.foundation.networking.WebkitCookieJar
import com.sap.cloud.mobile.foundation.networking.PassportInterceptor
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.jdsr.passport.EncodeDecode
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.server.MobileServicesServer

class ClientProviderTest : FoundationTest() {

    /**
     * A new server per test instance; startServer starts it and stopServer stops it, so no
     * registrations or request logs carry over between tests.
     */
    private val server = MobileServicesServer("com.example.app")
    private lateinit var appConfig: AppConfig
    private lateinit var me: String

    @Before
    fun startServer() {
        server.signIn().addUser("alice", "secret")
        // API-key-only access with key "key-1" mapped to user alice, so a request without that key
        // is refused with 401, as the last test relies on.
        server.setAuthType(MobileServicesServer.AUTH_API_KEY_ONLY).setApiKey("key-1").setApiKeyUser("alice").start()
        // The device id written here is the value later expected in the X-SMP-DEVICEID header and
        // in the server's registration record.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        appConfig = AppConfig.createAppConfigFromJsonString(server.appConfigJson())
        // The role service's Me endpoint, which answers with the signed-in user's name and is the
        // request most tests send.
        me = appConfig.serviceUrl + "mobileservices/application/com.example.app/roleservice/application/com.example.app/v2/Me"
    }

    @After
    fun stopServer() = server.stop()

    /** The client as the app builds it for an API-key application, handed to ClientProvider. */
    private fun setClient(extra: OkHttpClient.Builder.() -> Unit = {}) {
        SDKInitializer.start(app, arrayOf(), "key-1")
        // SettingsProvider has to be set before the next statement, because the API key is read
        // from it there and the !! throws if the settings hold no key.
        SettingsProvider.set(SettingsParameters(app, appConfig))
        val csrfUrl = appConfig.serviceUrl + "odata/applications/v4/${appConfig.appID}"
        // The extra block is applied after the five SDK interceptors, so anything a test adds (a
        // cookie jar, BlockedUserInterceptor) sits after them in the chain.
        ClientProvider.set(OkHttpClient.Builder()
            .addInterceptor(APIKeyInterceptor(SettingsProvider.get().apiKey!!))
            .addInterceptor(AppHeadersInterceptor())
            .addInterceptor(CsrfTokenInterceptor(csrfUrl))
            .addInterceptor(PassportInterceptor())
            .addInterceptor(CorrelationInterceptor())
            .apply(extra)
            .build())
    }

    /**
     * Runs synchronously on the calling thread, and the caller must close the response, which
     * every test does with use or close.
     */
    private fun call(request: Request): Response = ClientProvider.get().newCall(request).execute()

    /** S2: a request through ClientProvider's client carries the SDK's headers, and the server takes it. */
    @Test
    fun s2_clientProviderClient_sendsTheSdkHeaders() {
        setClient()
        ClientProvider.putHeader("X-Custom", "custom")

        call(Request.Builder().url(me).build()).use { response ->
            assertEquals(200, response.code)
            assertEquals("alice", JSONObject(response.body!!.string()).getString("userName"))
            // The network response's request is the one sent over the wire after every interceptor
            // has added its headers, so the header checks below see the final request.
            val sent = response.networkResponse!!.request
            assertEquals("key-1", sent.header("X-API-KEY"))
            assertEquals("com.example.app", sent.header("X-SMP-APPID"))
            assertEquals("device-1", sent.header("X-SMP-DEVICEID"))
            assertEquals(appConfig.applicationVersion, sent.header("X-APP-VERSION"))
            assertEquals("Android", JSONObject(sent.header("x-device-info")!!).getString("Platform"))
            assertEquals(app.packageName, JSONObject(sent.header("x-device-info")!!).getString("ClientAppID"))
            assertEquals("custom", sent.header("X-Custom"))
            assertNotNull(sent.header("Accept-Language"))
            assertNotNull(sent.header("X-SAP-CorrelationID"))
            // The passport header is a hex string; it is turned back into bytes before being
            // decoded.
            val passport = EncodeDecode.decodeBytePassport(hexToBytes(sent.header("SAP-PASSPORT")!!))
            assertEquals("HTTP_Request", passport.action)
        }
        assertTrue(ApplicationStates.authenticated)
        // single() fails unless the call led to exactly one registration on the server.
        val registration = server.registrations().single()
        assertEquals("device-1", registration.deviceId)
        assertEquals("alice", registration.userName)
    }

    /** On a cookie session the server refuses a request without a CSRF token; the interceptor fetches one and sends the request again. */
    @Test
    fun csrf_refusedRequestIsRetriedWithAFetchedToken() {
        // The cookie jar lets the session cookie set in the CookieManager on the next line travel
        // with the request, giving the server a cookie session in which it asks for a CSRF token.
        setClient { cookieJar(WebkitCookieJar()) }
        CookieManager.getInstance().setCookie(appConfig.serviceUrl, server.signIn().createSession("alice"))
        val post = Request.Builder()
            .url(appConfig.serviceUrl + "mobileservices/application/com.example.app/Storage/v1/runtime/application/com.example.app/currentuser/prefs/color")
            .post("{\"value\":\"red\"}".toRequestBody("application/json".toMediaType()))
            .build()

        call(post).use { assertEquals(201, it.code) }
        assertEquals("{\"value\":\"red\"}", server.getSetting(MobileServicesServer.userScope("alice"), "prefs/color"))
        // Each server log entry ends with the status code after the last space; the first POST
        // being 403 proves the request was refused once and then sent again with a token.
        assertEquals(403, server.requests().first { it.startsWith("POST") }.substringAfterLast(' ').toInt())
    }

    /** Refusals: a challenge ends the session; a blocked device reaches the callback once; an inactive version reaches the services. */
    @Test
    fun refusals_sessionBlockAndInactiveVersion() {
        // Collects every block the BlockedUserInterceptor reports, so the test can count them.
        val blocks = mutableListOf<BlockedUserInterceptor.BlockType>()
        val service = object : MobileService() {
            val states = mutableListOf<ApplicationState>()
            override fun onStateChange(state: ApplicationState) { states += state }
        }
        setClient { addInterceptor(BlockedUserInterceptor { blocks += it }) }
        SDKInitializer.initializeService(service)
        // The first successful call sets the authenticated state that the next step expects to be
        // cleared.
        call(Request.Builder().url(me).build()).close()
        assertTrue(ApplicationStates.authenticated)

        // A request carrying a wrong key is answered with 401, and that refusal must switch
        // ApplicationStates.authenticated back to false.
        call(Request.Builder().url(me).header("X-API-KEY", "wrong").build()).use { assertEquals(401, it.code) }
        assertFalse(ApplicationStates.authenticated)

        server.blockDevice("device-1", "TRAFFIC_BLOCKED")
        // Both blocked calls get 403, yet the list below must hold only one entry, so repeated
        // blocks reach the callback once.
        repeat(2) { call(Request.Builder().url(me).build()).use { assertEquals(403, it.code) } }
        assertEquals(listOf(BlockedUserInterceptor.BlockType.TRAFFIC_BLOCKED), blocks)

        server.blockDevice("device-1", null)
        // With 9.0 as the only active version the next call gets 403, and the state the service
        // receives carries "9.0".
        server.setActiveVersions("9.0")
        call(Request.Builder().url(me).build()).use { assertEquals(403, it.code) }
        // Lets pending main-thread work run before the service's recorded states are checked.
        idleMain()
        assertTrue(service.states.contains(ApplicationState.ApplicationInactive("9.0")))
    }

    /** getWithApiKeyHeader adds the settings' API key; the plain client does not. */
    @Test
    fun withApiKeyHeader_addsTheSettingsKey() {
        SDKInitializer.start(app, arrayOf(), "key-1")
        SettingsProvider.set(SettingsParameters(app, appConfig))
        // A bare client with no interceptors, so only getWithApiKeyHeader can add the key.
        ClientProvider.set(OkHttpClient())
        ClientProvider.getWithApiKeyHeader().newCall(Request.Builder().url(me).build()).execute().use {
            assertEquals("key-1", it.request.header("X-API-KEY"))
        }
        // The same bare client, used directly through ClientProvider.get, sends no key and is
        // refused by the API-key-only server.
        call(Request.Builder().url(me).build()).use { assertEquals(401, it.code) }
    }

    /**
     * Reads two hex digits per byte; for example "0aff" has length 4, so it gives 2 bytes: 10 and
     * 255, which toByte stores as -1.
     */
    private fun hexToBytes(hex: String) = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
