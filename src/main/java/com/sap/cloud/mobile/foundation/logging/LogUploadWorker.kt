package com.sap.cloud.mobile.foundation.logging

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.sap.cloud.mobile.foundation.R
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SDKUtils
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 *
 * This is a worker responsible for uploading the log file.
 *
 * When there is a log file need to be uploaded, call WorkManager to enqueue a new work item with the file name as the input data.
 * The work item will make sure the file is uploaded when the network is available (under unstable network
 * cases the upload is retried a limited number of times before the file is marked as failed).
 */
internal class LogUploadWorker(private val context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    companion object {
        private val logger = LoggerFactory.getLogger(LogUploadWorker::class.java)

        const val LOG_UPLOAD_TAG = "tag.log.upload.worker"

        // Input data for upload worker
        const val INPUT_LOG_FILE_NAME = "input.log.upload.worker.file.name"
        const val INPUT_SILENT = "input.log.upload.worker.silent"

        // Output data for upload worker
        const val OUTPUT_LOG_UPLOAD_ERROR = "output.log.upload.error.message"

        // Progress data for upload worker
        const val LOG_UPLOAD_PROGRESS = "progress.log.upload"
    }

    override suspend fun doWork(): Result {
        // A missing file name throws rather than returning failure, so WorkManager records the
        // work as failed with no output data.
        val fileName = inputData.getString(INPUT_LOG_FILE_NAME) ?: throw IllegalStateException("No log upload file specified.")
        val fileToUpload = File(fileName)
        val isSilent = inputData.getBoolean(INPUT_SILENT, false)

        // runAttemptCount starts at 0, so the upload is tried three times (attempts 0, 1, 2)
        // before the file is set aside.
        if (runAttemptCount > 2) {
            logger.debug("Log upload retried too many times.")
            // Move the log file to .failed file (so that it is removed from queue for upload)
            fileToUpload.renameTo(File(fileToUpload.absolutePath + ".failed"))
            // Progress reaches 100 even on this failure path so observers stop waiting.
            reportProgress(100)
            val errorData = workDataOf(OUTPUT_LOG_UPLOAD_ERROR to context.getString(R.string.log_retry_too_many_times))
            return Result.failure(errorData)
        }
        return try {
            reportProgress(0)
            val request = LogUploadUtil.prepareUploadRequest(fileToUpload, ::reportProgress)
            // Silent calls go through SDKUtils.newSilentCall on the same shared client; otherwise
            // a plain OkHttp call is made.
            val call = if (isSilent) SDKUtils.newSilentCall(ClientProvider.get(), request) else ClientProvider.get().newCall(request)
            call.execute().use { response ->
                if (!response.isSuccessful) {
                    // A non-2xx response is turned into an exception so it falls through to the
                    // retry path below.
                    throw IllegalStateException(SDKUtils.errorMessage(response).toString())
                }
                logger.debug("Log is successfully uploaded.")
                // delete the file after upload
                if (!fileToUpload.delete()) {
                    logger.debug("Failed to delete log file after upload.")
                }
                reportProgress(100)
                Result.success()
            }
        } catch (e: Exception) {
            logger.error("Failed to upload log: " + e.message)
            // Every exception, including a missing file or a bad response, leads to retry until
            // the attempt limit above is hit.
            Result.retry() // All failures will be retried.
        }
    }

    /**
     * Progress is posted from a new MainScope coroutine, so this returns before the progress is
     * set and the calls are fire-and-forget.
     */
    private fun reportProgress(percentage: Int) {
        MainScope().launch {
            val progressData = workDataOf(LOG_UPLOAD_PROGRESS to percentage)
            setProgress(progressData)
        }
    }
}
