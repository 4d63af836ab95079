package com.sap.cloud.mobile.permission.request.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> Because the Android OS only displays the runtime permission dialogs once, except if "Don't ask again" is selected, it is
 * impossible for developers to distinguish between the Android runtime permission dialog being shown or not. This class
 * overcomes this by internally keeping a count of how many times a given permission is requested in shared preferences,
 * allowing developers to then manipulate and check this count as and when required.
 *
 * <p> Permission request tracking can be enabled or disabled by the client application using this API. If it has never
 * been set, the default value from the library resources applies.
 *
 * <p> While tracking is enabled, permission request counts can be read, incremented, or reset to the default value.
 */
public final class PermissionRequestTracker {

    /**
     * All methods are static and the private constructor blocks instantiation, so every caller
     * shares the one count store in the default shared preferences.
     */
    private static final Logger sLogger = LoggerFactory.getLogger(PermissionRequestTracker.class);

    /**
     * Both keys live in the app's default shared preferences alongside the app's own entries, so
     * the prefixes keep them apart from unrelated settings.
     */
    private static final String PERMISSION_REQUEST_TRACKING_ENABLED_KEY = "sap_btp_permission_request_tracking_enabled";
    /**
     * Each count is stored under this prefix followed by the permission string;
     * resetAllPermissions relies on this prefix to find every tracked count.
     */
    private static final String PERMISSION_REQUEST_TRACKING_COUNT_KEY_PREFIX = "sap_btp_permission_requested_";

    private PermissionRequestTracker() {}

    /**
     * Check if runtime permission dialog tracking is enabled or not.
     * <p> If tracking has never been enabled or disabled using this API, the default value from the library resources
     * is returned.
     *
     * @param context The context for obtaining the enabled / disabled status from shared preferences.
     *
     * @return True if runtime permission dialog tracking is enabled, otherwise false.
     */
    public static boolean isPermissionRequestTrackingEnabled(Context context) {
        // Fall back to the resource default if tracking was never enabled/disabled...
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        // The resource default is only consulted when the key has never been written, so once set
        // explicitly the stored value wins even if the resource changes.
        return sharedPreferences.getBoolean(PERMISSION_REQUEST_TRACKING_ENABLED_KEY, context.getResources().getBoolean(R.bool.permission_request_tracking_enabled));
    }

