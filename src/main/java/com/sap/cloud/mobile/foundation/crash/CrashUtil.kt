/*
 * Records crashes as JSON files in the app's files folder and later sends them all to the mobile
 * services crash-log endpoint in one report. save turns the failing thread and throwable into a
 * CrashLog and writes it to its own new file. upload runs on the IO dispatcher: getCrashReport
 * reads every file back, adds app and device info into a CrashReport, and the Gson JSON of that
 * report is posted to url(). Each nested class makes its JSON with Gson in toString, so its field
 * names become the JSON keys.
 */
package com.sap.cloud.mobile.foundation.crash

import android.content.Context
import android.net.ConnectivityManager
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.annotation.VisibleForTesting

import com.google.gson.Gson
import com.sap.cloud.mobile.foundation.common.AbstractAppInfo
import com.sap.cloud.mobile.foundation.common.AbstractDeviceInfo
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Crash util.
 */
object CrashUtil {
    private const val CRASH_FILE_EXTENSION = ".crash"
    /**
     * Relative path that url() adds after the configured backend URL.
     */
    private const val MOBILE_SERVICES_CLIENT_DATA = "mobileservices/clientdata/v1/runtime/crashlog"
    private const val CONTENT_TYPE_APP_JSON = "application/json"

    /**
     * Folder in App Sandbox where crash files reside, *app-sandbox/files/crashes*.
     */
    const val CRASH_FILE_DIRECTORY = "crashes"

    /**
     * Save crash file to *app-sandbox/files/crashes*.
     */
    fun save(appContext: Context, thread: Thread, throwable: Throwable) {
        // The timestamp, network type and stack dump are all taken here, at the moment of the
        // crash.
        val crashLog = CrashLog(appContext, thread, throwable)

        val dir = File(appContext.filesDir, CRASH_FILE_DIRECTORY)
        // Creates the folder on the first crash. The result is ignored, so a folder that already
        // exists is fine.
        dir.mkdirs()
        // A random UUID name gives each crash its own file, so a later crash never overwrites an
        // earlier one.
        val file = File(dir, UUID.randomUUID().toString() + CRASH_FILE_EXTENSION)
        file.writeText(crashLog.toString())
    }

    /**
     * Upload all crash files from *app-sandbox/files/crashes*. Return number of crash files uploaded when successful.
     */
    suspend fun upload(appContext: Context, isOnlineOData: Boolean): ServiceResult<Int> = withContext(Dispatchers.IO) {
        // This runs outside the try below, so an exception while building the report or URL
        // reaches the caller instead of becoming a FAILURE. The success count comes from the logs
        // parsed here, not from the number of files in the folder.
        val crashReport = getCrashReport(appContext, isOnlineOData)
        val request = Request.Builder()
            .url(url())
            .post(crashReport.toString().toRequestBody(CONTENT_TYPE_APP_JSON.toMediaTypeOrNull()))
            .build()

        try {
            // execute() blocks the thread, which is acceptable because this whole block runs on
            // Dispatchers.IO.
            val call = SDKUtils.newSilentCall(ClientProvider.getWithApiKeyHeader(), request)
            var ret: ServiceResult<Int>
            @Suppress("BlockingMethodInNonBlockingContext")
            call.execute().use { response ->
                ret = when (response.code) {
                    // Only 201 counts as success. For example, three parsed crash files give
                    // SUCCESS(3).
                    201 -> ServiceResult.SUCCESS(crashReport.crashLogs.size)
                    400 -> ServiceResult.FAILURE("Upload failed due to malformed payload.")
                    403 -> ServiceResult.FAILURE("Client data upload is not enabled for the given application.")
                    else -> ServiceResult.FAILURE("Upload error: ${SDKUtils.errorMessage(response)}")
                }
            }
            ret
        } catch (e: Exception) {
            // Any exception from creating or running the call, such as a network error, becomes a
            // FAILURE carrying its message.
            ServiceResult.FAILURE("Upload error: ${e.message}")
        }
    }

    /**
     * Return complete upload URL for /mobileservices/clientdata/v1/runtime/crashlog.
     *
     * Internal to CrashUtil; for unit test only.
     *
     * @suppress
     */
    @VisibleForTesting
    internal fun url(): String {
        val backendUrl = with(SettingsProvider.get()) {
            if (backendUrl.endsWith("/")) backendUrl.dropLast(1) else backendUrl
        }
        return "$backendUrl/$MOBILE_SERVICES_CLIENT_DATA"
    }

