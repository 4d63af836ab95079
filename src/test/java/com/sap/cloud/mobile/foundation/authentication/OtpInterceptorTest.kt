package com.sap.cloud.mobile.foundation.authentication

import android.app.Activity
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.networking.WebkitCookieJar
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.WebPage
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import java.io.IOException
import java.net.InetSocketAddress

/**
 * The stub Mobile Services server has no one-time-passcode sign-in, so this test keeps a small one:
 * /data answers with the OTP challenge until the passcode form (/mobileservices/OTPForm) took the
 * right passcode and set the session cookie; the form then redirects to its finish URL.
 */
class OtpInterceptorTest : FoundationTest() {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private lateinit var base: String
    private lateinit var foreground: ActivityController<Activity>

    private fun HttpExchange.answer(code: Int, body: String = "") {
        val bytes = body.toByteArray()
        sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) responseBody.use { it.write(bytes) }
        close()
    }

    @Before
    fun start() {
        server.createContext("/data") { call ->
            if (call.requestHeaders.getFirst("Cookie")?.contains("otp=ok") == true) {
                call.answer(200, "data")
            } else {
                call.responseHeaders.add("x-smp-authentication", "otp-challenge")
                call.answer(200, "<html>challenge</html>")
            }
        }
        server.createContext("/mobileservices/OTPForm") { call ->
            val form = call.requestBody.readBytes().toString(Charsets.UTF_8)
            if (call.requestMethod == "POST" && form.contains("passcode=123456")) {
                call.responseHeaders.add("Set-Cookie", "otp=ok; Path=/")
                call.responseHeaders.add("Location", "$base/mobileservices/OTPForm?finished=true")
                call.answer(302)
            } else {
                call.answer(200, "<form method=post><input name=passcode></form>")
            }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
        SettingsProvider.set(SettingsParameters(base, "com.example.app", "device-1", "1.0"))
        ClientProvider.set(OkHttpClient.Builder()
            .addInterceptor(OtpInterceptor(OtpConfiguration.Builder().build()))
            .cookieJar(WebkitCookieJar())
            .build())
        foreground = Robolectric.buildActivity(Activity::class.java).setup()
    }

    @After
    fun stop() = server.stop(0)

    private fun startCall() = Device.onWorker { ClientProvider.get().newCall(Request.Builder().url("$base/data").build()).execute().use { it.body!!.string() } }

    /** S8: an OTP challenge opens the passcode form in the web view; once the passcode is taken the request is sent again. */
    @Test
    fun s8_otpChallenge_passcodeInWebView() {
        val call = startCall()
        val web = Device.startOver(foreground, Device.nextStarted(foreground.get()), WebViewActivity::class.java)
        val page = WebPage(web.get())
        page.load()
        page.submit("$base/mobileservices/OTPForm", mapOf("passcode" to "123456"))
        web.newIntent(Device.nextStarted(web.get()))
        Device.finishOver(web, foreground)

        assertEquals("data", Device.await(call))
    }

    /** The user closes the form without a passcode: the request fails. */
    @Test
    fun formClosed_fails() {
        val call = startCall()
        val web = Device.startOver(foreground, Device.nextStarted(foreground.get()), WebViewActivity::class.java)
        Device.finishOver(web, foreground)
        try {
            Device.await(call)
            fail()
        } catch (expected: IOException) {
        }
    }
}
