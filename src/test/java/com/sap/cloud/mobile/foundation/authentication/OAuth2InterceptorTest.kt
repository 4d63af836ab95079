/*
 * Drives the authorization-code grant of OAuth2Interceptor end to end under Robolectric: a request
 * without a token is challenged, the interceptor starts an activity for sign-in, the test plays
 * the person's part against the stub identity provider and hands the redirect back, and the held
 * request then completes. Each test installs a client with OAuth2Interceptor over one processor
 * and the shared in-memory store, so tokens written during the grant can be read back with
 * store.getToken(me). The request runs on a worker while the test thread steps the activities;
 * started intents are taken one at a time with Device.nextStarted in the order they were started,
 * and Device.await collects the request's result at the end.
 */
package com.sap.cloud.mobile.foundation.authentication

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.OAuth
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.WebPage
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.MobileServicesServer
import java.io.IOException

class OAuth2InterceptorTest : FoundationTest() {

    private val server = MobileServicesServer("com.example.app")
    private val redirect = "com.example.app://oauth2redirect"
    private lateinit var appConfig: AppConfig
    private lateinit var me: String
    /**
     * One in-memory store per test instance, read directly by the tests to see which token the
     * interceptor kept and under which URL.
     */
    private val store = OAuth2TokenInMemoryStore()

