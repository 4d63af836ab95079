package com.sap.cloud.mobile.foundation.authentication

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * The singleton of Activity.ActivityLifecycleCallbacks to monitor Activity lifecycle event.
 *
 */
@ConsumerProp(showComment = false)
class AppLifecycleCallbackHandler private constructor() : Application.ActivityLifecycleCallbacks {

    /**
     * Counts started activities minus stopped ones; above zero means some activity is visible, so
     * the app counts as foreground.
     */
    private var startedMinusStopped = 0
    /**
     * Held weakly so this singleton never keeps a finished activity from being garbage collected.
     */
    private var currentActivityWeakReference: WeakReference<Activity>? = null
    private var timer: Timer? = null
    private var forgeGroundTimer: Timer? = null
    private var isFireRequest = false

    /**
     * Returns the current Activity in foreground.
     *
     * @return The current Activity.
     * @see Activity
     */
    val activity: Activity?
        @ConsumerProp
        get() {
            synchronized(sLockObject) {
                return currentActivityWeakReference?.get()
            }
        }

    /**
     * Returns the flag of whether the Client Application is in foreground or not. If there is any Activity has been started, then it's in foreground, otherwise it's in background.
     *
     * @return true if it's in foreground.
     */
    val isInForeground: Boolean
        /**
         * Reads the counter under the same lock the lifecycle callbacks use to change it.
         */
        @ConsumerProp get() {
            synchronized(sLockObject) {
                return startedMinusStopped > 0
            }
        }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        synchronized(sLockObject) {
            //will lunch this flow only onActivityCreated for the first time and if foregroundtimer is null
            if (forgeGroundTimer == null) {
                forgeGroundTimer = Timer()
                forgeGroundTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        //if any fetchSession is already issued with in timeout period,
                        // then it's not needed to notify a timeout event.
                        if (!isFireRequest) {
                            ApplicationStates.fireEvent(SDKEvent.SessionTimeout)
                        }
                    }
                }, TIMEOUT * 1000)
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        synchronized(sLockObject) {
            startedMinusStopped += 1
            // Started activity becomes the current one even before it is resumed.
            currentActivityWeakReference = WeakReference(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        synchronized(sLockObject) {
            ApplicationStates.fireEvent(SDKEvent.OnActivityResumed(activity))
            currentActivityWeakReference = WeakReference(activity)
            // Returning to any activity cancels the pending background timeout, so it only fires
            // after ten minutes without a resume.
            timer?.let {
                it.cancel()
                timer = null
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        synchronized(sLockObject) {
            // After the first pause the startup timer is no longer needed; the background timer
            // below takes over.
            forgeGroundTimer?.let {
                it.cancel()
                forgeGroundTimer = null
            }
            // Only one background timer is kept; a second pause before a resume does not restart
            // the countdown.
            if (timer == null) {
                timer = Timer()
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        ApplicationStates.fireEvent(SDKEvent.SessionTimeout)
                    }
                }, (TIMEOUT * 1000))
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        synchronized(sLockObject) {
            startedMinusStopped -= 1
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { /*no-op*/ }

    override fun onActivityDestroyed(activity: Activity) { /*no-op*/ }

    companion object {
        private const val TIMEOUT = 600L
        private var sInstance: AppLifecycleCallbackHandler? = null
        private val sLockObject = Any()

        /**
         * Gets the singleton instance of AppLifecycleCallbackHandler.
         *
         * @return singleton instance of AppLifecycleCallbackHandler
         * @see AppLifecycleCallbackHandler
         */
        @JvmStatic
        @ConsumerProp
        fun getInstance(): AppLifecycleCallbackHandler {
            synchronized(sLockObject) {
                if (sInstance == null) {
                    sInstance = AppLifecycleCallbackHandler()
                }
            }
            // Read outside the lock, but it is non-null by then because the block above always
            // assigns it.
            return sInstance as AppLifecycleCallbackHandler
        }
    }

    init {
        // Registered once per instance; since the constructor is private and getInstance creates
        // one, this runs once.
        ApplicationStates.addEventHandler { sdkEvent ->
            if (sdkEvent is SDKEvent.SessionStart || sdkEvent is SDKEvent.SessionCreated) {
                isFireRequest = true
            }
        }

    }
}
