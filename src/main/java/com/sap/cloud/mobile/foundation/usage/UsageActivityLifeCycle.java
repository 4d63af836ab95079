/*
 * Turns activity start and stop callbacks into usage sessions. A count of started activities finds
 * the first start and the last stop, which open and close a session through AppUsage while
 * UsageBroker reports it started. Both ends log lifecycle events with the screen size, plus
 * screen, memory and networking device-info events. locationEvent logs a separate location event,
 * and only onActivityStarted and onActivityStopped act.
 */
package com.sap.cloud.mobile.foundation.usage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Locale;

/**
 * Class to capture session details and device information
 */

class UsageActivityLifeCycle implements Application.ActivityLifecycleCallbacks {
    static final String SESSION_START = "SessionStart";
    static final String SESSION_END = "SessionEnd";
    static final String OS_LIFECYCLE = "OSLifecycle";
    static final String DEVICE_INFO = "DeviceInfo";
    static final String ENTER_APPLICATION = "EnterApplication";
    static final String ENTER_BACKGROUND = "EnterBackground";

    /**
     * Written into the screen field of the location event to show whether a location was reported.
     * LOCATION_UNKNOWN goes into the action field when there are coordinates but no place name.
     */
    private static final String GPS_ACCEPTED = "authorizedAlways";
    private static final String GPS_DENIED = "denied";
    private static final String LOCATION_UNKNOWN = "unknown";

    private int activityReferences = 0;
    /**
     * Updated on each stop and not on start, so a rotation skips both the session end and the
     * session start. Stop sets it true and the count drops to 0; the recreated activity brings the
     * count back to 1 with the flag still true; the next ordinary stop resets it.
     */
    private boolean isActivityChangingConfigurations = false;

    UsageActivityLifeCycle() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only when we move to foreground from closed to open state, a session will be started when app is launched
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            recordSessionStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only when we move to background from open to closed state, a session will be ended when app is terminated
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        if (--activityReferences == 0 && !isActivityChangingConfigurations) {
            recordSessionEnd(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Method to record the start of a session
     */
    static void recordSessionStart(Context context) {
        if (UsageBroker.isStarted()) {
            DeviceScreenInfo screen = DeviceInfoUtil.getScreenInfo(context.getApplicationContext());
            // Record Session start w persistence
            AppUsage.sessionStart();
            // Record OS lifecycle entry into the application with count 1
            AppUsage.event(null, SESSION_START, null, new AppUsageInfo());
            // The screen text gives height, then width: y=1920 and x=1080 give "(1920h) x (1080w)
            // pixels".
            AppUsage.event(null, OS_LIFECYCLE, 1L,
                    new AppUsageInfo().screen(String.format("(%sh) x (%sw) pixels", screen.y, screen.x)).value(ENTER_APPLICATION));
            // Opens a timed SessionEnd event, which recordSessionEnd closes with eventEnd.
            AppUsage.eventStart(null, SESSION_END, new AppUsageInfo());
            logDeviceInfoEvents(context);
        }
    }

    /**
     * Method to record the end of a session
     */
    static void recordSessionEnd(Context context) {
        if (UsageBroker.isStarted()) {
            // Reverse of recordSessionStart: the device info, the EnterBackground event and the
            // end of the SessionEnd timed event all come before sessionEnd.
            logDeviceInfoEvents(context);
            DeviceScreenInfo screen = DeviceInfoUtil.getScreenInfo(context.getApplicationContext());
            AppUsage.event(null, OS_LIFECYCLE, null,
                    new AppUsageInfo().screen(String.format("(%sh) x (%sw) pixels", screen.y, screen.x)).value(ENTER_BACKGROUND));
            AppUsage.eventEnd(null, SESSION_END, new AppUsageInfo());
            AppUsage.sessionEnd();
        }
    }

    static void locationEvent(DeviceLocationInfo location) {
        if (AppUsage.isInitialized()) {
            AppUsageInfo info = new AppUsageInfo().value("location");
            // Both flags must be true. A default-constructed DeviceLocationInfo has both false, so
            // it is reported as denied with no coordinates.
            if (location.permissionAccepted && location.locationFound) {
                info.screen(GPS_ACCEPTED).view(location.latitude.toString()).element(location.longitude.toString());
                // With a place name, the country name and code go into behavior and case. Without
                // one, action is set to unknown and those fields stay unset.
                if (location.location != null) {
                    info.action(location.location);
                    info.behavior(location.countryName);
                    info.setCase(location.countryCode);
                } else {
                    info.action(LOCATION_UNKNOWN);
                }
            } else {
                info.screen(GPS_DENIED);
            }
            AppUsage.event(null, DEVICE_INFO, null, info);
        }
    }

    private static void logDeviceInfoEvents(Context context) {
        if (AppUsage.isInitialized()) {
            DeviceScreenInfo screen = DeviceInfoUtil.getScreenInfo(context.getApplicationContext());
            DeviceNetworkInfo network = DeviceInfoUtil.getNetworkingInfo(context.getApplicationContext());
            DeviceMemoryInfo ram = DeviceInfoUtil.getMemoryInfo(context.getApplicationContext());
            AppUsageInfo deviceInfoEvent = new AppUsageInfo().screen(network.isConnected.toString())
                    .view(network.isWifiConnected.toString()).element(network.isCellConnected.toString()).value("networking");

            if (network.isCellConnected) {
                deviceInfoEvent.action(network.carrierName).behavior(network.radioType);
            }
            // Events go out in the order device, memory, networking, so the networking event built
            // above is logged last. The device fields are height, width, the literal Android, the
            // default locale such as en_US, and orientation.
            AppUsage.event(null, DEVICE_INFO, null, new AppUsageInfo().screen(screen.y.toString())
                    .view(screen.x.toString()).element("Android").action(Locale.getDefault()
                            .toString()).behavior(screen.orientation).value("device"));
            AppUsage.event(null, DEVICE_INFO, null, new AppUsageInfo().screen(ram.ramTotalBytes.toString())
                    .view(ram.storageTotalBytes.toString()).element(ram.storageUsedBytes.toString()).value("memory"));
            AppUsage.event(null, DEVICE_INFO, null, deviceInfoEvent);
        }
    }
}
