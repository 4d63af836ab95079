package com.sap.cloud.mobile.foundation.clientresources

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters

import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult

import java.io.File
import java.io.IOException

import org.slf4j.LoggerFactory

/**
 * This is a worker for downloading client resource in background.
 * The downloaded data is saved in the files folder of the application.
 *
 * @property WORKER_RESOURCE_DOWNLOAD_DATA The indication for if the result is data and the output key for it.
 * @property WORKER_RESOURCE_DOWNLOAD_ERROR The indication for if the result is error and the output key for it.
 * @constructor
 *
 * @param appContext The application context.
 * @param params The work parameters coming from the caller.
 */
class ClientResourceDownloadWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {
    /**
     * This method is called when the work set for this worker was started.
     * The resource bundle is passed with key INPUT_DATA_RES_BUNDLE to this worker and may be absent.
     *
     * @return Result, the result of download worker.
     */

    override suspend fun doWork(): Result {
        // The bundle is optional; without it, null is passed to downloadClientResource.
        val bundleString: String? = inputData.getString(INPUT_DATA_RES_BUNDLE)
        val bundle = bundleString?.let { ClientResourceBundle.createResourceBundleFromString(it) }
        // With no value given, overwrite defaults to true, so an existing file is replaced.
        val overwrite: Boolean = inputData.getBoolean(INPUT_DATA_OVERWRITE_FILE, true)
        // Without a file name, every run writes to the same temp file under filesDir.
        val file = inputData.getString(INPUT_DATA_FILE_NAME) ?: TEMP_FILE_FOR_BYTE_STREAM
        val service = ClientResourceService()
        return when(val result = service.downloadClientResource(bundle)) {
            is ServiceResult.SUCCESS -> {
                try {
                    saveToFile(applicationContext, result.data!!, file, overwrite)
                    val output: Data =
                        Data.Builder().put(WORKER_RESOURCE_DOWNLOAD_DATA, file).build()
                    Result.success(output)
                } catch (e: Exception) {
                    logger.error("Saving file error: ${e.message}")
                    val error: Data =
                        Data.Builder().put(WORKER_RESOURCE_DOWNLOAD_ERROR, "File already exists or cannot be overwritten.").build()
                    Result.failure(error)
                }
            }
            is ServiceResult.FAILURE -> {
                // The service's failure message is passed through unchanged under the error key.
                val error: Data =
                    Data.Builder().put(WORKER_RESOURCE_DOWNLOAD_ERROR, result.message).build()
                Result.failure(error)
            }
        }
    }

    companion object {
        const val WORKER_RESOURCE_DOWNLOAD_DATA = "worker.resource.download.data"
        const val WORKER_RESOURCE_DOWNLOAD_ERROR = "worker.resource.download.error"
        const val INPUT_DATA_RES_BUNDLE = "worker_input_data_resource_bundle"
        const val INPUT_DATA_FILE_NAME = "worker_input_data_file_name"
        const val INPUT_DATA_OVERWRITE_FILE = "worker_input_data_overwrite"

        const val TEMP_FILE_FOR_BYTE_STREAM = "sap_client_resource_temp.dat"
        private val logger = LoggerFactory.getLogger(ClientResourceDownloadWorker::class.java)

        @Throws(IOException::class)
        fun saveToFile(
            applicationContext: Context,
            data: ByteArray,
            fileName: String,
            overwrite: Boolean
        ) {
            // This resolves against filesDir, the same folder openFileOutput writes to. A name
            // containing a path separator is rejected by openFileOutput.
            val targetFile = File(applicationContext.filesDir, fileName)
            if(targetFile.exists() && !overwrite)
                throw IllegalStateException("File already exists: $fileName")
            // This is reached only when the file is absent or overwrite is true. The delete result
            // is ignored, so a missing file is not an error.
            targetFile.delete()
            // MODE_PRIVATE limits the file to this app. use closes the stream even when write
            // throws.
            applicationContext.openFileOutput(fileName, Context.MODE_PRIVATE).use {
                it.write(data)
            }
        }
    }
}