    /**
     * Enable or disable runtime permission dialog tracking.
     *
     * @param context The context for obtaining and writing the enabled / disabled status for permission dialog tracking to
     *                shared preferences.
     * @param enable  True if runtime permission dialog tracking is to be enabled, otherwise false.
     */
    public static void setPermissionRequestTrackingEnabled(Context context, boolean enable) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        // apply() writes asynchronously, so a read immediately after sees the in-memory value but
        // the disk write may not have finished.
        sharedPreferences.edit().putBoolean(PERMISSION_REQUEST_TRACKING_ENABLED_KEY, enable).apply();
    }

    /**
     * Get the number of times a particular permission has been requested through the application code, by obtaining this
     * count from shared preferences.
     * <p> If permission dialog tracking is not enabled, a debug message is logged and the default count is returned.
     *
     * @param context    The context for obtaining the the permission request count from shared preferences.
     * @param permission The permission to obtain the request count for.
     *
     * @return Represents the number of times the permission was requested, otherwise the default value.
     */
    public static int getPermissionRequestCount(Context context, String permission) {
        // The default comes from a resource, so it is both the value for an unseen permission and
        // the value returned while tracking is off; a caller cannot tell the two apart.
        final int defaultRequestCount = getPermissionRequestCountDefaultValue(context);

        // When tracking is disabled, any stored count is left untouched and simply ignored, so
        // re-enabling tracking brings the old counts back.
        if (isPermissionRequestTrackingEnabled(context)) {
            // Permission request tracking is enabled, obtain the request count from shared preferences...
            final SharedPreferences sharedPreferences = getSharedPreferences(context);
            // A permission that was never incremented reads as the default rather than zero.
            return sharedPreferences.getInt(getPermissionRequestCountKey(permission), defaultRequestCount);
        } else {
            // Permission request tracking is disabled, return the default value...
            final String logMessage = getLogMessage(context, R.string.permission_request_tracking_count_zero);
            sLogger.debug(logMessage);
            return defaultRequestCount;
        }
    }

    /**
     * Increment the number of times a particular permission has been requested, by obtaining this count from shared
     * preferences and then incrementing then saving it back to shared preferences.
     * <p> If permission dialog tracking is not enabled, then this API only logs a debug message.
     *
     * @param context    The context for obtaining and incrementing the permission request count.
     * @param permission The permission to increment the request count for.
     */
    public static void incrementPermissionRequestCount(Context context, String permission) {
        if (isPermissionRequestTrackingEnabled(context)) {
            // Permission request tracking is enabled...
            final SharedPreferences sharedPreferences = getSharedPreferences(context);
            final int defaultRequestCount = getPermissionRequestCountDefaultValue(context);
            final String key = getPermissionRequestCountKey(permission);
            // The read, increment and write are not atomic; two concurrent increments of the same
            // permission can both read the same value and lose one count.
            int requestCount = sharedPreferences.getInt(key, defaultRequestCount);
            // Starts from the resource default, not zero, for a permission with no stored count;
            // for example a default of 0 becomes 1 after the first request.
            requestCount++;
            //Write the incremented count back to shared preferences...
            sharedPreferences.edit().putInt(key, requestCount).apply();
        } else {
            final String logMessage = getLogMessage(context, R.string.permission_request_tracking_not_incrementing);
            sLogger.debug(logMessage);
        }
    }

    /**
     * Reset the number of times a particular permission has been requested back to the default value, by saving it to
     * shared preferences for the given permission request count.
     * <p> If permission dialog tracking is not enabled, then this API only logs a debug message.
     *
     * @param context    The context for resetting the permission request count back to the default value, by writing
     *                   this with shared preferences.
     * @param permission The permission to reset the request count for.
     */
    public static void resetPermissionRequestCount(Context context, String permission) {
        if (isPermissionRequestTrackingEnabled(context)) {
            //Permission request tracking is enabled...
            final SharedPreferences sharedPreferences = getSharedPreferences(context);
            // Reset stores the default explicitly instead of removing the key, so the key stays
            // visible to resetAllPermissions.
            final int defaultRequestCount = getPermissionRequestCountDefaultValue(context);
            //Write the default count back to shared preferences...
            sharedPreferences.edit().putInt(getPermissionRequestCountKey(permission), defaultRequestCount).apply();
        } else {
            final String logMessage = getLogMessage(context, R.string.permission_request_tracking_not_resetting);
            sLogger.debug(logMessage);
        }
    }

    /**
     * Reset the number of times for each of the currently tracked permissions back to the default value, by saving it to
     * shared preferences for all of the currently tracked permission request counts.
     * <p> If permission dialog tracking is not enabled, then this API only logs a debug message.
     *
     * @param context The context for resetting all permissions request counts back to the default value, by writing this
     *                to shared preferences.
     */
    public static void resetAllPermissions(Context context) {
        // Only keys already written are reset; a permission never incremented or reset has no key
        // and keeps reading as the default anyway.
        if (isPermissionRequestTrackingEnabled(context)) {
            //Permission request tracking is enabled...
            final int defaultRequestCount = getPermissionRequestCountDefaultValue(context);

            final SharedPreferences sharedPreferences = getSharedPreferences(context);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            // getAll() returns a snapshot that must not be modified, so the keys are copied before
            // iterating.
            final Map<String, ?> map = sharedPreferences.getAll();
            final Set<String> keys = new HashSet<>(map.keySet());
            //To reset all permissions, loop through all shared preferences keys, and if this contains a permission request
            // count then reset it back to the default...
            for (final String key: keys) {
                // Any preference key with this prefix is treated as a count and overwritten with
                // an int, even if the app stored something else under a matching name.
                if (key.startsWith(PERMISSION_REQUEST_TRACKING_COUNT_KEY_PREFIX)) {
                    editor.putInt(key, defaultRequestCount);
                }
            }

            //Write all permission counts back to shared preferences...
            editor.apply();

        } else {
            final String logMessage = getLogMessage(context, R.string.permission_request_tracking_not_resetting_all);
            sLogger.debug(logMessage);
        }
    }

    /**
     * Get the shared preferences for the client application.
     *
     * @param context The context to obtain the shared preferences for.
     *
     * @return The shared preferences for the application context.
     */
    private static SharedPreferences getSharedPreferences(final Context context) {
        // Uses the application's default preferences file, so counts are shared with anything else
        // reading that file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Get the default permission request count value.
     * <p> The default permission count value is used when no count has been stored yet, and when counts are reset.
     *
     * @param context The context to obtain the default permission request count.
     *
     * @return The default permission request count.
     */
    private static int getPermissionRequestCountDefaultValue(@NonNull final Context context) {
        // Read from resources on every call, so a resource override in the app changes the default
        // used for reads, increments and resets alike.
        return context.getResources().getInteger(R.integer.permission_requested_count);
    }

    /**
     * Builds a log message for permission request tracking, made of the "not enabled" message followed by the given
     * message.
     *
     * @param context    The context to obtain the log message from.
     * @param messageId  The ID of the message to read from the local resource.
     *
     * @return The combined log message.
     */
    private static String getLogMessage(@NonNull final Context context, final int messageId) {
        // The message is built from resources on each call and only used for debug logging when
        // tracking is disabled.
        String resultLogMessage = context.getResources().getString(R.string.permission_request_tracking_not_enabled_message);
        resultLogMessage += " " + context.getResources().getString(messageId);
        return resultLogMessage;
    }

    /**
     * Get the shared preferences key of the permission request count.
     *
     * @param permission The permission to get the request count key for.
     *
     * @return The request count key.
     */
    private static String getPermissionRequestCountKey(@NonNull final String permission) {
        // The permission string is used verbatim, so two spellings of the same permission are
        // tracked as separate counts.
        return PERMISSION_REQUEST_TRACKING_COUNT_KEY_PREFIX + permission;
    }
}
