package com.sap.cloud.mobile.privacy;

import android.content.Context;

import com.sap.cloud.mobile.permission.request.tracker.PermissionRequestTracker;

/**
 * Public wrapper over PermissionRequestTracker for this package; incrementing is package-private
 * so only the privacy notice classes count requests.
 */
public final class PrivacyNoticePermissionRequestTracker {

    /**
     * Enable or disable runtime permission dialog tracking.
     *
     * @param context The context for obtaining and writing the enabled / disabled status for permission dialog tracking to
     *                shared preferences.
     * @param enable  True if runtime permission dialog tracking is to be enabled, otherwise false.
     */
    public static void enablePermissionRequestTracking(Context context, boolean enable){
        PermissionRequestTracker.setPermissionRequestTrackingEnabled(context, enable);
    }

    /**
     * Increment the number of times a particular permission has been requested, by obtaining this count from shared
     * preferences and then incrementing then saving it back to shared preferences.
     * <p> If permission dialog tracking is not enabled, then this API only logs a debug message.
     *
     * @param context    The context for obtaining and incrementing the permission request count.
     * @param permission The permission to increment the request count for.
     */
    static void incrementPermissionRequestCount(Context context, String permission) {
        // Subject to the tracking switch: when tracking is disabled this only logs.
        PermissionRequestTracker.incrementPermissionRequestCount(context, permission);
    }

    /**
     * Get the number of times a particular permission has been requested through the application code, by obtaining this
     * count from shared preferences.
     * <p> If permission tracking is not enabled, the default count is returned.
     *
     * @param context    The context for obtaining the the permission request count from shared preferences.
     * @param permission The permission to obtain the request count for.
     *
     * @return Represents the number of times the permission has been requested, otherwise the default value.
     */
    public static int getPermissionRequestCount(Context context, String permission) {
        // Returns the resource default whenever tracking is disabled, regardless of any stored
        // count.
        return PermissionRequestTracker.getPermissionRequestCount(context, permission);
    }
}
