/*
 * Checks that the user's store is closed when the app stays in the background past the policy's
 * lock timeout. It also checks that coming back starts an unlock flow through
 * FlowTimeoutLauncherActivity, which reopens the store once the passcode is entered. The test
 * onboards on a host activity and then drives that activity's lifecycle by hand through its
 * controller.
 */
package com.sap.cloud.mobile.flowv2.core

import android.app.Activity
import android.os.Looper
import com.sap.cloud.mobile.flowv2.services.FlowTimeoutLauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import java.time.Duration
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.MobileServicesServer

/** F4: the timeout lock, and the unlock flow when the app comes back. */
class TimeoutFlowTest : OnboardedFlowTestBase() {

    @Test
    fun f4_backgroundPastTheTimeout_locks_unlockFlowRunsOnReturn() {
        startServer("alice" to "secret")
        server.putPolicy(MobileServicesServer.GLOBAL, "passwordPolicy",
            passcodePolicy.replace("}", ",\"passwordPolicyLockTimeout\":1}"))
        val host = hostActivity()
        val onboarding = FlowResult()
        signUp(startFlow(contextOf(), onboarding, host), "alice", "secret", PASSCODE, eula = true)
        assertEquals(Activity.RESULT_OK, waitForResult(onboarding))
        // Every other activity left over from onboarding is torn down, so only the host going to
        // the background counts toward the timeout.
        activities().filter { it.get() !== host }.forEach { it.pause().stop().destroy() }

        // The person leaves the app for longer than the policy's timeout.
        controllerOf(host).pause().stop()
        // Idling the main looper for one second runs past the lock timeout of 1 that was put in
        // the policy above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor("the lock") { FlowContextRegistry.userStoreManager.isStoreOpen().takeIf { !it } }
        // ... and comes back.
        controllerOf(host).start().resume()
        // Resuming the host has to start the launcher, and the launcher starts the flow activity
        // where the passcode is entered.
        val launcher = launched(host, FlowTimeoutLauncherActivity::class.java)
        signIn(launched(launcher, FlowActivity::class.java), PASSCODE)

        // The launcher finishes once the unlock is done, while the host stays alive so the app
        // carries on where it was.
        waitFor("the unlock") { launcher.isFinishing.takeIf { it } }
        assertTrue(FlowContextRegistry.userStoreManager.isStoreOpen())
        assertFalse(host.isFinishing)
    }
}
