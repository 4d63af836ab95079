/*
 * Tests the usage service on a signed-in app backed by a stub server. The service is started with
 * the session, recording begins only once consent is set and the broker is started, and
 * uploadUsage sends what was recorded. uploadUsage reports through a callback, which
 * SignedInApp.result waits for and returns as a ServiceResult. Each upload test moves the process
 * to the background first, and teardown stops the broker before the session.
 */
package com.sap.cloud.mobile.foundation.usage

import androidx.activity.ComponentActivity
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.settings.policies.ClientPolicies
import com.sap.cloud.mobile.foundation.settings.policies.UsagePolicy
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.SignedInApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric

class UsageServiceTest : FoundationTest() {

    private lateinit var session: SignedInApp
    private lateinit var owner: ComponentActivity

    @Before
    fun start() {
        session = SignedInApp(app)
        owner = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        // The safe call skips the stop when no usage service is registered with the SDK.
        SDKInitializer.getService<UsageService>()?.stopUsageBroker(true)
        session.stop()
    }

    /** S14: with the user's consent, a session and the app's events are recorded and uploaded to the server. */
    @Test
    fun s14_sessionAndEvents_uploaded() {
        // autoUpload is false, and the test triggers each upload itself.
        val usage = UsageService(autoSession = true, autoUpload = false)
        session.start(usage)
        usage.userConsented = true
        // Consent is set before the broker starts; the second test shows that without it the
        // service does not start.
        usage.startUsageBroker()
        usage.eventBehaviorViewDisplayed("s14-home-view", "s14-button", "tap")
        Device.processToBackground()

        // true makes this a forced upload; owner is a started activity built with Robolectric.
        val result = SignedInApp.result<Boolean> { usage.uploadUsage(true, owner, it) }

        assertEquals(ServiceResult.SUCCESS(true), result)
        // single fails unless exactly one upload reached the server.
        val received = session.server.receivedUsage().single()
        assertTrue(received.text().contains("s14-home-view"))
        assertEquals(SignedInApp.DEVICE_ID, received.deviceId)
    }

    /** Nothing is recorded without consent, or once the policy turns collection off. */
    @Test
    fun noConsentOrPolicyOff_recordsNothing() {
        val usage = UsageService(autoSession = true, autoUpload = false)
        session.start(usage)
        usage.startUsageBroker()
        // Without consent, starting the broker is expected to leave the service stopped.
        assertFalse(usage.isUsageServiceStarted())

        usage.userConsented = true
        usage.startUsageBroker()
        assertTrue(usage.isUsageServiceStarted())
        // A client policy with data collection off, arriving through the initializer, is expected
        // to stop a running service.
        SDKInitializer.notifyClientPoliciesRetrieved(ClientPolicies(usagePolicy = UsagePolicy(dataCollectionEnabled = false)))
        assertFalse(usage.isUsageServiceStarted())
    }

    /** A regular (not forced) upload waits the policy's number of days since the last one. */
    @Test
    fun uploadTooSoon_refused() {
        // uploadAfterDays sets the gap of 7 days that a regular upload needs after the previous
        // one.
        val usage = UsageService(autoSession = true, autoUpload = false, uploadAfterDays = 7)
        session.start(usage)
        usage.userConsented = true
        usage.startUsageBroker()
        Device.processToBackground()
        // The forced upload succeeds, so a regular upload made right after it falls inside the 7
        // days.
        assertEquals(ServiceResult.SUCCESS(true), SignedInApp.result<Boolean> { usage.uploadUsage(true, owner, it) })

        // false makes it a regular upload; made at once, it must fail with the too-frequent code.
        val again = SignedInApp.result<Boolean> { usage.uploadUsage(false, owner, it) }
        assertEquals(ServiceErrorCode.USAGE_SERVICE_UPLOAD_TOO_FREQUENT, (again as ServiceResult.FAILURE).code)
    }
}
