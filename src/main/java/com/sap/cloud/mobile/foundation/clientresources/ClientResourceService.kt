package com.sap.cloud.mobile.foundation.clientresources

import android.app.Application

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult

import java.net.URI

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Request

import org.slf4j.LoggerFactory

/**
 * This class provides functions to download client resource files that are centrally managed by the
 * mobile backend Bundle Manager.
 */
class ClientResourceService(private val autoDownloadListener: ServiceListener<ByteArray>? = null) : MobileService() {

    companion object {
        private val logger = LoggerFactory.getLogger(ClientResourceService::class.java)

        private const val MOBILE_SERVICES_PREFIX = "/mobileservices/application/"
        private const val MOBILE_SERVICES_SUFFIX = "/bundles/v1/runtime/bundle/application/"
        const val BUNDLE = "/bundle/"
        const val VERSION = "/version/"

        private const val TAG_RES_BUNDLE_DOWNLOAD_WORKER = "tag_worker_resource_download"
        private const val TAG_RES_DOWNLOAD_AND_WRITE = "tag_worker_res_download_and_write_file"

        private const val ERROR_RES_BUNDLE_MSG = "Failed to retrieve resource bundles:"
        private const val ERROR_RES_DOWNLOAD_MSG = "Failed to retrieve resource bundle content:"
    }

    override fun init(application: Application, apiKey: String?) {
        super.init(application, apiKey)
        // The application is kept for WorkManager, file I/O and the worker, so init must run
        // before any download call.
        this.application = application
    }

    /**
     * The readiness check comes first, so state changes that arrive before the settings and HTTP
     * client exist are dropped, including the else branch.
     */
    override fun onStateChange(state: ApplicationState) {
        // Do nothing until the settings parameters and the http client are ready.
        if (!prerequisiteReady()) return

        // Automatic downloads happen only when a listener was passed to the constructor. Without
        // one, state changes are ignored here and the super implementation is not called either.
        if (isApplicationInitialized() && autoDownloadListener != null) {
            when (state) {
                is ApplicationState.OnFrontChange ->
                    if (state.onFront) { autoDownloadClientResource(autoDownloadListener) }
                is ApplicationState.AuthenticationChange ->
                    if (state.authenticated) {
                        autoDownloadClientResource(autoDownloadListener)
                    } else {
                        // Losing authentication cancels both queued download tags so that no
                        // worker runs without valid credentials.
                        WorkManager.getInstance(application).apply {
                            cancelAllWorkByTag(TAG_RES_BUNDLE_DOWNLOAD_WORKER)
                            cancelAllWorkByTag(TAG_RES_DOWNLOAD_AND_WRITE)
                        }
                    }
                else -> super.onStateChange(state)
            }
        }
    }

    /**
     * Downloads the client resource specified by the bundle and saves it to a local file.
     *
     * @param listener the response listener. On success it receives a ServiceResult.SUCCESS with the
     *        file name, otherwise a ServiceResult.FAILURE with the error message.
     * @param fileName File name to save the downloaded content under.
     * @param bundle This is a ClientResourceBundle identifying the Client Resource Bundle to be downloaded.
     *        If the value is null, the service downloads the content of the default application
     *        client resource. Otherwise, it downloads the given resource bundle.
     * @param overwrite When true (default), overwrites the existing file with the given fileName.
     * @return the Job running the download.
     */
    fun downloadResourceToFile(
            listener: ServiceListener<String>,
            fileName: String,
            bundle: ClientResourceBundle? = null,
            overwrite: Boolean = true
    ): Job =
        MainScope().launch {
            // The download itself switches to IO, while saving the file and the listener callbacks
            // run on the main scope.
            when (val result = downloadClientResource(bundle)) {
                is ServiceResult.SUCCESS -> {
                    try {
                        // A success without data is saved as an empty file. With overwrite set to
                        // false, an existing file may make this throw, and the catch reports that
                        // as a FAILURE.
                        ClientResourceDownloadWorker.saveToFile(
                                application, result.data ?: ByteArray(0), fileName, overwrite)
                        listener.onServiceDone(ServiceResult.SUCCESS(fileName))
                    } catch (e: Exception) {
                        logger.error("Failed to save client resource to local file: ${e.message}")
                        listener.onServiceDone(
                                ServiceResult.FAILURE(
                                        "Failed to save client resource to local file: ${e.message}"))
                    }
                }
                is ServiceResult.FAILURE -> listener.onServiceDone(ServiceResult.FAILURE(result.message))
            }
        }

