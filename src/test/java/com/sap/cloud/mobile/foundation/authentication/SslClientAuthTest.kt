/*
 * Robolectric tests for client-certificate authentication against a TLS stub server that asks for
 * a client certificate. start makes this JVM trust the self-signed server and starts it. setClient
 * installs an OkHttp client whose socket factory and trust manager come from an SslClientAuth
 * wrapping a Provider, with a CertificateFailureInterceptor added. call runs one request to the Me
 * endpoint on a worker thread and waits for its code and body. stop restores the trust-store
 * system properties so later tests see them as before.
 */
package com.sap.cloud.mobile.foundation.authentication

import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.MobileServicesServer
import stubs.server.SelfSignedTls

class SslClientAuthTest : FoundationTest() {

    private val tls = SelfSignedTls()
    private val server = MobileServicesServer("com.example.app", tls.serverContext())
    private val trustProperties = listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType")
    /**
     * Captured when the test object is built, before start calls trustInThisJvm; a null value
     * means the property was unset and is cleared again in stop.
     */
    private val savedTrust = trustProperties.associateWith { System.getProperty(it) }
    private lateinit var me: String

    /** A caller's certificate provider: it hands in [certificate], or declines. */
    private class Provider(val certificate: SelfSignedTls.ClientCertificate?) : CertificateProvider {
        /**
         * Counts how often the client asked for a certificate, so a test can check that it was
         * asked only once.
         */
        var requests = 0
        override fun onCertificateRequest(request: CertificateRequest) {
            requests++
            if (certificate == null) request.ignore() else request.proceed(certificate.privateKey, certificate.chain)
        }
        override fun clear() {}
        override fun clear(hostName: String, id: Int) {}
    }

    @Before
    fun start() {
        tls.trustInThisJvm()
        // alice is matched by the certificate subject "alice-phone", so only a certificate issued
        // with that subject signs her in.
        server.signIn().addUser("alice", "unused").certificateSubject("alice-phone")
        server.setAuthType(MobileServicesServer.AUTH_CERTS).setWantClientCertificate(true).start()
        me = server.baseUrl() + "/mobileservices/application/com.example.app/roleservice/application/com.example.app/v2/Me"
    }

    @After
    fun stop() {
        server.stop()
        savedTrust.forEach { (name, value) -> if (value == null) System.clearProperty(name) else System.setProperty(name, value) }
    }

    private fun setClient(provider: Provider) {
        val auth = SslClientAuth(provider)
        ClientProvider.set(OkHttpClient.Builder()
            .sslSocketFactory(auth.sslSocketFactory, auth.trustManager)
            .addInterceptor(CertificateFailureInterceptor(auth))
            .build())
    }

    private fun call(): Pair<Int, String> = Device.await(Device.onWorker {
        // The body is read inside use, so the response is closed after its code and body are
        // taken.
        ClientProvider.get().newCall(Request.Builder().url(me).build()).execute().use { it.code to it.body!!.string() }
    })

    /** S9: the server asks for a client certificate; the caller's certificate signs the user in, and is asked for once. */
    @Test
    fun s9_callerCertificate_signsIn() {
        val provider = Provider(tls.issueClientCertificate("alice-phone"))
        setClient(provider)

        val (code, body) = call()
        assertEquals(200, code)
        assertEquals("alice", JSONObject(body).getString("userName"))
        // A second call must succeed without asking the provider again, which keeps requests at 1.
        assertEquals(200, call().first)
        assertEquals(1, provider.requests)
    }

    /** Without a certificate the server refuses with its challenge; an unknown certificate is refused too. */
    @Test
    fun declinedOrUnknownCertificate_refused() {
        setClient(Provider(null))
        // A declined certificate leaves the server's challenge unanswered: 401.
        assertEquals(401, call().first)

        setClient(Provider(tls.issueClientCertificate("somebody-else")))
        // A certificate whose subject matches no user is refused with 403.
        assertEquals(403, call().first)
    }

    /** The certificate prompt survives a rotation: the recreated screen shows it once again. */
    @Test
    fun chooseCertificate_recreated_showsThePromptOnce() {
        val screen = Robolectric.buildActivity(ChooseCertificateActivity::class.java).setup()
        screen.recreate()
        // Idling the main looper runs pending fragment transactions from the recreation before the
        // dialogs are counted.
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one certificate dialog must exist after recreation, not one per created screen.
        assertEquals(1, screen.get().supportFragmentManager.fragments.count { it is DialogFragment })
        screen.pause().stop().destroy()
    }
}