    @Before
    fun startServer() {
        server.signIn().addUser("alice", "secret")
        server.signIn().addOAuthClient("client-1", redirect)
        server.start()
        appConfig = AppConfig.createAppConfigFromJsonString(server.appConfigJson())
        // The Me URL is built from the configuration's service URL, and it is also the key the
        // tests look tokens up by.
        me = appConfig.serviceUrl + "mobileservices/application/com.example.app/roleservice/application/com.example.app/v2/Me"
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Runs on the calling thread, asserts a 200 and returns userName from the JSON body; the tests
     * call it inside Device.onWorker.
     */
    private fun userName(request: Request): String = ClientProvider.get().newCall(request).execute().use {
        assertEquals(200, it.code)
        JSONObject(it.body!!.string()).getString("userName")
    }

    /** The person's part on the sign-in page: credentials given, the identity provider redirects. */
    private fun signIn(authorizationUrl: Uri): Uri {
        // A separate client with redirects turned off, so the identity provider's 302 is read here
        // instead of being followed to the app's custom-scheme redirect URL.
        val page = OkHttpClient.Builder().followRedirects(false).build()
        // The credentials go as a basic Authorization header, which the stub sign-in page accepts
        // in place of a filled-in form.
        page.newCall(Request.Builder().url(authorizationUrl.toString()).header("Authorization", Credentials.basic("alice", "secret")).build())
            .execute().use {
                assertEquals(302, it.code)
                // The Location header carries the redirect URL with the code.
                return Uri.parse(it.header("Location"))
            }
    }

    /**
     * S5: a request challenged with 401 runs the authorization-code grant in the browser
     * (the redirect handed back where OAuth2RedirectActivity receives it), the code is exchanged,
     * the token stored and the request replayed; an expired access token is then refreshed.
     */
    @Test
    fun s5_browserAuthorizationCode_thenRefresh() {
        val oauth = appConfig.primaryAuthenticationConfig as OAuth
        ClientProvider.set(OkHttpClient.Builder()
            .addInterceptor(OAuth2Interceptor(OAuth2BrowserProcessor(oauth.config, null, null, OAuth2WebOption.BROWSER), store))
            .build())
        // The sign-in activity is started from this foreground activity, and
        // Device.nextStarted(foreground) takes that intent.
        val foreground = Robolectric.buildActivity(Activity::class.java).setup().get()

        // The request starts on a worker and stays inside the interceptor until the grant ends,
        // leaving the test thread free to step the activities.
        val first = Device.onWorker { userName(Request.Builder().url(me).build()) }
        // The intent started from the foreground activity becomes OAuth2AuthorizationActivity,
        // which in turn starts the browser intent.
        val authorization = Robolectric.buildActivity(OAuth2AuthorizationActivity::class.java, Device.nextStarted(foreground)).setup()
        val browser = Device.nextStarted(authorization.get())
        // With OAuth2WebOption.BROWSER the authorization URL leaves the app as an ACTION_VIEW
        // intent whose data is that URL.
        assertEquals(Intent.ACTION_VIEW, browser.action)
        val redirected = signIn(browser.data!!)
        // The redirect must be the configured redirect URL with the code as its first query
        // parameter.
        assertTrue(redirected.toString().startsWith("$redirect?code="))
        // The redirect reaches OAuth2RedirectActivity as a VIEW intent, as a browser would deliver
        // it; create alone is enough for it to pass the result on.
        val redirectActivity = Robolectric.buildActivity(OAuth2RedirectActivity::class.java, Intent(Intent.ACTION_VIEW, redirected)).create().get()
        // The intent it starts is delivered to the still-running authorization activity as a new
        // intent, which completes the grant and lets the waiting request go on.
        authorization.newIntent(Device.nextStarted(redirectActivity))
        assertEquals("alice", Device.await(first))

        val token = store.getToken(me)!!
        // The server issued exactly one token, and the stored token is that one.
        assertEquals(server.signIn().tokens().single().accessToken, token.accessToken)

        // After expiry the next request must use the refresh token: the access token changes while
        // the refresh token stays the same.
        server.signIn().expireAccessTokens()
        assertEquals("alice", Device.await(Device.onWorker { userName(Request.Builder().url(me).build()) }))
        val refreshed = store.getToken(me)!!
        assertNotEquals(token.accessToken, refreshed.accessToken)
        assertEquals(token.refreshToken, refreshed.refreshToken)
    }

    /** S5: the authorization-code grant in the SDK's web view; the person signs in on the page. */
    @Test
    fun s5_webViewAuthorizationCode() {
        val oauth = appConfig.primaryAuthenticationConfig as OAuth
        ClientProvider.set(OkHttpClient.Builder()
            .addInterceptor(OAuth2Interceptor(OAuth2WebViewProcessor(oauth.config), store))
            .build())
        val foreground = Robolectric.buildActivity(Activity::class.java).setup().get()

        val call = Device.onWorker { userName(Request.Builder().url(me).build()) }
        val web = Robolectric.buildActivity(WebViewActivity::class.java, Device.nextStarted(foreground)).setup()
        val page = WebPage(web.get())
        // load returns the URL the page ended on; it equals the start URL, so nothing redirected
        // before sign-in.
        assertEquals(page.startUrl, page.load())
        // Submitting the form must end on the redirect URL with a code.
        assertTrue(page.submit(page.startUrl, mapOf("username" to "alice", "password" to "secret")).startsWith("$redirect?code="))
        // The intent the web view activity started is fed back to it, which hands the code on to
        // the grant.
        web.newIntent(Device.nextStarted(web.get()))
        // The activity is torn down before the request's result is awaited.
        web.pause().stop().destroy()

        assertEquals("alice", Device.await(call))
        assertEquals(server.signIn().tokens().single().accessToken, store.getToken(me)!!.accessToken)
    }

    /** A refused refresh drops the token; a silent call then fails instead of showing a sign-in. */
    @Test
    fun refusedRefresh_dropsTokenAndSilentCallFails() {
        val oauth = appConfig.primaryAuthenticationConfig as OAuth
        ClientProvider.set(OkHttpClient.Builder()
            .addInterceptor(OAuth2Interceptor(OAuth2BrowserProcessor(oauth.config), store))
            .build())
        // A real access token for alice, paired with a refresh token the server never issued, so
        // the refresh after expiry is refused.
        val issued = server.signIn().issueToken("alice", "client-1")
        store.storeToken(OAuth2Token.createOAuth2TokenFromJsonString(
            "{\"access_token\":\"${issued.accessToken}\",\"refresh_token\":\"not-known\",\"expires_in\":3600}"), me)
        // Expiring the access token makes the next request try the refresh.
        server.signIn().expireAccessTokens()

        try {
            // The call goes out through SDKUtils.newSilentCall; an IOException is the only
            // accepted outcome, and a response with any status fails the test.
            Device.await(Device.onWorker { SDKUtils.newSilentCall(ClientProvider.get(), Request.Builder().url(me).build()).execute() })
            fail("a refused refresh gave a response")
        } catch (expected: IOException) {
        }
        // The refused refresh must also remove the token stored for me.
        assertNull(store.getToken(me))
    }
}