    /**
     * Downloads the client resource using WorkManager and returns the downloaded content in a
     * `ServiceListener`.
     *
     * @param listener the response listener. When download succeeds, the ServiceListener will
     * return a ServiceResult.SUCCESS result type with the byte array data of the downloaded
     * content. Upon failure, the ServiceResult.FAILURE result type will be returned with the
     * error message.
     * @param bundleClient This is a ClientResourceBundle identifying the Client Resource Bundle to be downloaded.
     * If the value is null, the service downloads the content of the default application
     * client resource. Otherwise, it downloads the given resource bundle.
     */
    private fun autoDownloadClientResource(
            listener: ServiceListener<ByteArray>,
            bundleClient: ClientResourceBundle? = null
    ) {
        // This throws rather than reporting through the listener, so callers must check
        // initialization first; onStateChange already does.
        if (!isApplicationInitialized())
            throw IllegalStateException(
                    "ClientResourceBundleService is not initialized yet.")

        // Each call enqueues a fresh one-time request under the shared tag, and cancellation by
        // that tag in onStateChange stops all of them together.
        val workRequest = OneTimeWorkRequest.Builder(ClientResourceDownloadWorker::class.java)
                .addTag(TAG_RES_BUNDLE_DOWNLOAD_WORKER)
                .setConstraints(
                        Constraints.Builder().setRequiredNetworkType(getNetworkType("clientResource"))
                                .build())
                .setInputData(
                        createWorkerInputData(bundleClient = bundleClient))
                .build()

        // States other than SUCCEEDED and FAILED map to null and deliver no result.
        observeWorker(
                application,
                workRequest,
                listener,
                TAG_RES_BUNDLE_DOWNLOAD_WORKER) { workInfo ->
            when (workInfo.state) {
                WorkInfo.State.SUCCEEDED -> {
                    // Only the file name is read from the output data. A SUCCEEDED state without
                    // that key yields null and no result is delivered for that state.
                    workInfo.outputData.getString("worker.resource.download.data")?.let {
                        ServiceResult.SUCCESS(readBytesFromFile(it))
                    }
                }
                // A FAILED state without an error message likewise yields null, so only a failure
                // that carries a message reaches the listener.
                WorkInfo.State.FAILED -> {
                    workInfo.outputData.getString("worker.resource.download.error")?.let {
                        ServiceResult.FAILURE(it)
                    }
                }
                else -> { null }
            }
        }
    }

    /**
     * Downloads the client resource specified by the bundle, or the default one if not provided,
     * and returns the downloaded content in a `ServiceResult`. The resource bundle can be obtained
     * from the list of retrieved resource bundles.
     *
     * @param bundle This is a ClientResourceBundle identifying the Client Resource to be downloaded.
     * If the value is null, the service downloads the content of the default application
     * client resource. Otherwise, it downloads the given resource bundle.
     */
    suspend fun downloadClientResource(
            bundle: ClientResourceBundle? = null
    ): ServiceResult<ByteArray> {
        // The blocking OkHttp execute() call runs on the IO dispatcher so callers on the main
        // scope are not blocked.
        return withContext(Dispatchers.IO) {
            // The prerequisites are checked inside the IO context, so the result reflects
            // readiness at the time the request is built.
            if (!prerequisiteReady()) {
                ServiceResult.FAILURE("Settings parameter, or http client not ready, or authenticated yet.")
            } else {
                val client = ClientProvider.get()
                // Every exception, including a bundle name or version that makes no valid URL and
                // the HTTP errors thrown below, is turned into a FAILURE, so callers never see an
                // exception from this method.
                try {
                    val request = Request.Builder().url(url(bundle)).get().build()
                    client.newCall(request).execute().use { response ->
                        if (!response.isSuccessful)
                            throw IllegalStateException(
                                    response.code.toString() + ": " + SDKUtils.errorMessage(response))
                        // A null body becomes an IllegalStateException so the catch below reports
                        // it as a FAILURE with the download error prefix.
                        response.body?.let {
                            ServiceResult.SUCCESS(it.bytes())
                        } ?: run {
                            throw IllegalStateException("Empty response body.")
                        }
                    }
                } catch (e: Exception) {
                    ServiceResult.FAILURE("$ERROR_RES_DOWNLOAD_MSG ${e.message}")
                }
            }
        }
    }

