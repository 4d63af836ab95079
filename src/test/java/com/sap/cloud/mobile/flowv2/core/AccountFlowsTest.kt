/*
 * Robolectric tests of the account flows on an already onboarded user, built on
 * OnboardedFlowTestBase. Each test starts the stub server with name and password pairs, onboards
 * one user, starts a flow with startFlow, feeds in the person's taps and dialog answers, and waits
 * for the result code. It then checks what the server recorded (requests, sessions, registrations)
 * and what the device kept (users, store files). currentUser reads the device's current user
 * synchronously through runBlocking, so checks can run right after a flow ends.
 */
package com.sap.cloud.mobile.flowv2.core

import android.app.Activity
import android.content.DialogInterface
import androidx.core.view.children
import com.sap.cloud.mobile.fiori.contact.ContactCell
import com.sap.cloud.mobile.fiori.onboarding.BasicAuthenticationScreen
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.model.FlowType
import com.sap.cloud.mobile.flowv2.steps.BasicAuthenticationFragment
import com.sap.cloud.mobile.foundation.common.EncryptionState
import com.sap.cloud.mobile.foundation.user.DeviceUserManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** F6 logout, F7 reset, F8 delete registration, F9 forgot passcode, create account, switch account. */
class AccountFlowsTest : OnboardedFlowTestBase() {

    @Test
    fun f6_logout_endsTheSessionAndKeepsTheUser() {
        startServer("alice" to "secret")
        val alice = onboard("alice", "secret", "abcd1234")

        val result = FlowResult()
        // No button is given here. The declined-confirmation test below passes
        // DialogInterface.BUTTON_NEGATIVE to answer and expects the flows to cancel.
        answer(startFlow(contextOf(FlowType.LOGOUT), result))

        assertEquals(Activity.RESULT_OK, waitForResult(result))
        // Requests are recorded as "METHOD path status" strings, so this checks the method, the
        // path and a 200 answer together.
        assertTrue(server.requests().contains("POST /mobileservices/sessions/v2/logout 200"))
        assertTrue(server.signIn().sessions().isEmpty())
        val user = currentUser()!!
        assertEquals(alice.id, user.id)
        assertTrue(user.onBoarded)
    }

    @Test
    fun f7_reset_removesTheUsersAndTheirStores() {
        startServer("alice" to "secret")
        val alice = onboard("alice", "secret", "abcd1234")

        val result = FlowResult()
        answer(startFlow(contextOf(FlowType.RESET), result))

        assertEquals(Activity.RESULT_OK, waitForResult(result))
        assertTrue(users().isEmpty())
        // Reset has to delete the user's store file as well as the user record; the file is looked
        // up by secureStoreName2.
        assertFalse(app.getDatabasePath(alice.secureStoreName2).exists())
        assertTrue(server.requests().contains("POST /mobileservices/sessions/v2/logout 200"))
    }

    @Test
    fun f7_resetFromTheSignInScreen_endsTheRestoreAsReset() {
        startServer("alice" to "secret")
        onboard("alice", "secret", "abcd1234")

        val result = FlowResult()
        // A context without a flow type gives the flow that shows the sign-in screen for the
        // onboarded user.
        val restore = startFlow(contextOf(), result)
        tap(signInScreen(restore).signInScreenSwitchAccountButton)
        // For the single onboarded user, the switch-account button starts another FlowActivity
        // from the sign-in flow. That activity is created here and answered.
        answer(launched(restore, FlowActivity::class.java))

        assertEquals(Activity.RESULT_CANCELED, waitForResult(result))
        // The outer flow ends cancelled but carries the key.from.reset.flow extra set to true,
        // which tells the caller that a reset happened, not a plain cancel.
        assertTrue(result.data!!.getBooleanExtra("key.from.reset.flow", false))
        assertTrue(users().isEmpty())
    }

    @Test
    fun f8_deleteRegistration_removesItOnTheServerAndTheUserHere() {
        startServer("alice" to "secret")
        val alice = onboard("alice", "secret", "abcd1234")
        // Checks first that onboarding registered exactly this user, so the emptiness check after
        // deletion means something.
        assertEquals(listOf("alice"), server.registrations().map { it.userName })

        val result = FlowResult()
        answer(startFlow(contextOf(FlowType.DEL_REGISTRATION), result))

        assertEquals(Activity.RESULT_OK, waitForResult(result))
        assertTrue(server.registrations().isEmpty())
        assertTrue(users().isEmpty())
        assertFalse(app.getDatabasePath(alice.secureStoreName2).exists())
    }

    @Test
    fun f6to8_aDeclinedConfirmation_cancelsTheFlowAndChangesNothing() {
        startServer("alice" to "secret")
        val alice = onboard("alice", "secret", "abcd1234")
        // All three flows run in turn on the same onboarded user. Passing type.name as the
        // assertion message names the flow whose result was wrong.
        for (type in listOf(FlowType.LOGOUT, FlowType.RESET, FlowType.DEL_REGISTRATION)) {
            val result = FlowResult()
            answer(startFlow(contextOf(type), result), DialogInterface.BUTTON_NEGATIVE)
            assertEquals(type.name, Activity.RESULT_CANCELED, waitForResult(result))
        }
        assertEquals(listOf(alice.id), users().map { it.id })
        assertTrue(currentUser()!!.onBoarded)
        assertEquals(listOf("alice"), server.registrations().map { it.userName })
        // Declining must not reach the server at all: no logout request and no DELETE request of
        // any kind.
        assertFalse(server.requests().any { it.contains("logout") || it.startsWith("DELETE") })
    }

