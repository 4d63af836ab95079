/*
 * Robolectric tests that run the onboarding flow against a local stub Mobile Services server,
 * covering basic authentication, OAuth in a web view or an external browser, SAML, API key, no
 * authentication and client certificates, plus refused sign-in, disabled passcode policy, server
 * errors and a certificate step run without a flow. Each test sets up the server (auth type,
 * users, OAuth clients, policies) and starts it. It then starts the flow with a FlowResult and
 * plays the person's part step by step through waitForStep and tap. Finally it checks the result
 * code and the device user that the user manager has stored.
 */
package com.sap.cloud.mobile.flowv2.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.sap.cloud.mobile.fiori.onboarding.BasicAuthenticationScreen
import com.sap.cloud.mobile.fiori.onboarding.ConfirmPasscodeScreen
import com.sap.cloud.mobile.fiori.onboarding.SetPasscodeScreen
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.ext.FlowActionHandler
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import android.hardware.biometrics.BiometricManager
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.DeviceBiometrics
import androidx.lifecycle.ViewModelProvider
import com.sap.cloud.mobile.flowv2.steps.BasicAuthenticationFragment
import com.sap.cloud.mobile.flowv2.steps.CertsAuthFragment
import com.sap.cloud.mobile.flowv2.steps.CrashReportConsentFragment
import com.sap.cloud.mobile.flowv2.steps.EnableBiometricFragment
import com.sap.cloud.mobile.flowv2.steps.UsageConsentFragment
import com.sap.cloud.mobile.foundation.common.EncryptionState
import com.sap.cloud.mobile.foundation.crash.CrashService
import com.sap.cloud.mobile.foundation.usage.UsageService
import com.sap.cloud.mobile.flowv2.steps.EulaFragment
import com.sap.cloud.mobile.flowv2.steps.SetPasscodeFragment
import com.sap.cloud.mobile.flowv2.steps.VerifyPasscodeFragment
import com.sap.cloud.mobile.foundation.authentication.CertificateProvider
import com.sap.cloud.mobile.foundation.authentication.CertificateRequest
import com.sap.cloud.mobile.foundation.authentication.OAuth2RedirectActivity
import com.sap.cloud.mobile.foundation.authentication.OAuth2WebOption
import com.sap.cloud.mobile.foundation.authentication.SslClientAuth
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.user.DeviceUser
import com.sap.cloud.mobile.foundation.user.DeviceUserManager
import java.io.IOException
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowToast
import stubs.server.MobileServicesServer
import stubs.server.SelfSignedTls

/** F1: onboarding with each sign-in method an app configuration can name. */
class OnboardingFlowTest : FlowTestBase() {

    /**
     * Blocks the test thread on the suspending lookup so assertions can read the stored user
     * directly; a null result means nobody was onboarded, which the server-error test checks.
     */
    private fun currentUser(): DeviceUser? = runBlocking { DeviceUserManager(app).getCurrentUser() }

    /**
     * Waits for the flow's result code first, so the user is read only after the flow has
     * finished; the !! turns a missing user into a test failure.
     */
    private fun assertOnboarded(result: FlowResult, userName: String) {
        assertEquals(Activity.RESULT_OK, waitForResult(result))
        val user = currentUser()!!
        assertEquals(userName, user.name)
        assertTrue(user.onBoarded)
    }

    /**
     * Waits until the basic-authentication step is current before touching its views, then fills
     * both fields and taps OK; the screen is returned so a caller can read field errors
     * afterwards, as the refused sign-in test does.
     */
    private fun signInWithBasic(flow: FlowActivity, user: String, password: String): BasicAuthenticationScreen {
        val screen = waitForStep<BasicAuthenticationFragment>(flow).view<BasicAuthenticationScreen>(R.id.basicAuthenticationScreen)
        screen.userNameField.valueView.setText(user)
        screen.passwordField.valueView.setText(password)
        tap(screen.okButton)
        return screen
    }

