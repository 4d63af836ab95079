/*
 * Uploads saved crash reports in the background through WorkManager. init installs a CrashHandler,
 * and upload, called directly or on a user switch, enqueues a one-time CrashUploadWorker only when
 * consented is true and filesDir/crashes holds files. The worker calls CrashUtil.upload, deletes
 * that directory on success and returns the outcome in its output data. observeWorker's mapper
 * then turns that data back into a ServiceResult for the listener.
 */
package com.sap.cloud.mobile.foundation.crash

import android.app.Application
import android.content.Context

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker.Result.failure
import androidx.work.ListenableWorker.Result.success
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkInfo.State.FAILED
import androidx.work.WorkInfo.State.SUCCEEDED
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult.FAILURE
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult.SUCCESS

import java.io.File

import org.slf4j.LoggerFactory

/**
 * isOnlineOData is copied into the worker's input data, because the worker cannot reach this
 * instance.
 */
class CrashService(private val isOnlineOData: Boolean = true) : MobileService() {

    companion object {

        private val LOGGER = LoggerFactory.getLogger(CrashService::class.java)

        const val TAG_CRASH_UPLOAD_WORKER = "tag.crash.upload.worker"
    }

    class CrashUploadWorker(
        val appContext: Context,
        val params: WorkerParameters
    ) : CoroutineWorker(appContext, params) {

        companion object {

            internal const val WORKER_CRASH_UPLOAD_INPUT_ONLINE = "worker.crash.upload.input.online"

            internal const val WORKER_CRASH_UPLOAD_DATA = "worker.crash.upload.data"

            internal const val WORKER_CRASH_UPLOAD_ERROR = "worker.crash.upload.error"
        }

        override suspend fun doWork(): Result {
            // Falls back to true when the key is missing from the input.
            val isOnlineOData = inputData.getBoolean(WORKER_CRASH_UPLOAD_INPUT_ONLINE, true)
            return when (val result = CrashUtil.upload(appContext, isOnlineOData)) {
                is SUCCESS -> {
                    val crashDir = File(appContext.filesDir, "crashes")
                    // With the directory gone, later upload calls enqueue nothing until files
                    // appear there again.
                    crashDir.deleteRecursively()
                    // upload reads this value back with getInt, so a non-Int value arrives as 0.
                    success(workDataOf(WORKER_CRASH_UPLOAD_DATA to result.data))
                }
                is FAILURE -> failure(workDataOf(WORKER_CRASH_UPLOAD_ERROR to result.message))
            }
        }
    }

    /**
     * Uploads are skipped while this is false, which is the default.
     */
    var consented = false

    override fun init(application: Application, apiKey: String?) {
        // upload reads application.filesDir, so init must run before any upload.
        this.application = application
        // Each init creates a new handler, which chains to whatever default handler was set before
        // it.
        CrashHandler(application).register()
    }

    /**
     * A user switch triggers an upload whose result is only logged, and every other state goes to
     * the base class.
     */
    override fun onStateChange(state: ApplicationState) {
        when (state) {
            is ApplicationState.OnUserSwitch -> upload(listener)
            else -> super.onStateChange(state)
        }
    }

    fun upload(listener: ServiceListener<Int>) {
        val file = File(application.filesDir, "crashes")
        // listFiles returns null when the directory does not exist, so a missing directory counts
        // as empty.
        if (consented && (!file.listFiles().isNullOrEmpty())) {
            // The work runs only on a connection that is not roaming.
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_ROAMING).build()
            val worker = OneTimeWorkRequest.Builder(CrashUploadWorker::class.java)
                .setConstraints(constraints)
                .setInputData(workDataOf(CrashUploadWorker.WORKER_CRASH_UPLOAD_INPUT_ONLINE to isOnlineOData))
                .addTag(TAG_CRASH_UPLOAD_WORKER)
                .build()
            // Yields SUCCESS with the uploaded count, or FAILURE when a FAILED worker left an
            // error string. It yields null for every other state and for a FAILED worker without a
            // message.
            observeWorker(application, worker, listener, TAG_CRASH_UPLOAD_WORKER) { workInfo: WorkInfo ->
                when (workInfo.state) {
                    SUCCEEDED -> SUCCESS(workInfo.outputData.getInt(CrashUploadWorker.WORKER_CRASH_UPLOAD_DATA, 0))
                    FAILED -> workInfo.outputData.getString(CrashUploadWorker.WORKER_CRASH_UPLOAD_ERROR)?.let { FAILURE(it) }
                    else -> null
                }
            }
        }
    }

    /**
     * Only logs the outcome and does not retry a failed upload.
     */
    private val listener = object : ServiceListener<Int> {
        override fun onServiceDone(result: ServiceResult<Int>) {
            when (result) {
                is SUCCESS -> {
                    LOGGER.debug("${result.data} crash log(s) successfully uploaded to mobile server.")
                }
                is FAILURE -> {
                    LOGGER.error("upload crash logs to server failed: ${result.message}")
                }
            }
        }
    }
}
