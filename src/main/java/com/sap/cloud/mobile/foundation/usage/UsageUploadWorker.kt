/*
 * A WorkManager coroutine worker that uploads recorded app usage to the server. It reads a target
 * id and a silent flag from its input data and builds an upload parameter set from the current
 * usage store. It then posts one multipart JSON file for each app version recorded for the last
 * session date. A successful response removes the uploaded records and notifies UsageBroker. Any
 * failure stops the upload and ends the work as failed, with an error message and code. Progress
 * is published as 0 at the start, per-file values while sending, and 100 when done.
 */
package com.sap.cloud.mobile.foundation.usage

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.sap.cloud.mobile.foundation.R
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.EmptyUsageUploadException
import com.sap.cloud.mobile.foundation.common.SDKExceptions
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.common.toServiceResultFailure
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.networking.FileUploadProgressRequestBody
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import java.io.File
import org.slf4j.LoggerFactory

/**
 * A worker that uploads usage records to server.
 */
internal class UsageUploadWorker(private val appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {
    companion object {
        const val USAGE_UPLOAD_WORKER_TAG = "usage.upload.worker.tag"
        const val USAGE_UPLOAD_PROGRESS = "progress.usage.upload"

        /**
         * If the target id is absent, the worker falls back to AppUsage.getDefaultTargetId(). The
         * silent flag defaults to false.
         */
        const val INPUT_WORKER_USAGE_TARGET_ID = "usage.upload.worker.target.id"
        const val INPUT_WORKER_IS_SILENT = "usage.upload.worker.is.silent"

        /** Error info returned by worker on failure */
        const val OUTPUT_WORKER_USAGE_ERROR = "usage.upload.worker.error"
        const val OUTPUT_WORKER_USAGE_ERROR_CODE = "usage.upload.worker.error.code"

        private val logger = LoggerFactory.getLogger(UsageUploadWorker::class.java)
    }

    override suspend fun doWork(): Result {
        return try {
            reportProgress(0)

            val usageTargetId = inputData.getString(INPUT_WORKER_USAGE_TARGET_ID)
                ?: AppUsage.getDefaultTargetId()
            val isSilent = inputData.getBoolean(INPUT_WORKER_IS_SILENT, false)

            val param = prepareParam(usageTargetId, isSilent)

            // The list is empty when the store has no last session end date or no versions for the
            // target. This is reported as a failure, not as a success with nothing sent.
            if (param.currentStoreAppVersions.isEmpty()) {
                logger.warn("Empty usage data, nothing to upload.")
                throw EmptyUsageUploadException
            }

            uploadStore(param) // throws exception

            Result.success()
        } catch (se: SDKExceptions) {
            Result.failure(
                workDataOf(
                    OUTPUT_WORKER_USAGE_ERROR to se.message,
                    OUTPUT_WORKER_USAGE_ERROR_CODE to se.code.code
                )
            )
        } catch (e: Exception) {
            // Any other exception is wrapped in a localized message, and its code comes from
            // toServiceResultFailure.
            logger.error("Failed to upload usage data: ${e.message}")
            val errorMessage = String.format(appContext.getString(R.string.usage_upload_failed_message, e.message))
            val serviceException = e.toServiceResultFailure<Unit>()
            Result.failure(
                workDataOf(
                    OUTPUT_WORKER_USAGE_ERROR to errorMessage,
                    OUTPUT_WORKER_USAGE_ERROR_CODE to serviceException.code.code
                )
            )
        } finally {
            // This runs after both success and failure, so observers always end at 100.
            reportProgress(100)
        }
    }

    /**
     * Upload the per-version file(s).
     */
    private fun uploadStore(param: AppUsageUploader.UploadParam) {
        // The first failing version throws and ends the loop. Versions already uploaded have had
        // their records removed, and those records stay removed.
        param.currentStoreAppVersions.forEach {
            val snapshot = param.currentStore.getSnapshot(param.target, param.currentStoreDate, it)
            // Only the store with this exact name appends the most recent unattributed data to its
            // snapshot JSON.
            val appendMostRecentUnattributedData = param.currentStore.storeName == "SAP_AUTOMATIC_USAGE_STORE"
            val file = snapshot.jsonFile
            // A snapshot with no JSON aborts the whole upload as empty, even if earlier versions
            // were sent.
            val json = snapshot.getJson(appendMostRecentUnattributedData) ?: throw EmptyUsageUploadException
            AppUsageUploader.writeJson(file, json)
            val result = requestUpload(param, snapshot, file)
            if (result is ServiceResult.FAILURE) throw IllegalStateException(result.message.toString())
        }
    }

    /**
     * Report usage upload progress to UI
     */
    private fun reportProgress(percentage: Int) {
        // setProgress is a suspend function, so it is launched in a new main-thread coroutine.
        // reportProgress returns without waiting for that update to finish.
        MainScope().launch {
            val workData = workDataOf(USAGE_UPLOAD_PROGRESS to percentage)
            setProgress(workData)
        }
    }

    /**
     * Execute the upload request.
     */
    private fun requestUpload(uploadParam: AppUsageUploader.UploadParam, snapshot: AppUsageSnapshot, uploadFile: File): ServiceResult<Boolean> {
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addPart(
                Headers.headersOf(
                    "Content-Disposition",
                    "form-data; name=\"file\"; filename=\"" + uploadFile.name + "\""
                ),
                FileUploadProgressRequestBody(uploadFile, "text/plain".toMediaTypeOrNull()) { reportProgress(it) }
            )
            .build()
        val request = Request.Builder().url(uploadParam.url).post(requestBody).build()

        // A silent call goes through SDKUtils.newSilentCall. Otherwise the OkHttp client from the
        // parameters makes a plain call.
        val call = if (uploadParam.isSilent) SDKUtils.newSilentCall(uploadParam.client, request) else uploadParam.client.newCall(request)
        call.execute().use {
            // Only status 200 or 201 counts as success. For example, 204 or 500 becomes a FAILURE
            // built from the response.
            val r: ServiceResult<Boolean> = when (it.code) {
                in 200..201 -> {
                    snapshot.removeRecords()
                    UsageBroker.uploadedSuccessfully(appContext)
                    ServiceResult.SUCCESS(true)
                }
                else -> ServiceResult.FAILURE(SDKUtils.errorMessage(it))
            }
            // The temporary JSON file is deleted after both success and failure. A failed delete
            // is only logged.
            if (!uploadFile.delete()) {
                logger.debug("Failed to delete usage upload file after upload.")
            }
            return r
        }
    }

    private fun prepareParam(target: String, isSilent: Boolean): AppUsageUploader.UploadParam {
        val param = AppUsageUploader.UploadParam()
        param.isSilent = isSilent
        param.client = ClientProvider.get()
        param.url = AppUsageUploader.getURL(SettingsProvider.get())
        param.target = target

        // Save up-to date store
        with(AppUsage.getStore()) {
            param.currentStore = this
            param.currentStoreDate = lastSessionEndDate()
            // The list becomes empty either when there is no session end date or when the store
            // returns null versions for the target.
            param.currentStoreAppVersions = param.currentStoreDate?.let { getAppVersions(target, it) ?: emptyList() } ?: emptyList()
        }

        // No unattributed store data is uploaded
        param.unattributedStore = null
        param.unattributedStoreDate = null
        param.unattributedStoreAppVersions = emptyList()

        return param
    }
}
