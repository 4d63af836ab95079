/*
 * Robolectric tests of changing the passcode: either started directly as a flow, or started from
 * the notification that appears when a stricter passcode policy arrives. passcodeIs asks the user
 * store to verify a candidate passcode, so each test can check that the new passcode works and the
 * old one does not.
 */
package com.sap.cloud.mobile.flowv2.core

import android.app.Activity
import android.app.NotificationManager
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.model.FlowType
import com.sap.cloud.mobile.flowv2.notification.NotificationActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.MobileServicesServer

/** F5: change passcode, and the passcode-expiry notification that opens it. */
class ChangePasscodeFlowTest : OnboardedFlowTestBase() {

    /**
     * runBlocking makes the store's suspending check usable inside a plain assertion.
     */
    private fun passcodeIs(passcode: String) = runBlocking { FlowContextRegistry.userStoreManager.verifyPasscode(passcode.toCharArray()) }

    @Test
    fun f5_changePasscode_oldThenNew() {
        startServer("alice" to "secret")
        onboard("alice", "secret", PASSCODE)

        val result = FlowResult()
        val flow = startFlow(contextOf(FlowType.CHANGEPASSCODE), result)
        // Change-passcode first asks for the current passcode, then for the new one.
        signIn(flow, PASSCODE)
        newPasscode(flow, "efgh5678")

        assertEquals(Activity.RESULT_OK, waitForResult(result))
        assertTrue(passcodeIs("efgh5678"))
        assertFalse(passcodeIs(PASSCODE))
    }

    @Test
    fun f5_passcodeNoLongerMeetsPolicy_notificationOpensChangePasscode() {
        startServer("alice" to "secret")
        onboard("alice", "secret", PASSCODE)
        // The administrator asks for longer passcodes; the next restore learns it.
        server.putPolicy(MobileServicesServer.GLOBAL, "passwordPolicy", passcodePolicy.replace("\"passwordPolicyMinLength\":8", "\"passwordPolicyMinLength\":10"))
        // The restart makes the next restore fetch the policy again instead of using what it
        // already holds.
        restartApp()
        val restore = FlowResult()
        signIn(startFlow(contextOf(), restore), PASSCODE)
        assertEquals(Activity.RESULT_OK, waitForResult(restore))

        // The person taps the notification.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // singleOrNull waits for exactly one notification; none, or more than one, keeps the probe
        // at null.
        val notification = waitFor("the passcode notification") { notifications.allNotifications.singleOrNull() }
        assertEquals(app.getString(R.string.passcode_change_notif_title), shadowOf(notification).contentTitle)
        // Sending the content intent stands for the person's tap; the activity it starts is picked
        // up from the application's shadow below.
        notification.contentIntent.send()
        val tapped = waitFor("the notification's intent") { shadowOf(app).nextStartedActivity }
        // The NotificationActivity is built with the started intent and tracked, so stopFlows
        // destroys it.
        val opened = track(Robolectric.buildActivity(NotificationActivity::class.java, tapped).setup()).get()
        val flow = launched(opened, FlowActivity::class.java)
        signIn(flow, PASSCODE)
        newPasscode(flow, "abcdefgh12")

        // The activity opened by the notification finishes once the change-passcode flow it
        // launched has ended.
        waitFor("the notification's activity to finish") { opened.isFinishing.takeIf { it } }
        assertTrue(passcodeIs("abcdefgh12"))
    }
}
