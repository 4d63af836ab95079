/*
 * Covers restoring an onboarded user at the next app start. The passcode or the biometric prompt
 * has to open the user's store, wrong passcodes use up the retry limit, and with no passcode
 * policy the flow ends without showing any screen. Each test first onboards against a server
 * started with one account, then calls restartApp so that a new flow has to unlock a closed store.
 * Policy variants are made by editing the server's passwordPolicy JSON before onboarding starts.
 */
package com.sap.cloud.mobile.flowv2.core

import android.app.Activity
import android.hardware.biometrics.BiometricManager
import androidx.biometric.DeviceBiometrics
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.steps.BasicAuthenticationFragment
import com.sap.cloud.mobile.flowv2.steps.EnableBiometricFragment
import com.sap.cloud.mobile.flowv2.steps.EulaFragment
import com.sap.cloud.mobile.flowv2.steps.UnlockWithBiometricFragment
import com.sap.cloud.mobile.fiori.onboarding.BasicAuthenticationScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import stubs.server.MobileServicesServer

/** F3: restore at the app's next start, with the passcode or biometric; the retry limit; skipping the screens. */
class RestoreFlowTest : OnboardedFlowTestBase() {

    @Test
    fun f3_restore_withPasscode_opensTheUsersStore() {
        startServer("alice" to "secret")
        onboard("alice", "secret", PASSCODE)
        restartApp()
        // The restart must leave the store closed, or the final check would prove nothing.
        assertFalse(FlowContextRegistry.userStoreManager.isStoreOpen())

        val result = FlowResult()
        val flow = startFlow(contextOf(), result)
        signIn(flow, PASSCODE)

        assertEquals(Activity.RESULT_OK, waitForResult(result))
        assertTrue(FlowContextRegistry.userStoreManager.isStoreOpen())
    }

    @Test
    fun f3_restore_withBiometric_opensTheUsersStore() {
        startServer("alice" to "secret")
        // String replace changes every closing brace, so this relies on passcodePolicy being a
        // flat JSON object with a single one.
        server.putPolicy(MobileServicesServer.GLOBAL, "passwordPolicy",
            passcodePolicy.replace("}", ",\"passwordPolicyFingerprintEnabled\":true}"))
        // Robolectric's biometric manager reports a strong biometric that can authenticate, which
        // lets the flow offer the enable-biometric step.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).apply {
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
        val onboarding = FlowResult()
        val first = startFlow(contextOf(), onboarding)
        signUp(first, "alice", "secret", PASSCODE, eula = true)
        waitForStep<EnableBiometricFragment>(first)
        // waitFor keeps retrying until its block returns non-null. takeIf turns false into null,
        // so the wait goes on until the prompt is really showing.
        waitFor("the biometric prompt") { DeviceBiometrics.isPromptShowing(first).takeIf { it } }
        DeviceBiometrics.succeed(first)
        assertEquals(Activity.RESULT_OK, waitForResult(onboarding))
        restartApp()

        val result = FlowResult()
        val flow = startFlow(contextOf(), result)
        // After the restart the flow goes straight to the biometric unlock, and no passcode is
        // entered.
        waitForStep<UnlockWithBiometricFragment>(flow)
        waitFor("the biometric prompt") { DeviceBiometrics.isPromptShowing(flow).takeIf { it } }
        DeviceBiometrics.succeed(flow)

        assertEquals(Activity.RESULT_OK, waitForResult(result))
        assertTrue(FlowContextRegistry.userStoreManager.isStoreOpen())
    }

    @Test
    fun f3_wrongPasscode_countsAgainstTheRetryLimit() {
        startServer("alice" to "secret")
        val alice = onboard("alice", "secret", PASSCODE)
        restartApp()

        val flow = startFlow(contextOf())
        signIn(flow, "wrong123")
        // The first wrong passcode leaves 2 retries. Waiting for that value makes sure the first
        // failure is stored before the next two attempts bring the count down to 0.
        waitFor("the retries left") { runBlocking { FlowContextRegistry.appStoreManager.getRetryLeft(alice) }?.takeIf { it == 2 } }
        signIn(flow, "wrong123")
        signIn(flow, "wrong123")

        // After three wrong passcodes the flow shows the max-retries dialog, the count is 0 and
        // the store stays closed.
        assertEquals(flow.getString(R.string.max_retries_message), dialog(flow).message)
        assertEquals(0, runBlocking { FlowContextRegistry.appStoreManager.getRetryLeft(alice) })
        assertFalse(FlowContextRegistry.userStoreManager.isStoreOpen())

        // the limit holds at the next start: onboarding begins again instead of the passcode sign-in
        waitFor("the user marked as not onboarded") { users().single().takeIf { !it.onBoarded } }
        restartApp()
        waitForStep<EulaFragment>(startFlow(contextOf()))
    }

    @Test
    fun f3_skipRestore_withoutPasscode_noScreens() {
        startServer("alice" to "secret")
        // With the passcode policy disabled, onboarding has no passcode step; it consists only of
        // the EULA and the basic sign-in.
        server.putPolicy(MobileServicesServer.GLOBAL, "passwordPolicy", """{"passwordPolicyEnabled":false}""")
        val onboarding = FlowResult()
        val first = startFlow(contextOf(), onboarding)
        tap(waitForStep<EulaFragment>(first).view(R.id.eula_confirm))
        val signIn = waitForStep<BasicAuthenticationFragment>(first).view<BasicAuthenticationScreen>(R.id.basicAuthenticationScreen)
        signIn.userNameField.valueView.setText("alice")
        signIn.passwordField.valueView.setText("secret")
        tap(signIn.okButton)
        assertEquals(Activity.RESULT_OK, waitForResult(onboarding))
        restartApp()

        // Flow.start is called on a host activity directly, so the test can check afterwards that
        // no activity was started. Restore completes without any screen and the store still opens.
        val host = hostActivity()
        val result = FlowResult()
        Flow.start(host, contextOf()) { _, resultCode, _ -> result.resultCode = resultCode }

        assertEquals(Activity.RESULT_OK, waitForResult(result))
        assertNull(shadowOf(host).nextStartedActivity)
        assertTrue(FlowContextRegistry.userStoreManager.isStoreOpen())
    }
}
