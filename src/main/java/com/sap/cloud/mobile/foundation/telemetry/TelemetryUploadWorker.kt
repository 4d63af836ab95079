/*
 * Background job that uploads the telemetry report and then clears the uploaded rows. doWork takes
 * a cutoff date from its input data or uses the current time. It asks TelemetryUtil for a snapshot
 * and posts the snapshot's JSON to the backend. Rows are removed only after a successful response
 * or when the report is empty. Any exception, including a store that is not open, leads to a
 * retry, and the work fails once the attempt limit is passed.
 */
package com.sap.cloud.mobile.foundation.telemetry

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.NoAuthorizationTag
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import java.util.Date
import okhttp3.CookieJar
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TelemetryUploadWorker(
    appContext: Context, params: WorkerParameters
) : CoroutineWorker(appContext, params) {
    
    /**
     * Built from the shared client with cookies turned off, so uploads neither send nor store
     * cookies.
     */
    private val okHttpClient: OkHttpClient =
        ClientProvider.get().newBuilder().cookieJar(CookieJar.NO_COOKIES).build()

    override suspend fun doWork(): Result {
        // runAttemptCount starts at 0, so attempts 0, 1 and 2 run and the fourth attempt fails.
        if (runAttemptCount > 2) {
            logger.debug("Telemetry upload retried too many times.")
            return Result.failure()
        }
        val inputDate = inputData.getString(INPUT_TELEMETRY_DATE)
        // Without input, the cutoff is the current time, formatted the same way as the stored
        // event_date values, so all rows up to now are covered.
        val date = inputDate ?: TelemetryUtil.dateFormat.format(Date())
        try {
            val snapshot = TelemetryUtil.getSnapshot(date, applicationContext)
                ?: throw IllegalStateException("No telemetry data to upload.")
            val report = snapshot.getJson()
            // An empty report means no completed session, and the rows are still deleted so the
            // next run does not read them again.
            if (report.isEmpty()) {
                snapshot.removeRecords()
                return Result.success()
            }
            val request = prepareRequest(report)
            // use closes the response on every path, including the return inside the block.
            SDKUtils.newSilentCall(okHttpClient, request).execute().use { response ->
                if (response.isSuccessful) {
                    logger.debug("Successfully upload telemetry data and remove records.")
                    snapshot.removeRecords()
                    return Result.success()
                }
                // On a response outside the 2xx range, the records are kept and the exception is
                // caught below, which leads to a retry.
                throw IllegalStateException(SDKUtils.errorMessage(response).toString())
            }
        } catch (e: Exception) {
            logger.error("Failed to upload telemetry: ${e.message}")
        }
        // Reached only through the catch block, because every successful path has already
        // returned.
        return Result.retry()
    }

    private fun prepareRequest(report: String): Request {
        val parameters = SettingsProvider.get()
        // toHttpUrl throws IllegalArgumentException if backendUrl is not a valid http or https
        // URL; doWork catches it, so the work retries.
        val url = parameters.backendUrl.toHttpUrl().newBuilder()
            .addPathSegments("mobileservices/service-key/telemetry/v1/runtime/clientusage")
            .build()
        val mediaType = CONTENT_TYPE_APP_JSON.toMediaTypeOrNull()
        val body = report.toRequestBody(mediaType)

        // Both tags are stored by class, so code handling this request can find them through
        // Request.tag.
        return Request.Builder()
            .tag(TelemetryService.Tag::class.java, TelemetryService.Tag())
            .tag(NoAuthorizationTag::class.java, NoAuthorizationTag())
            .url(url)
            .post(body)
            .build()
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(TelemetryUploadWorker::class.java)

        private const val CONTENT_TYPE_APP_JSON = "application/json"

        /**
         * The key for the cutoff-date string read by doWork.
         */
        internal const val INPUT_TELEMETRY_DATE = "telemetry.upload.date"

        const val TELEMETRY_UPLOAD_TAG = "telemetry.upload.tag"
    }
}