    /**
     * Return crash report with app, device and all saved crash logs.
     *
     * Internal to CrashUtil; for unit test only.
     *
     * @suppress
     */
    @VisibleForTesting
    internal fun getCrashReport(appContext: Context, isOnlineOData: Boolean): CrashReport {
        val appInfo = AppInfo()
        val deviceInfo = DeviceInfo(appContext, isOnlineOData)
        val crashLogs = mutableListOf<CrashLog>()
        // Reads every file in the crash folder, whatever its extension, and parses each as a
        // CrashLog JSON; a file that cannot be read or holds no CrashLog (e.g. cut short) is
        // skipped, so it does not hold back the others. If the folder doesn't exist, listFiles()
        // returns null and the report carries an empty list. Files are left on disk here, so a
        // later upload sends the same crashes again.
        appContext.filesDir.resolve(CRASH_FILE_DIRECTORY).listFiles()?.forEach { file ->
            val crashLog = runCatching { Gson().fromJson(file.readText(), CrashLog::class.java) }.getOrNull() ?: return@forEach
            crashLogs.add(crashLog)
        }
        // Every call gets a new report id, even when it sends the same crash files again.
        return CrashReport(UUID.randomUUID().toString(), appInfo, deviceInfo, crashLogs)
    }

    internal class CrashReport(
        val report: String,
        val appInfo: AppInfo,
        val deviceInfo: DeviceInfo,
        val crashLogs: List<CrashLog>
    ) {
        override fun toString(): String {
            return Gson().toJson(this)
        }
    }

    internal class AppInfo : AbstractAppInfo() {
        /**
         * Fixed values written into every report, whatever the app's own settings are.
         */
        val buildVersion = 1
        val sdkProduct = "Android"
        val sdkVersion = "24.12.0"

        init {
            with(SettingsProvider.get()) {
                application = applicationId
                // A null application version is sent as "0".
                appVersion = applicationVersion ?: "0"
            }
        }

        override fun toString(): String {
            return Gson().toJson(this)
        }
    }

    /**
     * The fields are private, but Gson reads them by reflection when writing. When crash files are
     * read back, Gson fills them without running this constructor or init.
     */
    internal class CrashLog(appContext: Context, thread: Thread, throwable: Throwable) {
        private val timestamp: String
        private val networkConnection: String
        private val dump: String

        init {
            // UTC time with a literal Z suffix. Locale.US keeps the digits ASCII on every device
            // locale.
            timestamp = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .format(Date())
            val connMgr = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A network type name such as "WIFI", or an empty string when there is no active
            // network.
            networkConnection = connMgr.activeNetworkInfo?.typeName ?: ""

            val sb = StringBuilder()
            val crlf = System.lineSeparator()
            sb.append("=== stack trace ===$crlf")
            sb.append(throwable.toString() + crlf)
            for (element in throwable.stackTrace) {
                sb.append("  at $element$crlf")
            }
            // With no cause, a placeholder exception stands in, so the dump always has a "Caused
            // by" section. Its stack is the one from this init.
            val c = throwable.cause ?: RuntimeException("Unknown Exception")
            sb.append("  Caused by: $c$crlf")
            for (element in c.stackTrace) {
                sb.append("    at $element$crlf")
            }

            sb.append(crlf)
            sb.append("=== thread info ===$crlf")
            for ((t, value) in Thread.getAllStackTraces()) {
                // Skips the crashing thread, whose stack is already in the trace above, and
                // threads with empty stacks.
                if (t != thread && (value?.size ?: 0) > 0) {
                    sb.append("Thread " + t.name + ":" + crlf)
                    for (stack in value ?: emptyArray()) {
                        sb.append("  " + stack + crlf)
                    }
                    sb.append(crlf)
                }
            }
            dump = sb.toString()
        }

        override fun toString(): String {
            return Gson().toJson(this)
        }
    }

    internal class DeviceInfo(context: Context, isOnline: Boolean) : AbstractDeviceInfo() {
        /**
         * Sends the caller's online flag as the string "online" or "offline".
         */
        val platformArchitecture = if (isOnline) "online" else "offline"
        /**
         * Locale in Java form, for example "en_US".
         */
        val locale = context.resources.configuration.locale.toString()
        private val screenWidth: Int
        private val screenHeight: Int

        init {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val dm = DisplayMetrics()
            @Suppress("DEPRECATION")
            wm.defaultDisplay.getMetrics(dm)
            screenWidth = dm.widthPixels
            screenHeight = dm.heightPixels
        }

        override fun toString(): String {
            return Gson().toJson(this)
        }
    }
}
