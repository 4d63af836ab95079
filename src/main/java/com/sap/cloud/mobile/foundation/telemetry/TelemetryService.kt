/*
 * Drives telemetry sessions from application state changes. It keeps the upload key from the
 * client policy and, on a user switch, ends the current session, uploads it and starts a new one.
 * Going to the background schedules a timer that ends the session and uploads after one minute.
 * Returning to the front cancels that timer. The service also supplies the interceptor that
 * attaches the key, and it enqueues uploads as WorkManager jobs under one tag, so each new upload
 * replaces pending ones.
 */
package com.sap.cloud.mobile.foundation.telemetry

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.networking.InterceptorProvider
import okhttp3.Interceptor
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * Track the usable range of user interaction.
 */
class TelemetryService : MobileService(), InterceptorProvider {

    /**
     * Holds the pending background session end, and is null when none is scheduled.
     */
    private var sessionTimer: Timer? = null

    /**
     * Null until a policy with a key arrives; the interceptor reads it on every tagged request and
     * overwrites it after a 401 refresh.
     */
    internal var telemetryUploadKey: String? = null

    /**
     * Marker type: only requests carrying a tag of this class get the key header and the 401
     * refresh.
     */
    internal class Tag

    companion object {
        /**
         * Delay after the app goes to background before the session is ended and the data are uploaded.
         */
        private const val TIME_IN_BACKGROUND: Long = 1000 * 60
    }

    override fun getInterceptor(): Interceptor = TelemetryInterceptor(this)

    override fun onStateChange(state: ApplicationState) {
        if (state is ApplicationState.ClientPolicyRetrieved) {
            telemetryUploadKey = state.policy.telemetryUploadKey
        } else if (state is ApplicationState.OnUserSwitch) {
            // The order is end the old session, upload, then start a new one.
            TelemetryUtil.start(application)
            TelemetryUtil.eventSessionEnd(true)
            TelemetryUtil.upload()
            TelemetryUtil.eventSessionStart()
        } else if (state is ApplicationState.OnFrontChange) {
            if (state.onFront) {
                // Coming back within `TIME_IN_BACKGROUND` stops the scheduled end and upload.
                if (sessionTimer != null) {
                    sessionTimer!!.cancel()
                    sessionTimer = null
                }
                TelemetryUtil.eventSessionStart()
            } else {
                sessionTimer = Timer().also {
                    it.schedule(object : TimerTask() {
                        override fun run() {
                            TelemetryUtil.eventSessionEnd()
                            TelemetryUtil.upload()
                        }
                    }, TIME_IN_BACKGROUND)
                }
            }
        } else {
            super.onStateChange(state)
        }
    }

    override fun reset() {
        // Uses the same tag as `upload`, so all pending uploads are dropped.
        WorkManager.getInstance(application).cancelAllWorkByTag("telemetry.upload.tag")
        TelemetryUtil.reset(application)
    }

    /**
     * Log a telemetry event.
     */
    fun event(key: String, date: Date? = null, duration: Double? = null) {
        // The duration is passed as a pair only when it is non-null.
        TelemetryUtil.event(
            TelemetryEvent.CUSTOM, key, date,
            duration?.let { Pair(TelemetryKeys.KEY_DURATION, it) })
    }

    /**
     * Enqueue upload task to work manager.
     */
    internal fun upload() {
        // The formatted current time is passed to the worker as the `telemetry.upload.date` input.
        val dateStr = TelemetryUtil.dateFormat.format(Date())

        val request = OneTimeWorkRequestBuilder<TelemetryUploadWorker>()
            .addTag("telemetry.upload.tag")
            .setConstraints(Constraints.Builder().setRequiredNetworkType(getNetworkType("analytics")).build())
            .setInputData(workDataOf("telemetry.upload.date" to dateStr))
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30000, TimeUnit.MILLISECONDS)
            .build()

        val workManager = WorkManager.getInstance(application)
        // Cancel pending uploads before enqueueing the new one.
        workManager.cancelAllWorkByTag("telemetry.upload.tag")
        workManager.enqueue(request)
    }
}
