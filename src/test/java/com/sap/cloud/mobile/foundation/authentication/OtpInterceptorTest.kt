/*
 * Tests OtpInterceptor against a stub server that answers alice's requests with a
 * one-time-passcode challenge until her passcode is given. Setup puts alice's session cookie into
 * the WebView CookieManager, sets the settings for this server, and installs a client with
 * OtpInterceptor and WebkitCookieJar, so the request and the web view share one session. Each test
 * starts the request on a worker, brings up the passcode page over the foreground activity with
 * Device.startOver, ends it with Device.finishOver, and only then awaits the request's outcome.
 */
package com.sap.cloud.mobile.foundation.authentication

import android.app.Activity
import android.webkit.CookieManager
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SettingsProvider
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
import org.robolectric.android.controller.ActivityController
import stubs.server.MobileServicesServer
import java.io.IOException

/**
 * alice is signed in (her session cookie is in the WebView's cookie store, which the app's client
 * shares through WebkitCookieJar) and the stub Mobile Services needs her one-time passcode: her
 * requests answer the OTP challenge until the passcode form (mobileservices/OTPForm) took it.
 */
class OtpInterceptorTest : FoundationTest() {

    private val server = MobileServicesServer(APP_ID)
    private lateinit var foreground: ActivityController<Activity>

    @Before
    fun start() {
        server.signIn().addUser("alice", "secret")
        // Basic authentication with an OTP passcode of 123456 for alice, which the first test
        // submits.
        server.setAuthType(MobileServicesServer.AUTH_BASIC).setOtpPasscode("alice", "123456").start()
        // The session cookie is in place before the client exists, so the very first request
        // carries it through WebkitCookieJar.
        CookieManager.getInstance().setCookie(server.baseUrl(), server.signIn().createSession("alice"))
        // The settings hold this server's base URL and the application id.
        SettingsProvider.set(SettingsParameters(server.baseUrl(), APP_ID, "device-1", "1.0"))
        ClientProvider.set(OkHttpClient.Builder()
            .addInterceptor(OtpInterceptor(OtpConfiguration.Builder().build()))
            .cookieJar(WebkitCookieJar())
            .build())
        // Kept as a controller so the tests can pass it to Device.startOver and Device.finishOver.
        foreground = Robolectric.buildActivity(Activity::class.java).setup()
    }

    @After
    fun stop() = server.stop()

    private fun startCall() = Device.onWorker {
        // Returns the body text, which for the application path is JSON naming the app id.
        ClientProvider.get().newCall(Request.Builder().url("${server.baseUrl()}/$APP_ID").build()).execute().use { it.body!!.string() }
    }

    /** S8: an OTP challenge opens the passcode form in the web view; once the passcode is taken the request is sent again. */
    @Test
    fun s8_otpChallenge_passcodeInWebView() {
        val call = startCall()
        val web = Device.startOver(foreground, Device.nextStarted(foreground.get()), WebViewActivity::class.java)
        val page = WebPage(web.get())
        page.load()
        // The passcode is posted to OTPForm, where the server takes it.
        page.submit("${server.baseUrl()}/mobileservices/OTPForm", mapOf("passcode" to "123456"))
        web.newIntent(Device.nextStarted(web.get()))
        Device.finishOver(web, foreground)

        // The body only comes back after the passcode was taken and the request was sent again.
        assertEquals("{\"appId\":\"$APP_ID\"}", Device.await(call))
    }

    /** The user closes the form without a passcode: the request fails. */
    @Test
    fun formClosed_fails() {
        val call = startCall()
        val web = Device.startOver(foreground, Device.nextStarted(foreground.get()), WebViewActivity::class.java)
        // The web view is closed without any submit; await must then throw an IOException.
        Device.finishOver(web, foreground)
        try {
            Device.await(call)
            fail()
        } catch (expected: IOException) {
        }
    }

    private companion object {
        const val APP_ID = "com.example.app"
    }
}