    /** The message of the interrupt event that [host]'s flow view model holds. */
    private fun interruptOf(host: AppCompatActivity): String? = ViewModelProvider(host)[FlowViewModel::class.java]
        .businessData.getBusinessData<FlowInterruptEvent>("key.flow.interrupt.event")?.message

    /**
     * Covers both passcode steps: the set step rejects a digitless value and then takes the real
     * one, and the confirm step must get the same passcode.
     */
    private fun setPasscode(flow: FlowActivity, passcode: String = PASSCODE) {
        val set = waitForStep<SetPasscodeFragment>(flow).view<SetPasscodeScreen>(R.id.passCodeScreen)
        // The client policy's rules: a passcode without a digit is not taken.
        set.passCodeInputField.valueView.setText(passcode.filter { !it.isDigit() } + "xxxx")
        // Dropping the digits and padding with four letters keeps the value long but digitless, so
        // done must stay disabled; for a passcode such as "abc123" this enters "abcxxxx".
        assertFalse(set.doneButton.isEnabled)
        set.passCodeInputField.valueView.setText(passcode)
        assertTrue(set.doneButton.isEnabled)
        tap(set.doneButton)
        // The confirm step appears only after done is tapped on the set step, so it is awaited
        // before its field is filled.
        val confirm = waitForStep<VerifyPasscodeFragment>(flow).view<ConfirmPasscodeScreen>(R.id.confirmPassCodeScreen)
        confirm.confirmPassCodeInputField.valueView.setText(passcode)
        tap(confirm.doneButton)
    }

    @Test
    fun f1_basicAuth_eulaSignInPasscode_onboards() {
        server.setAuthType(MobileServicesServer.AUTH_BASIC)
        server.signIn().addUser("alice", "secret")
        server.start()
        // The global password policy is registered after start; it supplies the rules that
        // setPasscode's digitless attempt runs against.
        server.putPolicy(MobileServicesServer.GLOBAL, "passwordPolicy", POLICY)
        val result = FlowResult()
        val flow = startFlow(context().build(), result)

        // The EULA is not excluded in this test, so it is the first step and must be confirmed
        // before sign-in appears.
        tap(waitForStep<EulaFragment>(flow).view(R.id.eula_confirm))
        signInWithBasic(flow, "alice", "secret")
        setPasscode(flow)

        assertOnboarded(result, "alice")
        // Checks the server side as well: a registration must exist that ties alice to this test's
        // device id.
        assertTrue(server.registrations().any { it.userName == "alice" && it.deviceId == DEVICE_ID })
    }

    @Test
    fun f1_enableBiometricAndConsents_withTheirServicesStarted() {
        server.setAuthType(MobileServicesServer.AUTH_BASIC)
        server.signIn().addUser("alice", "secret")
        server.start()
        // Adds the fingerprint flag by replacing the closing brace of the POLICY JSON; replace
        // acts on every brace, which suits a flat object.
        server.putPolicy(MobileServicesServer.GLOBAL, "passwordPolicy",
            POLICY.replace("}", ",\"passwordPolicyFingerprintEnabled\":true}"))
        // Makes the shadowed BiometricManager report a usable strong biometric, so the flow can
        // offer the enable-biometric step.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).apply {
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
        // Usage and crash services are started before the flow so the two consent steps have
        // services to record consent on, which the last two assertions read back.
        SDKInitializer.start(app, UsageService(), CrashService())
        val result = FlowResult()
        val flow = startFlow(context().setFlowOptions(options().setExcludeEulaForOnboarding(true).build()).build(), result)

        signInWithBasic(flow, "alice", "secret")
        setPasscode(flow)
        waitForStep<EnableBiometricFragment>(flow)
        // waitFor keeps polling while the lambda gives null; takeIf turns false into null, so the
        // wait ends only once the prompt shows, and only then can it succeed.
        waitFor("the biometric prompt") { DeviceBiometrics.isPromptShowing(flow).takeIf { it } }
        DeviceBiometrics.succeed(flow)
        tap(waitForStep<UsageConsentFragment>(flow).view(R.id.consent_content_allow))
        tap(waitForStep<CrashReportConsentFragment>(flow).view(R.id.consent_content_allow))

        assertOnboarded(result, "alice")
        // Enabling the biometric must leave the user store encrypted with both the passcode and
        // the biometric.
        assertEquals(EncryptionState.PASSCODE_BIOMETRIC, FlowContextRegistry.userStoreManager.getStoreState())
        assertTrue(SDKInitializer.getService(UsageService::class)!!.userConsented)
        assertTrue(SDKInitializer.getService(CrashService::class)!!.consented)
    }

