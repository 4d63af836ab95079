/*
 * Checks that the onboarding flows show a privacy notice before they ask for a runtime permission,
 * and that they skip the notice when it is no longer needed. withNotice builds a context whose
 * flow options ask for the notification permission. qrActivation builds one that names only the
 * application, so activation goes through the QR code reader. Each test starts a flow, drives its
 * steps with helpers such as startFlow, signUp and waitForStep, and then checks the step shown
 * next, the permission that was requested or the flow's result code.
 */
package com.sap.cloud.mobile.flowv2.core

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.widget.TextView
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.ext.ActivationOption
import com.sap.cloud.mobile.flowv2.steps.CameraPrivacyNoticeFragment
import com.sap.cloud.mobile.flowv2.steps.EulaFragment
import com.sap.cloud.mobile.flowv2.steps.NotificationPrivacyNoticeFragment
import com.sap.cloud.mobile.flowv2.steps.QRReaderFragment
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.permission.request.tracker.PermissionRequestTracker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** F11: the camera and notification privacy notices in the flows. */
class PrivacyNoticeFlowTest : OnboardedFlowTestBase() {

    /**
     * setNeedNotificationPermission(true) is what adds the notification notice to the flow after
     * sign-up.
     */
    private fun withNotice() = FlowContextBuilder().setApplication(appConfig())
        .setFlowOptions(options().setNeedNotificationPermission(true).build()).build()

    /** A configuration that names the application only, so the flow activates by QR code. */
    private fun qrActivation() = FlowContextBuilder().setApplication(AppConfig.Builder().applicationId(APP_ID).host("127.0.0.1").build())
        .setFlowOptions(options().setActivationOption(ActivationOption.QR_ONLY).build()).build()

    @Test
    fun f11_notificationNotice_asksForThePermissionBeforeOnboardingEnds() {
        startServer("alice" to "secret")
        val result = FlowResult()
        val flow = startFlow(withNotice(), result)
        signUp(flow, "alice", "secret", "abcd1234", eula = true)

        // The notice has to appear after sign-up and before the flow returns. Its title is
        // compared with the privacy library's string, which shows that the notification variant is
        // on screen and not the camera one.
        val notice = waitForStep<NotificationPrivacyNoticeFragment>(flow)
        assertEquals(app.getString(com.sap.cloud.mobile.privacy.R.string.privacy_notice_notifications_title),
            notice.view<TextView>(R.id.privacy_title).text.toString())
        tap(notice.view(R.id.privacy_next_button))
        // Robolectric records the request the activity made, so tapping next must have asked for
        // exactly POST_NOTIFICATIONS and nothing else.
        val request = shadowOf(flow).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // The person allows notifications in the system's dialog.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Robolectric does not answer the request by itself, so the test hands the grant to the
        // activity under the recorded request code. Only after that can the flow finish with
        // RESULT_OK.
        flow.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        assertEquals(Activity.RESULT_OK, waitForResult(result))
        // The tracker now counts one request for the permission, and the last test relies on that
        // count to leave the notice out.
        assertEquals(1, PermissionRequestTracker.getPermissionRequestCount(app, Manifest.permission.POST_NOTIFICATIONS))
    }

    @Test
    fun f11_cameraNotice_comesBeforeTheQrCodeReader() {
        // QR_ONLY activation needs the camera, so after the EULA the camera notice comes first,
        // and only its next button leads to the QR reader.
        val flow = startFlow(qrActivation())
        tap(waitForStep<EulaFragment>(flow).view(R.id.eula_confirm))

        val notice = waitForStep<CameraPrivacyNoticeFragment>(flow)
        assertEquals(app.getString(com.sap.cloud.mobile.privacy.R.string.privacy_notice_camera_title),
            notice.view<TextView>(R.id.privacy_title).text.toString())
        tap(notice.view(R.id.privacy_next_button))
        waitForStep<QRReaderFragment>(flow)
    }

    @Test
    fun f11_notices_areLeftOutOnceThePermissionIsGrantedOrWasAsked() {
        // The camera is already granted, so the flow goes from the EULA straight to the QR reader
        // without the camera notice.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val qr = startFlow(qrActivation())
        tap(waitForStep<EulaFragment>(qr).view(R.id.eula_confirm))
        waitForStep<QRReaderFragment>(qr)

        // Counting POST_NOTIFICATIONS as asked once makes the flow skip the notification notice.
        // signUp then reaches RESULT_OK without the test tapping a notice or answering a
        // permission request.
        PermissionRequestTracker.incrementPermissionRequestCount(app, Manifest.permission.POST_NOTIFICATIONS)
        startServer("alice" to "secret")
        val result = FlowResult()
        signUp(startFlow(withNotice(), result), "alice", "secret", "abcd1234", eula = true)
        assertEquals(Activity.RESULT_OK, waitForResult(result))
    }
}