    @Test
    fun f9_forgotPasscode_signsInAgainAndSetsANewOne() {
        startServer("alice" to "secret")
        onboard("alice", "secret", "abcd1234")

        val result = FlowResult()
        val restore = startFlow(contextOf(), result)
        // Forgot-passcode goes from the sign-in screen to a new FlowActivity. There the user signs
        // up again with the same credentials and a new passcode; eula is false here, while the
        // create-account test passes true.
        tap(signInScreen(restore).signInScreenForgetPasscodeButton)
        answer(restore)
        signUp(launched(restore, FlowActivity::class.java), "alice", "secret", "efgh5678", eula = false)
        assertEquals(Activity.RESULT_OK, waitForResult(result))

        val again = FlowResult()
        // A fresh flow accepts the new passcode, and the device still holds one user, so the user
        // was replaced, not duplicated.
        signIn(startFlow(contextOf(), again), "efgh5678")
        assertEquals(Activity.RESULT_OK, waitForResult(again))
        assertEquals(listOf("alice"), users().map { it.name })
    }

    @Test
    fun f9_multiUser_createsAnAccountAndSwitchesBackFromTheUserList() {
        // multiUser lets a second user be created next to the first.
        startServer("alice" to "secret", "bob" to "hidden", multiUser = true)
        onboard("alice", "secret", "abcd1234")

        val created = FlowResult()
        val restore = startFlow(contextOf(), created)
        tap(signInScreen(restore).signInScreenSwitchAccountButton)
        // Create-account is an item of the sign-in activity's options menu, clicked through the
        // shadow activity after the switch-account tap.
        shadowOf(restore).clickMenuItem(com.sap.cloud.mobile.onboarding.R.id.sign_in_screen_crt_account_menu_item)
        signUp(launched(restore, FlowActivity::class.java), "bob", "hidden", "bcde2345", eula = true)
        assertEquals(Activity.RESULT_OK, waitForResult(created))
        assertEquals("bob", currentUser()?.name)
        // Both users end up registered on the server, and the new one becomes the device's current
        // user.
        assertEquals(setOf("alice", "bob"), server.registrations().map { it.userName }.toSet())

        val switched = FlowResult()
        val signIn = startFlow(contextOf(), switched)
        tap(signInScreen(signIn).signInScreenSwitchAccountButton)
        tap(waitFor("alice in the user list") {
            // The local user list fills in later, so the probe returns null until a ContactCell
            // with that headline appears; the null keeps waitFor polling.
            signInScreen(signIn).localUserList.children.firstOrNull { (it as? ContactCell)?.headline?.toString() == "alice" }
        })
        waitFor("the sign-in screen for alice") {
            // Waits until the sign-in screen shows the chosen user's name before the passcode is
            // typed, so the passcode goes to that user's store.
            signInScreen(signIn).takeIf { it.signInScreenContainer.isShown && it.signInScreenUserName.text.toString() == "alice" }
        }
        signIn(signIn, "abcd1234")
        assertEquals(Activity.RESULT_OK, waitForResult(switched))
        assertEquals("alice", currentUser()?.name)
    }

    @Test
    fun f9_aForgotPasscodeCancelledAtSignIn_returnsToSignInWithTheOldPasscode() {
        startServer("alice" to "secret")
        onboard("alice", "secret", "abcd1234")

        val result = FlowResult()
        val restore = startFlow(contextOf(), result)
        tap(signInScreen(restore).signInScreenForgetPasscodeButton)
        answer(restore)
        val forgot = launched(restore, FlowActivity::class.java)
        // The cancel button of the basic authentication step inside the forgot-passcode flow.
        tap(waitForStep<BasicAuthenticationFragment>(forgot).view<BasicAuthenticationScreen>(R.id.basicAuthenticationScreen).cancelButton)
        answer(forgot)
        // The forgot-passcode activity has to finish before the old sign-in screen is used again.
        waitFor("the forgot passcode flow to end") { forgot.isFinishing.takeIf { it } }

        // The sign-in screen takes up alice's store again (background work) before she types.
        waitFor("alice's store") { FlowContextRegistry.userStoreManager.getStoreState().takeIf { it == EncryptionState.PASSCODE_ONLY } }
        // The old passcode still works, so the cancelled forgot-passcode flow left the store
        // unchanged.
        signIn(restore, "abcd1234")
        assertEquals(Activity.RESULT_OK, waitForResult(result))
        assertTrue(currentUser()!!.onBoarded)
    }

    private fun currentUser() = runBlocking { DeviceUserManager(app).getCurrentUser() }
}
