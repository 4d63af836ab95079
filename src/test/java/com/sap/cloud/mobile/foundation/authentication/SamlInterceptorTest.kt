package com.sap.cloud.mobile.foundation.authentication

import android.app.Activity
import android.net.Uri
import android.provider.Settings
import android.webkit.WebView
import com.sap.cloud.mobile.foundation.R
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.networking.WebkitCookieJar
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.WebPage
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.MobileServicesServer
import stubs.server.SignInServer
import java.io.IOException

class SamlInterceptorTest : FoundationTest() {

    private val server = MobileServicesServer("com.example.app")
    private lateinit var me: String
    private lateinit var foreground: Activity

    @Before
    fun start() {
        server.signIn().addUser("alice", "secret")
        server.setAuthType(MobileServicesServer.AUTH_SAML).start()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val settings = SettingsParameters(app, AppConfig.createAppConfigFromJsonString(server.appConfigJson()))
        me = server.baseUrl() + "/mobileservices/application/com.example.app/roleservice/application/com.example.app/v2/Me"
        ClientProvider.set(OkHttpClient.Builder().addInterceptor(SamlInterceptor(settings)).cookieJar(WebkitCookieJar()).build())
        foreground = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stop() = server.stop()

    private fun startCall() = Device.onWorker { ClientProvider.get().newCall(Request.Builder().url(me).build()).execute().use { it.code } }

    /** Plays the person's part on the identity provider's page, then the redirect closes the web view. */
    private fun signIn(web: ActivityController<WebViewActivity>) {
        val page = WebPage(web.get())
        val relay = Uri.parse(page.load()).getQueryParameter("RelayState")!!
        page.submit(server.baseUrl() + SignInServer.SAML_LOGIN_PATH, mapOf("username" to "alice", "password" to "secret", "RelayState" to relay))
        web.newIntent(Device.nextStarted(web.get()))
        web.pause().stop().destroy()
    }

    /** S7: a SAML challenge opens the identity provider in the web view; after sign-in the request is sent again with the session. */
    @Test
    fun s7_samlChallenge_signInInWebView() {
        val call = startCall()
        val web = Robolectric.buildActivity(WebViewActivity::class.java, Device.nextStarted(foreground)).setup()
        signIn(web)

        assertEquals(200, Device.await(call))
    }

    /** The device turns while the sign-in page is shown: the page comes back and signing in still completes. */
    @Test
    fun recreatedWebView_signInStillCompletes() {
        val call = startCall()
        val web = Robolectric.buildActivity(WebViewActivity::class.java, Device.nextStarted(foreground)).setup().recreate()
        signIn(web)

        assertEquals(200, Device.await(call))
    }

    /** A page that is not an http URL, such as about:blank, is passed over while waiting for the end URL. */
    @Test
    fun nonHttpPage_signInStillCompletes() {
        val call = startCall()
        val web = Robolectric.buildActivity(WebViewActivity::class.java, Device.nextStarted(foreground)).setup()
        val webView = web.get().findViewById<WebView>(R.id.webview)
        shadowOf(webView).webViewClient.onPageStarted(webView, "about:blank", null)
        signIn(web)

        assertEquals(200, Device.await(call))
    }

    /** Closing the web view without signing in fails the request. */
    @Test
    fun closedWithoutSignIn_fails() {
        val call = startCall()
        val web = Robolectric.buildActivity(WebViewActivity::class.java, Device.nextStarted(foreground)).setup()
        web.pause().stop().destroy()
        try {
            Device.await(call)
            fail()
        } catch (expected: IOException) {
        }
    }
}
