/*
 * Tests BasicAuthDialogAuthenticator on an OkHttp client against a server that asks for basic
 * authentication. The server runs over TLS with a self-signed certificate that the client trusts,
 * and each test installs a client with the authenticator under test. A call runs on a worker
 * thread, and when it meets a challenge the authenticator starts BasicAuthActivity from the
 * foreground activity. answerDialog builds that activity from the recorded intent and answers its
 * dialog, after which the waiting call goes on. The proxy test calls authenticate directly with a
 * 407 response built by hand.
 */
package com.sap.cloud.mobile.foundation.authentication

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import com.sap.cloud.mobile.foundation.R
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import okhttp3.Credentials
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.MobileServicesServer
import stubs.server.SelfSignedTls

class BasicAuthDialogAuthenticatorTest : FoundationTest() {

    private val tls = SelfSignedTls()
    /**
     * The server and the client share one self-signed TLS setup, because the last test shows that
     * credentials are not sent over plain HTTP by default.
     */
    private val server = MobileServicesServer("com.example.app", tls.serverContext())
    private lateinit var me: String
    private lateinit var foreground: Activity

    @Before
    fun startServer() {
        server.signIn().addUser("alice", "secret")
        server.setAuthType(MobileServicesServer.AUTH_BASIC).start()
        me = server.baseUrl() + "/mobileservices/application/com.example.app/roleservice/application/com.example.app/v2/Me"
        // A set-up activity that the authenticator's dialog activity is started from; the tests
        // read its started intents.
        foreground = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Replaces the client that ClientProvider hands out, trusting the server through the test's
     * trust manager.
     */
    private fun setClient(authenticator: BasicAuthDialogAuthenticator) = ClientProvider.set(OkHttpClient.Builder()
        .sslSocketFactory(tls.clientSocketFactory(), tls.trustManager())
        .authenticator(authenticator)
        .build())

    /**
     * Returns the pending call without waiting for it, so the test can answer the dialog while the
     * call is blocked on it.
     */
    private fun startCall() = Device.onWorker { ClientProvider.get().newCall(Request.Builder().url(me).build()).execute().use { it.code } }

    /** The person's part: the dialog BasicAuthActivity shows is answered. */
    private fun answerDialog(userName: String?, password: String = "") {
        // Device.nextStarted takes the intent the foreground activity started, and building the
        // activity from it shows the dialog.
        Robolectric.buildActivity(BasicAuthActivity::class.java, Device.nextStarted(foreground)).setup()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // A null user name cancels the dialog instead of answering it.
        if (userName == null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        } else {
            dialog.findViewById<EditText>(R.id.username).setText(userName)
            dialog.findViewById<EditText>(R.id.password).setText(password)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
    }

    /** S6: a basic challenge shows the credentials dialog; its answer signs the request in, and is kept for the next challenge. */
    @Test
    fun s6_basicChallenge_dialogAnswerSignsIn() {
        setClient(BasicAuthDialogAuthenticator())

        val first = startCall()
        answerDialog("alice", "secret")
        assertEquals(200, Device.await(first))

        // The second call gets 200 and no activity is started, which shows the first answer was
        // kept and used again.
        assertEquals(200, Device.await(startCall()))
        assertNull(shadowOf(foreground).nextStartedActivity)
    }

    /** A refused answer asks again; a cancelled dialog ends the challenge with the server's 401. */
    @Test
    fun wrongPasswordAsksAgain_cancelEnds() {
        setClient(BasicAuthDialogAuthenticator())

        val call = startCall()
        // The wrong password draws another challenge and a second dialog. Cancelling that dialog
        // hands the server's 401 back to the caller.
        answerDialog("alice", "wrong")
        answerDialog(null)
        assertEquals(401, Device.await(call))
    }

    /** A proxy's 407 challenge names its realm in Proxy-Authenticate and is answered in Proxy-Authorization. */
    @Test
    fun proxyChallenge_answeredWithStoredCredential() {
        val store = BasicAuthInMemoryStore()
        // The credential is keyed by the proxy's origin and by the realm that the challenge header
        // names.
        store.storeCredential(HttpUrl.Builder().scheme("https").host("proxy.example").build().toString(), "Corp", arrayOf("alice", "secret"))
        val request = Request.Builder().url("https://proxy.example/data").build()
        val challenge = Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(407).message("Proxy Authentication Required")
            .header("Proxy-Authenticate", "Basic realm=\"Corp\"").build()

        // No route is passed; the 407 code alone is what makes the answer carry
        // Proxy-Authorization.
        val answer = BasicAuthDialogAuthenticator(store).authenticate(null, challenge)
        assertEquals(Credentials.basic("alice", "secret"), answer?.header("Proxy-Authorization"))
    }

    /** Over plain HTTP the credentials are not sent unless the caller allows it. */
    @Test
    fun plainHttp_refusedUnlessAllowed() {
        val plain = MobileServicesServer("com.example.app").setAuthType(MobileServicesServer.AUTH_BASIC)
        plain.signIn().addUser("alice", "secret")
        plain.start()
        try {
            me = plain.baseUrl() + "/mobileservices/application/com.example.app/roleservice/application/com.example.app/v2/Me"
            setClient(BasicAuthDialogAuthenticator())
            // Over plain HTTP the default authenticator gives up: the 401 comes back and no dialog
            // activity is started.
            assertEquals(401, Device.await(startCall()))
            assertNull(shadowOf(foreground).nextStartedActivity)

            // The second argument allows plain HTTP, after which the dialog is shown and its
            // answer signs in.
            setClient(BasicAuthDialogAuthenticator(null, true))
            val call = startCall()
            answerDialog("alice", "secret")
            assertEquals(200, Device.await(call))
        } finally {
            plain.stop()
        }
    }
}
