/*
 * Checks AppExtensionService. The service reports readiness through a listener, and it builds an
 * OkHttpClient that calls the server with the user's read-only token. startWithSignedInUser brings
 * the service from not ready to ready in order: start the SDK, sign in with the password client,
 * wait for the read-only token state, then make the user current. me sends a request with a given
 * client and checks on the server that the bearer token was a read-only one. The logout test then
 * checks that the readiness, server session, tokens and client all go away.
 */
package com.sap.cloud.mobile.foundation.ext

import com.sap.cloud.mobile.foundation.authentication.OAuth2PasswordProcessor
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.OAuth
import com.sap.cloud.mobile.foundation.model.OAuthClientPassword
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.user.DeviceUserManager
import com.sap.cloud.mobile.foundation.user.User
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowSystemClock
import stubs.server.MobileServicesServer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** S29: the app extension service builds a client that calls the server with the user's read-only token. */
class AppExtensionServiceTest : FoundationTest() {

    private val server = MobileServicesServer("com.example.app")
    private lateinit var appConfig: AppConfig
    private lateinit var alice: stubs.server.SignInServer.User
    /**
     * Thread-safe lists, because the ready and state listeners may append from other threads while
     * the test thread waits on and reads them.
     */
    private val ready = CopyOnWriteArrayList<Boolean>()
    private val states = CopyOnWriteArrayList<ApplicationState>()
    private val stateListener: (ApplicationState) -> Unit = { states += it }

    @Before
    fun setUp() {
        alice = server.signIn().addUser("alice", "secret")
        // Registers a password client for alice that hands out a read-only token alongside the
        // full one.
        server.signIn().addPasswordClient("pw-client", "com.example.app://oauth2redirect", "full-code", "readonly-code", "alice")
        server.start()
        appConfig = AppConfig.createAppConfigFromJsonString(server.appConfigJson())
        // Registered here and removed in tearDown, so this test's listener does not keep recording
        // in later tests.
        ApplicationStates.addStateListener(stateListener)
    }

    @After
    fun tearDown() {
        ApplicationStates.removeStateListener(stateListener)
        server.stop()
    }

    /** The host signs in with the password client (which asks for a read-only token too) and makes the user current. */
    private fun startWithSignedInUser(): AppExtensionService {
        val service = AppExtensionService(appConfig, serviceReadyListener = { ready += it })
        SDKInitializer.start(app, service)
        Device.waitUntil { ready.isNotEmpty() }
        // Before sign-in the service first reports false and builds no client.
        assertEquals(listOf(false), ready)
        assertNull(service.buildReadonlyOkHttpClient())

        val oauth = (appConfig.primaryAuthenticationConfig as OAuth).config
        val processor = OAuth2PasswordProcessor(oauth, oauth.allOAuthClients[0] as OAuthClientPassword, OkHttpClient())
        // Authentication runs on a worker thread, and the test blocks until it ends.
        Device.await(Device.onWorker { processor.authenticate() })
        Device.waitUntil { states.any { it is ApplicationState.ReadonlyTokenGot } }

        runBlocking {
            val users = DeviceUserManager(app)
            users.makeCurrent(users.createUser(User(alice.id, "alice")))
        }
        // Making alice the current user must lead to a second report, which must be true.
        Device.waitUntil { ready.size == 2 }
        assertTrue(ready[1])
        return service
    }

    private fun me(client: OkHttpClient): Pair<Int, String?> {
        val url = "${server.baseUrl()}/mobileservices/application/${server.appId}/roleservice/application/${server.appId}/v2/Me"
        // The call runs on a worker thread; the test thread waits for the resulting code and user
        // name.
        return Device.await(Device.onWorker {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val bearer = response.request.header("Authorization")?.removePrefix("Bearer ")
                // The bearer value is matched against the tokens the server issued, so the
                // assertion checks the token's read-only flag as the server recorded it.
                val token = server.signIn().tokens().firstOrNull { it.accessToken == bearer }
                assertTrue("sent with the read-only token", token?.readonly == true)
                response.code to JSONObject(response.body!!.string()).getString("userName")
            }
        })
    }

    @Test
    fun s29_readonlyClient_callsServerWithReadonlyToken() {
        val service = startWithSignedInUser()

        val client = service.buildReadonlyOkHttpClient()
        assertNotNull(client)
        assertEquals(200 to "alice", me(client!!))
    }

    @Test
    fun userLogout_endsReadonlySession_andNoClientAfter() {
        val service = startWithSignedInUser()
        me(service.buildReadonlyOkHttpClient()!!)
        // a device has been up for a while: the session clearing is not throttled
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))

        ApplicationStates.fireEvent(SDKEvent.UserLogoutEnded(alice.id))
        // The logout event must lead to a third readiness report, which must be false.
        Device.waitUntil { ready.size == 3 }

        assertFalse(ready[2])
        assertTrue(server.requests().contains("POST /mobileservices/sessions/v2/logout 200"))
        // Every read-only token on the server must be revoked.
        assertTrue(server.signIn().tokens().filter { it.readonly }.all { it.isRevoked })
        assertNull(service.buildReadonlyOkHttpClient())
    }
}
