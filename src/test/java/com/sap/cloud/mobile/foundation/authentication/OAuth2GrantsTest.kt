/*
 * Checks two OAuth 2 grants that need no browser, the resource-owner password grant and the
 * client-credential grant, against a stub server that holds a user, a password client and a
 * client-credential client. Each test builds an OkHttp client whose OAuth2Interceptor wraps one
 * grant processor (and, for the password grant, a token store), installs it with
 * ClientProvider.set, and then calls get, so every request in a test passes through that
 * interceptor. The setup must run before any test: the user and clients are registered before the
 * server starts, and the Me URL can only be built once the server has a base URL.
 */
package com.sap.cloud.mobile.foundation.authentication

import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.OAuth
import com.sap.cloud.mobile.foundation.model.OAuthClientPassword
import com.sap.cloud.mobile.foundation.securestore.SecureKeyValueStore
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.server.MobileServicesServer

class OAuth2GrantsTest : FoundationTest() {

    private val server = MobileServicesServer("com.example.app")
    /**
     * Built from the server's base URL in start, so it is lateinit rather than set at
     * construction.
     */
    private lateinit var me: String

    @Before
    fun start() {
        server.signIn().addUser("alice", "secret")
        // The arguments are passed as they stand; the passcode test below registers the same
        // client id again with a different passcode and a null fourth argument.
        server.signIn().addPasswordClient("pw-client", "com.example.app://oauth2redirect", "pass-1", "ro-pass-1", "alice")
        server.signIn().addClientCredentialsClient("cc-client", "cc-secret")
        server.start()
        // Me answers with the signed-in user as JSON with a userName field, which the tests read
        // to see whose token was sent.
        me = server.baseUrl() + "/mobileservices/application/com.example.app/roleservice/application/com.example.app/v2/Me"
    }

    @After
    fun stop() = server.stop()

    /**
     * Runs the request on whatever client ClientProvider holds at that moment, blocks until the
     * worker finishes, and returns the status code with the body text; use closes the response
     * after the body is read. When a grant is refused the tests expect an IOException to come out
     * of this call.
     */
    private fun get(url: String): Pair<Int, String> = Device.await(Device.onWorker {
        ClientProvider.get().newCall(Request.Builder().url(url).build()).execute().use { it.code to it.body!!.string() }
    })

    /**
     * S5: the password grant of a client the configuration names, its token kept in the persistent
     * store (found again after the store is reopened); the readonly token reaches the services.
     */
    @Test
    fun s5_passwordGrant_persistentStore() {
        // The configuration is read from the stub's own JSON, so its token endpoint and client
        // match the running server.
        val config = AppConfig.createAppConfigFromJsonString(server.appConfigJson())
        val oauth = (config.primaryAuthenticationConfig as OAuth).config
        // single() fails the test unless the configuration names exactly one client, and the cast
        // fails unless that client is a password client.
        val client = oauth.allOAuthClients.single() as OAuthClientPassword
        val readonly = mutableListOf<ApplicationState.ReadonlyTokenGot>()
        // Every application state change reaches this listener; only ReadonlyTokenGot states are
        // kept, and the end of the test waits for one.
        SDKInitializer.start(app, object : MobileService() {
            override fun onStateChange(state: ApplicationState) {
                if (state is ApplicationState.ReadonlyTokenGot) readonly += state
            }
        })
        // open(null) opens the store without a caller-given key; the same store name is opened
        // again further down.
        val secureStore = SecureKeyValueStore(app, "s5tokens").apply { open(null) }
        // The interceptor gets the password-grant processor and a persistent store, so the token
        // fetched on the first request is written into secureStore.
        ClientProvider.set(OkHttpClient.Builder()
            .addInterceptor(OAuth2Interceptor(OAuth2PasswordProcessor(oauth, client, null), OAuth2TokenPersistentStore(secureStore)))
            .build())

        // The first request carries no token; a 200 with alice's name shows the grant ran and its
        // token was attached.
        val (code, body) = get(me)
        assertEquals(200, code)
        assertEquals("alice", JSONObject(body).getString("userName"))

        // Closing and opening a new instance under the same name shows the token was written to
        // storage, not only held by the first instance.
        secureStore.close()
        val reopened = SecureKeyValueStore(app, "s5tokens").apply { open(null) }
        // Tokens are looked up by the URL they were stored for; the !! fails the test when nothing
        // is found.
        val stored = OAuth2TokenPersistentStore(reopened).getToken(me)!!
        // The stored token must be one the server issued, and not a readonly one.
        assertTrue(server.signIn().tokens().any { it.accessToken == stored.accessToken && !it.readonly })
        // The readonly token comes through the state listener and can arrive after get returns, so
        // the test waits for it.
        Device.waitUntil { readonly.isNotEmpty() }
        assertTrue(server.signIn().tokens().any { it.accessToken == readonly[0].readonlyToken.accessToken && it.readonly })
    }

    /** A passcode with form-reserved characters reaches the token endpoint as it is. */
    @Test
    fun passwordGrant_passcodeWithReservedCharacters() {
        // The passcode holds & and +, which must be form-encoded in the token request; if either
        // were sent raw the server would read a different passcode, so a 200 shows it arrived
        // unchanged.
        server.signIn().addPasswordClient("pw-client", "com.example.app://oauth2redirect", "p&ss+1", null, "alice")
        val oauth = (AppConfig.createAppConfigFromJsonString(server.appConfigJson()).primaryAuthenticationConfig as OAuth).config
        val client = oauth.allOAuthClients.single() as OAuthClientPassword
        ClientProvider.set(OkHttpClient.Builder().addInterceptor(OAuth2Interceptor(OAuth2PasswordProcessor(oauth, client, null))).build())
        assertEquals(200, get(me).first)
    }

    /** S5: the client-credential grant with the client's secret; a wrong secret fails the request. */
    @Test
    fun s5_clientCredentialGrant() {
        val oauth = (AppConfig.createAppConfigFromJsonString(server.appConfigJson()).primaryAuthenticationConfig as OAuth).config
        // The client is built by hand instead of read from the configuration, with an empty
        // redirect URL, since nothing is redirected in a client-credential grant.
        val processor = OAuth2ClientCredentialGrantProcessor(oauth, com.sap.cloud.mobile.foundation.model.OAuthClient.Builder()
            .clientID("cc-client").redirectURL("").grantType("client_credentials").build(), null)
        // The secret is set on the processor after construction and before its first request.
        processor.secret = "cc-secret"
        ClientProvider.set(OkHttpClient.Builder().addInterceptor(OAuth2Interceptor(processor)).build())
        assertEquals(200, get(server.baseUrl() + "/com.example.app").first)

        // A second processor with a wrong secret and a new client, so nothing from the first part
        // is reused.
        val refused = OAuth2ClientCredentialGrantProcessor(oauth, com.sap.cloud.mobile.foundation.model.OAuthClient.Builder()
            .clientID("cc-client").redirectURL("").grantType("client_credentials").build(), null).apply { secret = "wrong" }
        ClientProvider.set(OkHttpClient.Builder().addInterceptor(OAuth2Interceptor(refused)).build())
        // A refused grant yields no response at all: get must throw an IOException, and reaching
        // fail means the request went through.
        try {
            get(server.baseUrl() + "/com.example.app")
            org.junit.Assert.fail()
        } catch (expected: java.io.IOException) {
        }
    }
}