    @Test
    fun f1_oauthWebView_redirectToWebView_onboards() {
        server.signIn().addUser("bob", "pw")
        // The OAuth client is registered with REDIRECT_URL, the address the server sends the
        // signed-in page to.
        server.signIn().addOAuthClient("client-1", REDIRECT_URL)
        server.start()
        val result = FlowResult()
        val flow = startFlow(context().setFlowOptions(options().setExcludeEulaForOnboarding(true).build()).build(), result)

        // The web view was loaded with the authorization page; signInOnPage submits the
        // credentials there and returns the redirect URL.
        val (page, webView) = webView(flow)
        val redirect = signInOnPage(shadowOf(webView).lastLoadedUrl, "bob", "pw")
        // The web view must accept the redirect; closing the page afterwards lets the flow go on
        // to the next step.
        assertTrue(webView.navigate(redirect))
        closeWebView(page)

        assertOnboarded(result, "bob")
    }

    @Test
    fun f1_oauthBrowser_redirectToRedirectActivity_onboards() {
        server.signIn().addUser("bob", "pw")
        server.signIn().addOAuthClient("client-1", REDIRECT_URL)
        server.start()
        val result = FlowResult()
        // The BROWSER option makes authorization go through an external browser instead of the
        // flow's web view.
        val options = options().setExcludeEulaForOnboarding(true).setOAuthAuthenticationOption(OAuth2WebOption.BROWSER)
        val flow = startFlow(context().setFlowOptions(options.build()).build(), result)

        @Suppress("UNCHECKED_CAST")
        val authType = Class.forName("com.sap.cloud.mobile.foundation.authentication.OAuth2AuthorizationActivity") as Class<Activity>
        val authorization = launched(flow, authType)
        // The authorization activity starts a VIEW intent whose data is the sign-in page that
        // signInOnPage fills in.
        val browser = waitFor("the browser") { shadowOf(authorization).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, browser.action)
        val redirect = signInOnPage(browser.dataString!!, "bob", "pw")
        // The browser hands the redirect to the activity Android resolves for it, which hands it back.
        val redirectIntent = Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).addCategory(Intent.CATEGORY_BROWSABLE)
        // The manifest must route the redirect URL to OAuth2RedirectActivity; resolving the intent
        // proves that routing before the activity is built by hand.
        assertEquals(OAuth2RedirectActivity::class.java.name, app.packageManager.resolveActivity(redirectIntent, 0)!!.activityInfo.name)
        val redirectActivity = track(Robolectric.buildActivity(OAuth2RedirectActivity::class.java, redirectIntent).setup()).get()
        // The redirect activity answers by starting an intent; delivering it to the authorization
        // activity as a new intent completes the sign-in.
        val response = waitFor("the response intent") { shadowOf(redirectActivity).nextStartedActivity }
        controllerOf(authorization).newIntent(response)

