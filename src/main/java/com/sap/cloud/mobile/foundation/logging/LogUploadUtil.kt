/*
 * Turns the logback rolling log files into files ready to upload or export and builds the HTTP
 * request that sends one of them. generateLogsToUpload picks files by LogUploadType: LAST reuses
 * the newest failed upload, while DEFAULT and MERGE roll the live log over, rename the rolled
 * files with a trailing "_" and pass them to concatenateLogs. Each concatenated target ends with
 * an SDK info line from appendSDKLog. The file lists depend on the logback window file name
 * pattern and on the "upload.N.log…failed" files in the log folder.
 */
package com.sap.cloud.mobile.foundation.logging

import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy
import ch.qos.logback.core.rolling.RollingFileAppender
import com.sap.cloud.mobile.foundation.common.About
import com.sap.cloud.mobile.foundation.common.EmptyLogUploadException
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.networking.FileUploadProgressRequestBody
import com.sap.cloud.mobile.foundation.settings.policies.LogPolicy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import org.slf4j.LoggerFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object LogUploadUtil {

    /**
     * Retrieves list of logs based on specified LogUploadType and renames them to allow
     * console logs to be written which are appended at the end of the final output.
     *
     * @param policy
     *            - log policy.
     * @param logUploadType
     *            - log upload type.
     * @return a list of generated log files.
     * @throws EmptyLogUploadException if there are no log files available according to specified LogUploadType.
     */
    suspend fun generateLogsToUpload(policy: LogPolicy, logUploadType: LogUploadType): List<File> {
        // File renames, deletes and copies run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            if (logUploadType == LogUploadType.LAST) {
                // LAST copies no content; it only moves the newest failed upload, the last one in
                // the oldest-first list, to the upload file name.
                val fileName = LoggingService.logUploadFile
                val failedLogs = getFailedLogs()
                if (failedLogs.isEmpty()) {
                    throw EmptyLogUploadException
                }
                failedLogs[failedLogs.lastIndex].renameTo(fileName)
                listOf(fileName)
            } else {
                // DEFAULT discards earlier failed uploads. MERGE keeps them so concatenateLogs can
                // put them in front of the new logs.
                if (logUploadType == LogUploadType.DEFAULT) {
                    for (log in getFailedLogs()) {
                        log.delete()
                    }
                }
                val uploadLogger = LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME) as Logger
                val rollingFileAppender = uploadLogger.getAppender("sap_and_sdk_rolling_file_appender") as RollingFileAppender<ILoggingEvent>
                val currentFile = File(rollingFileAppender.file)
                // An absent or empty live log throws before any file is moved.
                if (!currentFile.exists() || currentFile.length() == 0L) {
                    throw EmptyLogUploadException
                }
                // Order matters: saving the highest index first keeps rollover from deleting it,
                // and rollover moves the live content into the indexed files that renameLogs then
                // collects.
                saveMaxIndexLog(rollingFileAppender)
                rollingFileAppender.rollover()
                val rolledLogs = renameLogs(rollingFileAppender)
                concatenateLogs(rolledLogs, true, logUploadType)
            }
        }
    }

    /**
     * Concatenate specified logs to one or multiple files.
     */
    internal fun concatenateLogs(logFiles: List<File>, forUpload: Boolean = true, uploadType: LogUploadType = LogUploadType.DEFAULT): List<File> {
        // Failed uploads come first, oldest first, so merged output keeps its time order.
        val failedLogs = if (uploadType == LogUploadType.MERGE) getFailedLogs() else emptyList<File>()
        // For upload, a new target file is started whenever the current one would exceed 65011712 bytes
        var target = if (forUpload) LoggingService.logUploadFile else LoggingService.logExportFile
        // Byte offset in the current target where the next transferFrom writes. It restarts at 0
        // whenever a new target is started.
        var position = 0L
        val targets = mutableListOf<File>(target)
        for (fIn in failedLogs + logFiles) {
            if (forUpload) {
                // 65011712 bytes is 62 MiB. For example, a 60 MiB target plus a 3 MiB input gives
                // 63 MiB, so the target is closed with its SDK line and a new upload file is
                // started.
                if (target.length() + fIn.length() > 65011712) {
                    appendSDKLog(target)
                    target = LoggingService.logUploadFile
                    targets.add(target)
                    position = 0L
                }
            }
            val input = FileInputStream(fIn)
            input.channel.use { inputChannel ->
                val output = FileOutputStream(target, true)
                output.channel.use { outputChannel ->
                    val count = outputChannel.transferFrom(inputChannel, position, inputChannel.size())
                    position += count
                }
            }
            if (forUpload) {
                // Uploaded sources are removed once copied. Export copies leave their sources in
                // place.
                fIn.delete()
            }
        }
        // The last target also gets the SDK line, so every returned file ends with it.
        appendSDKLog(target)
        return targets
    }

    /**
     * Append an SDK info line to the given log file.
     */
    private fun appendSDKLog(log: File) {
        // Writes in the platform default charset and appends, keeping the existing content.
        val wr = OutputStreamWriter(FileOutputStream(log, true), Charset.defaultCharset())
        wr.use {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ENGLISH)
            val line = StringBuilder(220)
            line.append('#').append(dateFormat.format(Date())).append("#").append("INFO").append("#")
                .append('#').append("com.sap.cloud.mobile.foundation").append('#').append('#')
                .append("Device[").append(About.getDeviceInfo().replace("#", "\\u0023")).append("]")
                .append(" ").append("Android[").append(About.getOsVersion().replace("#", "\\u0023")).append("]")
                .append(" ").append("SAP BTP SDK for Android[").append(About.getSdkVersion().replace("#", "\\u0023")).append("]")
                .append('#').append('\n')
            wr.write(line.toString())
        }
    }

    internal fun prepareUploadRequest(fileToUpload: File, progressReporter: ((percentage: Int) -> Unit)? = null): Request {
        val settings = SettingsProvider.get()
        // With applicationId "app", the path becomes
        // backendUrl/mobileservices/application/app/clientlogs/v1/runtime/log/application/app.
        val endpoint = settings.backendUrl.toHttpUrl().newBuilder()
                .addPathSegments("mobileservices/application")
                .addPathSegment(settings.applicationId)
                .addPathSegments("clientlogs/v1/runtime/log/application")
                .addPathSegment(settings.applicationId)
                .build()
        // A single multipart form part named "file", sent as text/plain. Progress percentages go
        // to progressReporter only when one is given.
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addPart(
                Headers.headersOf("Content-Disposition",
                "form-data; name=\"file\"; filename=\"${fileToUpload.name}\""),
                FileUploadProgressRequestBody(fileToUpload, "text/plain".toMediaTypeOrNull()) { progressReporter?.invoke(it) }
            ).build()
        return Request.Builder().url(endpoint).post(body).build()
    }

    /**
     * Get failed uploaded log files, oldest first.
     */
    private fun getFailedLogs(): List<File> {
        // listFiles returns null when the folder is missing or cannot be read; that case gives an
        // empty list.
        val files = File(LoggingService.logFolderName).listFiles()
        if (files != null) {
            val regex = Regex("upload\\.[0-9]+\\.log.failed")
            return files
                .filter { it.isFile && it.length() > 0L && regex.matches(it.name) }
                .sortedBy { it.lastModified() }
        }
        return emptyList()
    }

    /**
     * Rename each rolled log file by appending "_", starting from the highest index.
     */
    private fun renameLogs(rollingFileAppender: RollingFileAppender<*>): List<File> {
        val rollingPolicy = rollingFileAppender.rollingPolicy as FixedWindowRollingPolicy
        val minIndex = rollingPolicy.minIndex
        val maxIndex = rollingPolicy.maxIndex
        val fnp = rollingPolicy.fileNamePattern
        val logFiles: MutableList<File> = ArrayList()
        var i = maxIndex + 1
        // With minIndex 1 and maxIndex 3, this checks indices 4, 3, 2 and 1 in that order, so the
        // list runs from the highest index to the lowest. Missing or empty files and failed
        // renames are left out.
        while (i in minIndex..maxIndex + 1) {
            val fName = fnp.replace("%i", i.toString())
            val log = File(fName)
            if (log.exists() && log.length() > 0L) {
                val failedLog = File(fName + "_")
                if (log.renameTo(failedLog)) {
                    logFiles.add(failedLog)
                }
            }
            --i
        }
        return logFiles
    }

    /**
     * Move the log file with the highest index to the next index so that the following rollover
     * does not remove it.
     */
    private fun saveMaxIndexLog(rollingFileAppender: RollingFileAppender<ILoggingEvent>) {
        val rollingPolicy = rollingFileAppender.rollingPolicy as FixedWindowRollingPolicy
        val maxIndex = rollingPolicy.maxIndex
        val fnp = rollingPolicy.fileNamePattern
        val ofName = fnp.replace("%i", maxIndex.toString())
        val oldLog = File(ofName)
        // With maxIndex 3, a non-empty file 3 is renamed to file 4, outside the window that
        // rollover manages.
        if (oldLog.exists() && oldLog.length() > 0L) {
            val nfName = fnp.replace("%i", (maxIndex + 1).toString())
            val failedLog = File(nfName)
            oldLog.renameTo(failedLog)
        }
    }
}