    /**
     * Downloads the client resource specified by the bundle, or the default one if not provided.
     * The downloaded content is returned in the `ServiceListener`. The resource bundle can be obtained
     * from the list of retrieved resource bundles.
     *
     * @param listener the response listener. When download succeeds, the ServiceListener will
     * return a ServiceResult.SUCCESS result type with the byte array data of the downloaded
     * content. Upon failure, the ServiceResult.FAILURE result type will be returned with the
     * error message.
     * @param bundle This is a ClientResourceBundle representing the Client Resource to be downloaded.
     * If the value is null, the service downloads the content of the default application
     * client resource. Otherwise, it downloads the given resource bundle.
     */
    fun downloadClientResource(listener: ServiceListener<ByteArray>, bundle: ClientResourceBundle? = null): Job =
            MainScope().launch { listener.onServiceDone(downloadClientResource(bundle)) }

    /**
     * Retrieves the list of available client resource bundles.
     */
    fun retrieveResourceBundles(listener: ServiceListener<List<ClientResourceBundle>>): Job =
            MainScope().launch { listener.onServiceDone(retrieveResourceBundles()) }

    /**
     * Retrieves the list of available client resource bundles.
     */
    suspend fun retrieveResourceBundles(): ServiceResult<List<ClientResourceBundle>> {
        return withContext(Dispatchers.IO) {
            if (!prerequisiteReady()) {
                ServiceResult.FAILURE("Settings parameter, or http client not ready, or authenticated yet.")
            } else {
                // The list endpoint is the default resource URL plus "/list", so it is built from
                // url() with no bundle.
                val listUrl = "${url()}/list"
                val request = Request.Builder().url(listUrl).get().build()
                try {
                    ClientProvider.get().newCall(request).execute().use { response ->
                        if (!response.isSuccessful)
                            throw IllegalStateException(response.code.toString() + ": " + SDKUtils.errorMessage(response))
                        // A missing body is treated as an empty list rather than a failure, unlike
                        // the download, where a missing body is an error.
                        response.body?.let {
                            ServiceResult.SUCCESS(ClientResourceBundle.createResourceBundlesFromJsonString(it.string()))
                        } ?: run {
                            ServiceResult.SUCCESS(emptyList())
                        }
                    }
                } catch (e: Exception) {
                    ServiceResult.FAILURE("$ERROR_RES_BUNDLE_MSG ${e.message}")
                }
            }
        }
    }

    /**
     * With no bundle the URL names the application's default client resource. With a bundle it
     * appends "/bundle/<name>/version/<version>", and the name and version are not escaped.
     */
    private fun url(bundleClient: ClientResourceBundle? = null): String {
        val settingsParameters: SettingsParameters = SettingsProvider.get()

        val uri = URI.create(settingsParameters.backendUrl)

        val sb = StringBuilder()
        sb.append(MOBILE_SERVICES_PREFIX).append(settingsParameters.applicationId).append(MOBILE_SERVICES_SUFFIX)
                .append(settingsParameters.applicationId)

        bundleClient?.let {
            sb.append(BUNDLE).append(it.bundleName).append(VERSION).append(it.bundleVersion)
        }

        return uri.resolve(sb.toString()).toString()
    }

    private fun createWorkerInputData(
            bundleClient: ClientResourceBundle? = null,
            fileName: String? = null,
            overwrite: Boolean = true
    ): Data {
        // The overwrite flag is always present. The bundle and file name keys are added only when
        // they are non-null, so the worker must treat a missing key as the default resource or no
        // file.
        val data = mutableMapOf<String, Any?>(
                "worker_input_data_overwrite" to overwrite
        )
        bundleClient?.let {
            data.put("worker_input_data_resource_bundle", bundleClient.toString())
        }
        fileName?.let {
            data.put("worker_input_data_file_name", fileName)
        }

        val builder = Data.Builder()
        // Data.Builder.put accepts only the types WorkManager supports, so every value here must
        // be a Boolean or a String.
        for (pair in data) {
            builder.put(pair.key, pair.value)
        }
        return builder.build()
    }

    private fun readBytesFromFile(fileName: String): ByteArray {
        // The worker's output names a file instead of carrying the bytes, and the file is deleted
        // once it has been read. A second read of the same name would fail.
        val retValue = application.openFileInput(fileName).use { it.readBytes() }
        if (application.deleteFile(fileName)) {
            logger.debug("Template file deleted: $fileName")
        }
        return retValue
    }
}
