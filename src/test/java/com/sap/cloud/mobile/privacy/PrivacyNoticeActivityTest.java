/*
 * Shows the camera privacy notice and presses next. The notice must request the camera permission
 * and count the request in PrivacyNoticePermissionRequestTracker. On the answer, it finishes with
 * OK, returning its type and a map from permission to granted. Robolectric shows no system dialog,
 * so the test grants the permission on the application shadow and calls onRequestPermissionsResult
 * itself.
 */
package com.sap.cloud.mobile.privacy;

import static com.sap.cloud.mobile.onboarding.OnboardingTestSupport.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrivacyNoticeActivityTest {

    @Test
    public void o8_privacyNotice_shownOncePerPermission_answerReturned() {
        Application app = RuntimeEnvironment.getApplication();
        String camera = Manifest.permission.CAMERA;
        // the caller shows the notice only for a permission not asked for yet
        assertEquals(0, PrivacyNoticePermissionRequestTracker.getPermissionRequestCount(app, camera));

        PrivacyNoticeSettings settings = new PrivacyNoticeSettings();
        // The CAMERA type selects the camera title text checked below.
        settings.setType(PrivacyNoticeSettings.Type.CAMERA);
        Intent intent = new Intent(app, PrivacyNoticeActivity.class);
        settings.saveToIntent(intent);
        PrivacyNoticeActivity notice = launch(PrivacyNoticeActivity.class, intent);
        assertEquals(app.getString(R.string.privacy_notice_camera_title),
                ((TextView) notice.findViewById(R.id.privacy_title)).getText().toString());

        notice.findViewById(R.id.privacy_next_button).performClick();
        // The shadow records the permission request the next button made.
        ShadowActivity.PermissionsRequest request = shadowOf(notice).getLastRequestedPermission();
        assertArrayEquals(new String[]{camera}, request.requestedPermissions);
        // Pressing next raised the count from 0 to 1, so the caller would not show the notice
        // again.
        assertEquals(1, PrivacyNoticePermissionRequestTracker.getPermissionRequestCount(app, camera));

        // the user's answer to the system's permission dialog
        shadowOf(app).grantPermissions(camera);
        // Passing the recorded request code lets the activity recognise the answer as its own
        // request.
        notice.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(notice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
        Intent result = shadowOf(notice).getResultIntent();
        assertEquals(PrivacyNoticeSettings.Type.CAMERA, result.getSerializableExtra(PrivacyNoticeActivity.PRIVACY_PERMISSION_TYPE));
        // The granted result becomes a single camera-to-true entry.
        assertEquals(Map.of(camera, true), result.getSerializableExtra(PrivacyNoticeActivity.PRIVACY_RESULTS_KEY));
    }
}
