/*
 * Provides shared setup for tests of flows that run once a user is already onboarded. Before each
 * test it tells every registered network callback that a network is available. startServer sets up
 * basic sign-in with a passcode policy. The helpers drive the onboarding screens (EULA, basic
 * sign-in, set and confirm passcode), the sign-in screen and dialogs. Each helper waits for its
 * fragment step before touching that step's views. onboard chains contextOf, signUp and
 * waitForResult and then reads the current device user, so a test can start from an onboarded
 * device.
 */
package com.sap.cloud.mobile.flowv2.core

import android.app.Activity
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import com.sap.cloud.mobile.fiori.onboarding.BasicAuthenticationScreen
import com.sap.cloud.mobile.fiori.onboarding.ConfirmPasscodeScreen
import com.sap.cloud.mobile.fiori.onboarding.SetPasscodeScreen
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.model.FlowType
import com.sap.cloud.mobile.flowv2.steps.BasicAuthenticationFragment
import com.sap.cloud.mobile.flowv2.steps.EulaFragment
import com.sap.cloud.mobile.flowv2.steps.SetPasscodeFragment
import com.sap.cloud.mobile.flowv2.steps.SignInFragment
import com.sap.cloud.mobile.flowv2.steps.VerifyPasscodeFragment
import com.sap.cloud.mobile.foundation.user.DeviceUser
import com.sap.cloud.mobile.foundation.user.DeviceUserManager
import com.sap.cloud.mobile.onboarding.databinding.ScreenSignInBinding
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import stubs.server.MobileServicesServer

/**
 * Base of the tests of the flows that run for users who are onboarded already (F6-F10), on
 * FlowTestBase: the stub server with basic sign-in and a passcode policy, onboarding through
 * the onboarding flow's own screens, the restore flow's sign-in screen and the answers to the
 * flows' dialogs.
 */
abstract class OnboardedFlowTestBase : FlowTestBase() {

    /**
     * This policy needs at least 8 characters including a digit and allows 3 retries, so a
     * passcode such as "abcd1234" passes it.
     */
    protected val passcodePolicy =
        """{"passwordPolicyEnabled":true,"passwordPolicyMinLength":8,"passwordPolicyDigitRequired":true,"passwordPolicyRetryLimit":3}"""

    /** The device's default network is up, as Android tells the callbacks registered for it at start-up. */
    @Before
    fun networkUp() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // When the connectivity manager reports no active network, a shadow network with id 1 is
        // created so the callbacks still get a network object.
        val network = connectivity.activeNetwork ?: ShadowNetwork.newInstance(1)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
    }

    /** Starts the server for basic sign-in with the users given (name to password). */
    protected fun startServer(vararg users: Pair<String, String>, multiUser: Boolean = false) {
        // Multi-user mode is off unless the caller asks for it, and each name and password pair is
        // added as a user before the server starts.
        server.setAuthType(MobileServicesServer.AUTH_BASIC).setMultiUser(multiUser)
        users.forEach { server.signIn().addUser(it.first, it.second) }
        server.start()
        // The global password policy is stored once the server is running, before any flow is
        // started.
        server.putPolicy(MobileServicesServer.GLOBAL, "passwordPolicy", passcodePolicy)
    }

    /** The flow context an app gives for a flow of [type]. */
    protected fun contextOf(type: FlowType = FlowType.ONBOARDING): FlowContext =
        FlowContextBuilder().setApplication(appConfig()).setFlowOptions(options().build()).setFlowType(type).build()

    /** Onboards [user] with [passcode] through the onboarding flow's screens; gives the device user. */
    protected fun onboard(user: String, password: String, passcode: String): DeviceUser {
        val result = FlowResult()
        // eula is true because a fresh onboarding flow with default options shows the EULA step
        // first.
        signUp(startFlow(contextOf(), result), user, password, passcode, eula = true)
        assertEquals(Activity.RESULT_OK, waitForResult(result))
        // The !! makes the test fail if onboarding finished without a current user.
        return runBlocking { DeviceUserManager(app).getCurrentUser() }!!
    }

    /** The onboarding screens from the EULA (when shown) to the passcode's confirmation. */
    protected fun signUp(flow: FlowActivity, user: String, password: String, passcode: String, eula: Boolean) {
        // When eula is false, the flow is expected to open directly on the basic sign-in step.
        if (eula) tap(waitForStep<EulaFragment>(flow).view(R.id.eula_confirm))
        val signIn = waitForStep<BasicAuthenticationFragment>(flow).view<BasicAuthenticationScreen>(R.id.basicAuthenticationScreen)
        signIn.userNameField.valueView.setText(user)
        signIn.passwordField.valueView.setText(password)
        tap(signIn.okButton)
        newPasscode(flow, passcode)
    }

    /** The set-passcode screen and its confirmation, with [passcode]. */
    protected fun newPasscode(flow: FlowActivity, passcode: String) {
        val set = waitForStep<SetPasscodeFragment>(flow).view<SetPasscodeScreen>(R.id.passCodeScreen)
        set.passCodeInputField.valueView.setText(passcode)
        tap(set.doneButton)
        // Each waitForStep call means the screen change triggered by the previous tap must finish
        // before the next screen's views are looked up.
        val confirm = waitForStep<VerifyPasscodeFragment>(flow).view<ConfirmPasscodeScreen>(R.id.confirmPassCodeScreen)
        confirm.confirmPassCodeInputField.valueView.setText(passcode)
        tap(confirm.doneButton)
    }

    /** The restore flow's sign-in screen. */
    protected fun signInScreen(flow: FlowActivity): ScreenSignInBinding =
        waitForStep<SignInFragment>(flow).signInScreen.screenSignIn

    /**
     * Signs in on the restore flow's sign-in screen with [passcode], once the screen has settled: its
     * start-up work on background threads (the user's retries left) clears the passcode field when done.
     */
    protected fun signIn(flow: FlowActivity, passcode: String) {
        val screen = signInScreen(flow)
        // The settle comes after the screen appears but before typing, because the screen's
        // start-up work clears the passcode field and would erase text typed too early.
        settle()
        screen.signInPasscodeCell.valueView.setText(passcode)
        tap(screen.signInScreenOkButton)
    }

    /** Runs the main looper for [ms] of real time, for work on background threads to finish. */
    protected fun settle(ms: Long = 1000) {
        // The loop measures wall-clock time, not looper time. With the default 1000 ms it idles
        // the main looper and sleeps 5 ms at most about 200 times.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** The person answers the dialog the flow shows with [button]; gives the dialog's message. */
    protected fun answer(flow: FlowActivity, button: Int = DialogInterface.BUTTON_POSITIVE): String {
        val dialog = dialog(flow)
        // The message is read before the tap, while the dialog is still showing.
        val message = dialog.message
        tap(dialog.getButton(button))
        return message
    }

    /**
     * Returns every device user known on the device, blocking until the lookup completes.
     */
    protected fun users(): List<DeviceUser> = runBlocking { DeviceUserManager(app).getAllUsers() }
}