        assertOnboarded(result, "bob")
    }

    @Test
    fun f1_saml_finishUrlInWebView_onboards() {
        server.setAuthType(MobileServicesServer.AUTH_SAML)
        server.signIn().addUser("carol", "pw")
        server.start()
        val result = FlowResult()
        val flow = startFlow(context().setFlowOptions(options().setExcludeEulaForOnboarding(true).build()).build(), result)

        val (page, webView) = webView(flow)
        // The browser engine: the launcher sends it to the identity provider, where the person signs in.
        val launcher = shadowOf(webView).lastLoadedUrl
        // Following the launcher's redirect gives the identity provider's login URL.
        val login = browse(launcher).location!!
        // Posting the credentials to the login page yields session cookies and the next redirect.
        val signedIn = browse(login, mapOf("username" to "carol", "password" to "pw"))
        // The session cookies are stored under the server's base URL so the flow's later requests
        // carry the session.
        storeCookies(server.baseUrl(), signedIn.cookies)
        // Following the redirect with the cookie header leads on to the finish URL.
        val finish = browse(signedIn.location!!, cookie = signedIn.cookies.joinToString("; ")).location!!
        // Reporting the finish URL as a started page to the web view client is what the flow waits
        // for to end SAML sign-in.
        shadowOf(webView).webViewClient.onPageStarted(webView, finish, null)
        closeWebView(page)

        assertOnboarded(result, "carol")
    }

    @Test
    fun f1_apiKey_onboardsAsTheKeysUser() {
        // The API key is bound to dave, so requests that carry key-1 act as dave without any
        // sign-in screen.
        server.setAuthType(MobileServicesServer.AUTH_API_KEY_ONLY).setApiKey("key-1").setApiKeyUser("dave")
        server.signIn().addUser("dave", "unused")
        server.start()
        // The SDK is started with no services and the same key, so the flow's requests carry it.
        SDKInitializer.start(app, arrayOf<MobileService>(), "key-1")
        val result = FlowResult()
        // No step needs input here; the flow is expected to finish on its own.
        startFlow(context().setFlowOptions(options().setExcludeEulaForOnboarding(true).build()).build(), result)

        assertOnboarded(result, "dave")
    }

    @Test
    fun f1_noAuth_onboardsAnAnonymousUser() {
        server.setAuthType(MobileServicesServer.AUTH_NONE)
        server.start()
        val result = FlowResult()
        startFlow(context().setFlowOptions(options().setExcludeEulaForOnboarding(true).build()).build(), result)

        assertEquals(Activity.RESULT_OK, waitForResult(result))
        // With no authentication the stored user has the fixed anonymous id instead of a name.
        assertEquals("key.anonymous.user.id", currentUser()!!.id)
    }

    @Test
    fun f1_certificate_fromTheCallersProvider_onboards() {
        // The server is replaced by one that serves TLS with a self-signed context this JVM has
        // been made to trust.
        val tls = SelfSignedTls()
        tls.trustInThisJvm()
        server = MobileServicesServer(APP_ID, tls.serverContext())
        server.setAuthType(MobileServicesServer.AUTH_CERTS).setWantClientCertificate(true)
        // erin is matched by certificate subject, the same subject issued to the client
        // certificate below.
        server.signIn().addUser("erin", "unused").certificateSubject("erin")
        server.start()
        val certificate = tls.issueClientCertificate("erin")
        // The provider answers every request with the issued key and chain.
        val provider = object : CertificateProvider {
            override fun onCertificateRequest(request: CertificateRequest) = request.proceed(certificate.privateKey, certificate.chain)
            override fun clear() {}
            override fun clear(hostName: String, id: Int) {}
        }
        // The flow gets its client-certificate handling from onCertificateSslClientAuthPrepared,
        // which here returns an SslClientAuth that wraps the provider.
        val handler = object : FlowActionHandler() {
            val clientAuth = SslClientAuth(provider)
            override fun onCertificateSslClientAuthPrepared() = clientAuth
        }
        val result = FlowResult()
        startFlow(context().setFlowActionHandler(handler)
            .setFlowOptions(options().setExcludeEulaForOnboarding(true).build()).build(), result)

        assertOnboarded(result, "erin")
    }

    @Test
    fun f1_certificateStep_withoutAppConfig_reportsInitFailure() {
        // Without a flow or app configuration, the certificate step is added alone to a bare host
        // activity.
        val host = hostActivity() as AppCompatActivity
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, CertsAuthFragment()).commitNow()

        // The step reports its failure as the interrupt event in the host's FlowViewModel, which
        // interruptOf reads.
        assertEquals(host.getString(R.string.cert_init_failed), waitFor("the interrupt event") { interruptOf(host) })
    }

    @Test
    fun f1_certificateStep_leftWhileItsRequestRuns_stillReportsTheFailure() {
        server.setAuthType(MobileServicesServer.AUTH_CERTS).start()
        val host = hostActivity() as AppCompatActivity
        // An app configuration is saved without notifying observers, so the step finds it and
        // sends its request.
        ViewModelProvider(host)[FlowViewModel::class.java].businessData.saveBusinessData("key.application.config", appConfig(), notify = false)
        val left = CountDownLatch(1)
        // Every request blocks on the latch and then fails with an IOException, so the step's
        // request is still pending when the step is removed.
        ClientProvider.set(OkHttpClient.Builder().addInterceptor { left.await(); throw IOException("offline") }.build())
        val step = CertsAuthFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, step).commitNow()
        host.supportFragmentManager.beginTransaction().remove(step).commitNow()
        // The latch is released only after removal, so the failure arrives after the fragment has
        // gone.
        left.countDown()

        assertEquals(host.getString(R.string.cert_init_failed), waitFor("the interrupt event") { interruptOf(host) })
    }

    @Test
    fun f1_refusedSignIn_showsTheErrorAndStays() {
        server.setAuthType(MobileServicesServer.AUTH_BASIC)
        server.signIn().addUser("alice", "secret")
        server.start()
        // No FlowResult is passed; this test only looks at the flow's state after the refusal.
        val flow = startFlow(context().setFlowOptions(options().setExcludeEulaForOnboarding(true).build()).build())

        val screen = signInWithBasic(flow, "alice", "wrong")
        // The error is taken only once the user name field is enabled again, that is, after the
        // sign-in attempt has ended.
        val error = waitFor("the sign-in error") { screen.userNameField.error?.toString()?.takeIf { screen.userNameField.isEnabled } }
        assertEquals(flow.getString(R.string.basic_auth_fail_error), error)
        assertTrue(currentStep(flow) is BasicAuthenticationFragment)
        assertFalse(flow.isFinishing)
        // A refused sign-in leaves no device registration on the server.
        assertTrue(server.registrations().isEmpty())
    }

    @Test
    fun f1_policyDisablesPasscode_noPasscodeSteps() {
        server.setAuthType(MobileServicesServer.AUTH_BASIC)
        server.signIn().addUser("alice", "secret")
        server.start()
        // The policy turns passcodes off, so the flow skips both passcode steps.
        server.putPolicy(MobileServicesServer.GLOBAL, "passwordPolicy", """{"passwordPolicyEnabled":false}""")
        val result = FlowResult()
        val flow = startFlow(context().setFlowOptions(options().setExcludeEulaForOnboarding(true).build()).build(), result)

        signInWithBasic(flow, "alice", "secret")

        assertOnboarded(result, "alice")
        assertEquals(flow.getString(R.string.info_client_policy_not_enabled), ShadowToast.getTextOfLatestToast())
        // Steps are child fragments of the navigation host; none of them may be a set-passcode
        // step.
        assertTrue(flow.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.none { it is SetPasscodeFragment })
    }

    @Test
    fun f1_serverError_shownAsInterruptEvent_cancelEndsTheFlow() {
        // The API key's requests act as no user: the user service answers 403.
        server.setAuthType(MobileServicesServer.AUTH_API_KEY_ONLY).setApiKey("key-1")
        server.start()
        SDKInitializer.start(app, arrayOf<MobileService>(), "key-1")
        val result = FlowResult()
        val flow = startFlow(context().setFlowOptions(options().setExcludeEulaForOnboarding(true).build()).build(), result)

        // The flow shows the server error in a dialog whose message must contain the 403 status.
        val dialog = dialog(flow)
        assertTrue(dialog.message, dialog.message.contains("403"))
        tap(dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE))

        // The negative button cancels, which ends the flow with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, waitForResult(result))
        // No user is stored after the cancelled flow.
        assertEquals(null, currentUser())
    }
}
