/*
 * Checks PermissionRequestTracker's per-permission request counters for the application. Tracking
 * starts enabled; increments count per permission, and a reset clears one key or all. While
 * tracking is disabled, reads report 0, and neither an increment nor a reset-all changes the
 * stored counts: after re-enabling, CAMERA is still 0 and CALENDAR still 1.
 */
package com.sap.cloud.mobile.permission.request.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTrackerTest {

    private static final String CAMERA = "android.permission.CAMERA";
    private static final String CALENDAR = "android.permission.READ_CALENDAR";

    @Test
    public void o8_permissionRequests_countedWhileTrackingEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh application starts with tracking enabled.
        assertTrue(PermissionRequestTracker.isPermissionRequestTrackingEnabled(app));
        PermissionRequestTracker.incrementPermissionRequestCount(app, CAMERA);
        PermissionRequestTracker.incrementPermissionRequestCount(app, CAMERA);
        PermissionRequestTracker.incrementPermissionRequestCount(app, CALENDAR);
        // Two CAMERA increments give 2; the CALENDAR count is kept separately.
        assertEquals(2, PermissionRequestTracker.getPermissionRequestCount(app, CAMERA));

        PermissionRequestTracker.resetPermissionRequestCount(app, CAMERA);
        assertEquals(0, PermissionRequestTracker.getPermissionRequestCount(app, CAMERA));
        // Resetting CAMERA leaves CALENDAR at 1.
        assertEquals(1, PermissionRequestTracker.getPermissionRequestCount(app, CALENDAR));

        PermissionRequestTracker.setPermissionRequestTrackingEnabled(app, false);
        assertFalse(PermissionRequestTracker.isPermissionRequestTrackingEnabled(app));
        // This increment while disabled is not kept: CAMERA still reads 0 after re-enabling.
        PermissionRequestTracker.incrementPermissionRequestCount(app, CAMERA);
        PermissionRequestTracker.resetAllPermissions(app);
        // Reads 0 while disabled, although 1 is still stored.
        assertEquals(0, PermissionRequestTracker.getPermissionRequestCount(app, CALENDAR));

        PermissionRequestTracker.setPermissionRequestTrackingEnabled(app, true);
        assertEquals(0, PermissionRequestTracker.getPermissionRequestCount(app, CAMERA));
        // CALENDAR's 1 survived the reset-all made while disabled.
        assertEquals(1, PermissionRequestTracker.getPermissionRequestCount(app, CALENDAR));
        PermissionRequestTracker.resetAllPermissions(app);
        // With tracking on, reset-all does clear it.
        assertEquals(0, PermissionRequestTracker.getPermissionRequestCount(app, CALENDAR));
    }
}
