/*
 * Downloads the app's current theme package from the theming runtime, unpacks it into the app's
 * files directory and exposes the extracted theme file and logos. downloadTheme takes settings and
 * an HTTP client from the shared providers when prerequisiteReady() is true, or else builds them
 * from the given host, app ID and API key. It then sends a GET whose URL carries any stored delta
 * token. On success it clears earlier theme files through reset, saves the body as theme.zip,
 * extracts it with unZippedFileList (each entry checked by validateZipPath) and stores the
 * response's delta token in shared preferences.
 */
package com.sap.cloud.mobile.foundation.theme

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.preference.PreferenceManager
import com.sap.cloud.mobile.foundation.R
import com.sap.cloud.mobile.foundation.clientresources.ClientResourceDownloadWorker
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.common.ThemeDownloadEmptyResponseBodyException
import com.sap.cloud.mobile.foundation.common.ThemeDownloadUnzipFailedException
import com.sap.cloud.mobile.foundation.common.ThemeIsNotAvailableException
import com.sap.cloud.mobile.foundation.common.ThemeNotModifiedException
import com.sap.cloud.mobile.foundation.common.toServiceResultFailure
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.networking.APIKeyInterceptor
import com.sap.cloud.mobile.foundation.networking.AppHeadersInterceptor
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URI
import java.util.zip.ZipException
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class ThemeDownloadService(private val context: Context) : MobileService() {

    companion object {
        /**
         * Appended to basePath to form the absolute request path resolved against the backend URL
         * in url().
         */
        private const val paths = "/themes/current"
        private const val basePath = "/mobileservices/theming/v1/runtime"
        private const val ERROR_THEME_DOWNLOAD_MSG = "Failed to retrieve theme file:"
        /**
         * Preference key for the last delta token; url() reads it and a successful download
         * rewrites it.
         */
        private const val DELTA_TOKEN = "delta-token"
        private const val THEME_FILE = "theme.json"
        private const val LIGHT_LOGO = "CompanyLogo-light.jpg"
        private const val DARK_LOGO = "CompanyLogo-dark.jpg"
    }

    /**
     * Default shared preferences, created on first use; they hold only the delta token here.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Removes the three known theme files and forgets the delta token, so the next request is sent
     * without a token; downloadTheme calls this before saving a new theme and on 404.
     */
    override fun reset() {
        super.reset()
        deleteThemeFile()
        deleteLightLogo()
        deleteDarkLogo()
        sharedPreferences.edit().remove(DELTA_TOKEN).apply()
    }

    private fun deleteThemeFile() {
        val themeFile = File(context.filesDir, THEME_FILE)
        if (themeFile.exists()) {
            themeFile.delete()
        }
    }

    private fun deleteLightLogo() {
        val lightLogoFile = File(context.filesDir, LIGHT_LOGO)
        if (lightLogoFile.exists()) {
            lightLogoFile.delete()
        }
    }

    private fun deleteDarkLogo() {
        val darkLogoFile = File(context.filesDir, DARK_LOGO)
        if (darkLogoFile.exists()) {
            darkLogoFile.delete()
        }
    }

    /**
     * Returns null until an extracted zip has produced an entry with exactly this name at the top
     * of filesDir; the same holds for both logo getters.
     */
    fun getThemeFile(): File? {
        return File(context.filesDir, THEME_FILE).takeIf { it.exists() }
    }

    fun getLightLogo(): File? {
        return File(context.filesDir, LIGHT_LOGO).takeIf { it.exists() }
    }

    fun getDarkLogo(): File? {
        return File(context.filesDir, DARK_LOGO).takeIf { it.exists() }
    }

    /**
     * Splits a full service URL into parts. A URL with no scheme defaults to https, and one with
     * no explicit port gets 80 for http or 443 otherwise; for example, an http URL without a port
     * resolves to 80. A URL without a host throws here, before the try block, so that error
     * propagates instead of becoming a failure result.
     */
    suspend fun downloadTheme(serviceUrl: String, appID: String, silent: Boolean = false): ServiceResult<List<String>> {
        val url = Uri.parse(serviceUrl)
        val protocol = url.scheme ?: "https"
        val host = url.host ?: throw IllegalStateException("No host in service Url.")
        val port = when {
            // A URL without an explicit port reports -1. The scheme's default port is then used.
            url.port == -1 -> if (protocol.equals("http", ignoreCase = true)) 80 else 443
            else -> url.port
        }
        return downloadTheme(host, appID, protocol, port, silent)
    }

    /**
     * Runs the blocking network and file work on Dispatchers.IO.
     */
    suspend fun downloadTheme(
        host: String,
        appID: String,
        protocol: String = "https",
        port: Int = 443,
        silent: Boolean = false
    ): ServiceResult<List<String>> {
        return withContext(Dispatchers.IO) {
            val settings = when {
                // When prerequisiteReady() is true, the shared settings are used and host, appID,
                // protocol and port are ignored.
                prerequisiteReady() -> SettingsProvider.get()
                else -> SettingsParameters(
                    context,
                    AppConfig.Builder()
                        .host(host)
                        .applicationId(appID)
                        .protocol(protocol)
                        .port(port)
                        .build()
                )
            }

            try {
                val httpClient: OkHttpClient = when {
                    // The same check chooses the client; the fallback client needs an API key, and
                    // its exception is caught below.
                    prerequisiteReady() -> ClientProvider.get()
                    else -> prepareHttpClient(settings)
                }

                val request = Request.Builder()
                    .url(url(settings))
                    .get()
                    .build()

                httpClient.let { client ->
                    val call = if (silent) SDKUtils.newSilentCall(client, request) else client.newCall(request)
                    // use closes the response on every branch, including thrown ones.
                    call.execute().use { response ->
                        when {
                            response.isSuccessful -> {
                                // Old files and the old token are cleared before the new package
                                // is written and the new token stored.
                                this@ThemeDownloadService.reset()
                                val responseBody = response.body
                                    ?: throw ThemeDownloadEmptyResponseBodyException(
                                        context.getString(R.string.theme_response_body_empty)
                                    )
                                // unZippedFileList then reads theme.zip from context.filesDir.
                                ClientResourceDownloadWorker.saveToFile(
                                    context,
                                    responseBody.bytes(),
                                    "theme.zip",
                                    true
                                )
                                val fileList = unZippedFileList()
                                // If the response has no $deltatoken header, null is stored, and
                                // url() treats null and empty alike by sending no token.
                                sharedPreferences.edit().putString(
                                    DELTA_TOKEN,
                                    response.header("\$deltatoken")
                                ).apply()

                                ServiceResult.SUCCESS(fileList)
                            }
                            // Not modified: no reset runs, so the files already on disk stay
                            // valid.
                            response.code == 304 -> {
                                throw ThemeNotModifiedException(
                                    context.getString(R.string.theme_not_modified_response)
                                )
                            }
                            // The theme is gone on the server, so local files and token are
                            // cleared and the getters return null.
                            response.code == 404 -> {
                                this@ThemeDownloadService.reset()
                                throw ThemeIsNotAvailableException(context.getString(R.string.theme_not_available))
                            }
                            else -> {
                                throw IllegalStateException(
                                    "$ERROR_THEME_DOWNLOAD_MSG " +
                                            "${response.code}: ${SDKUtils.errorMessage(response)}"
                                )
                            }
                        }
                    }
                }
            } catch (ex: java.lang.Exception) {
                // Every exception raised inside the try, including the status-code exceptions and
                // unzip failures, is returned as a failure result.
                ex.toServiceResultFailure()
            }
        }
    }

    /**
     * Resolves the absolute path against settingsParameters.backendUrl, replacing any path that
     * URL had. If a delta token is stored, it is added as the $deltatoken query parameter.
     */
    private fun url(settingsParameters: SettingsParameters): String {
        val deltaTokenParameter = "\$deltatoken"
        val result = StringBuilder(paths)
        val backendUrl = URI.create(settingsParameters.backendUrl)
            .resolve(basePath + result.toString()).toString()
        val deltaToken = sharedPreferences.getString(DELTA_TOKEN, "")
        return if (!deltaToken.isNullOrEmpty()) {
            Uri.parse(backendUrl).buildUpon()
                .appendQueryParameter(deltaTokenParameter, deltaToken)
                .build()
                .toString()
        } else backendUrl
    }

    /**
     * Extracts theme.zip into filesDir and returns the canonical path of each entry it writes.
     * With no zip present, it returns an empty list. The zip is deleted on both success and
     * failure; any error becomes ThemeDownloadUnzipFailedException.
     */
    private fun unZippedFileList(): List<String> {
        val unzippedFiles = mutableListOf<String>()
        val zipFile = File(context.filesDir, "theme.zip")
        if (zipFile.exists()) {
            try {
                FileInputStream(zipFile).use { fileInputStream ->
                    ZipInputStream(fileInputStream).use { zipInputStream ->
                        while (true) {
                            val zipEntry = zipInputStream.nextEntry ?: break
                            val newFile = File(context.filesDir, zipEntry.name)
                            // Runs before the entry is opened for writing, so an entry pointing
                            // outside filesDir is never written, though entries extracted before
                            // it stay on disk.
                            validateZipPath(context.filesDir, newFile)
                            unzippedFiles.add(newFile.canonicalPath)
                            FileOutputStream(newFile).use { fos ->
                                var byteData = zipInputStream.read()
                                while (byteData != -1) {
                                    fos.write(byteData)
                                    byteData = zipInputStream.read()
                                }
                                zipInputStream.closeEntry()
                            }
                        }
                    }
                }
            } catch (exception: Exception) {
                deleteZip()
                throw ThemeDownloadUnzipFailedException(
                    "${context.getString(R.string.theme_file_unzip_failure)} ${exception.message}"
                )
            }
        }
        deleteZip()
        return unzippedFiles
    }

    private fun deleteZip() {
        val zipFile = File(context.filesDir, "theme.zip")
        if (zipFile.exists()) {
            zipFile.delete()
        }
    }

    /**
     * Throws unless the entry lies strictly inside dir. For example, with dir /d/files, the entry
     * "../a" resolves to /d/a and is rejected. The added separator also rejects /d/files2/a and
     * dir itself.
     */
    internal fun validateZipPath(dir: File, entryFile: File) {
        val canonicalEntryPath = entryFile.canonicalPath
        val canonicalFilesDirPath = dir.canonicalPath

        // Check if the canonical path of the entry file starts with the canonical path of the files directory
        if (!canonicalEntryPath.startsWith(canonicalFilesDirPath + File.separator)) {
            throw ZipException(context.getString(R.string.theme_zip_path_traversal_vulnerability, canonicalEntryPath))
        }
    }

    /**
     * Builds a client that adds app headers and the API key to each request; without an API key it
     * throws IllegalStateException.
     */
    private fun prepareHttpClient(settingsParameters: SettingsParameters): OkHttpClient {
        val apiKey = this.apiKey
        if (apiKey != null) {
            val clientBuilder = okhttp3.OkHttpClient.Builder()
            clientBuilder.addInterceptor(AppHeadersInterceptor(settingsParameters))
            clientBuilder.addInterceptor(APIKeyInterceptor(apiKey))
            return clientBuilder.build()
        } else throw IllegalStateException("API key is not provided")
    }
}
