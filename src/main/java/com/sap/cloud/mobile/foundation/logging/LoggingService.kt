package com.sap.cloud.mobile.foundation.logging

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import ch.qos.logback.classic.Level
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.android.LogcatAppender
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.encoder.LayoutWrappingEncoder
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy
import ch.qos.logback.core.util.FileSize
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.common.toServiceResultFailure
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.settings.policies.LogPolicy
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class LoggingService @JvmOverloads constructor(
    var autoUpload: Boolean = false,
    var autoUploadType: LogUploadType = LogUploadType.DEFAULT,
) : MobileService() {

    companion object {
        /** The max size, in MB, a single log file is allowed to grow to. */
        const val LOG_MAX_SIZE_MB = 60

        const val LOG_MAX_SIZE = 65011712

        internal val logFolderName: String get() {
            // This throws if configureLogging has not yet attached the rolling file appender.
            val rootLogger = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME) as ch.qos.logback.classic.Logger
            // The SDK's rolling file appender is retrieved from the root logger by its name.
            val fileAppender = rootLogger.getAppender(LoggingService.SAP_ROLLING_FILE_APPENDER_NAME) as RollingFileAppender<*>?
                ?: error("SAP rolling file appender not initialized.")
            // A trailing separator is appended so file names can be concatenated directly onto the
            // folder path.
            return File(fileAppender.file).parent + File.separator
        }

        /**
         * "%i" is replaced by the current time in milliseconds, giving for example
         * "upload.1700000000000.log". Once renamed with ".failed", the name matches
         * UPLOAD_FAILED_LOG_FILE_REG.
         */
        internal val logUploadFile: File get() =
            File((logFolderName + UPLOAD_LOG_FILE_NAME).replace("%i", System.currentTimeMillis().toString()))

        internal val logExportFile: File get() =
            File((logFolderName + EXPORT_LOG_FILE_NAME).replace("%i", System.currentTimeMillis().toString()))

        private const val EXPORT_LOG_FILE_NAME = "export.%i.log"

        private const val UPLOAD_LOG_FILE_NAME = "upload.%i.log"

        const val UPLOAD_FAILED_LOG_FILE_REG = "upload\\.[0-9]+\\.log.failed"

        private const val SAP_LOGCAT_APPENDER_NAME = "sap_and_sdk_logcat_appender"

        const val SAP_ROLLING_FILE_APPENDER_NAME = "sap_and_sdk_rolling_file_appender"

        private val logger: org.slf4j.Logger = LoggerFactory.getLogger(LoggingService::class.java)
    }

    var policy: LogPolicy by LoggingServicePropertyDelegate(
        this,
        LogPolicy(logLevel = Level.WARN.levelStr, maxFileNumber = 2)
    )

    var logToConsole: Boolean by LoggingServicePropertyDelegate(this, false)

    override fun init(application: Application, apiKey: String?) {
        super.init(application, apiKey)
        configureLogging()
    }

    override fun onStateChange(state: ApplicationState) {
        when (state) {
            is ApplicationState.ClientPolicyRetrieved -> {
                state.policy.logPolicy?.let {
                    // A retrieved policy replaces the current one only when its feature is
                    // enabled. Otherwise the existing or default policy stays in effect.
                    if (it.featureEnabled) {
                        policy = it
                    }
                }
                // Auto upload runs on every retrieved client policy, after the policy has been
                // applied.
                if (autoUpload) {
                    internalUpload(autoUploadType)
                }
            }
            else -> super.onStateChange(state)
        }
    }

    override fun reset() {
        // Without an initialized application there is no WorkManager context and no log folder to
        // clear.
        if (!isApplicationInitialized()) {
            return
        }
        // Stop all the log work as the log folder will be purged
        WorkManager.getInstance(application).cancelAllWorkByTag("tag.log.upload.worker")
        MainScope().launch(Dispatchers.IO) {
            // Stop file appender and delete all log files
            val rootLogger = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME) as ch.qos.logback.classic.Logger
            val rollingFileAppender =
                rootLogger.getAppender(SAP_ROLLING_FILE_APPENDER_NAME) as RollingFileAppender<ILoggingEvent>?
            rollingFileAppender?.let {
                val rollingPolicy = it.rollingPolicy as FixedWindowRollingPolicy
                val activeFile = File(rollingPolicy.activeFileName)
                val folder = activeFile.parentFile
                it.stop()
                // Only names ending in ".log" are deleted. Upload files renamed to "*.log.failed"
                // do not match and stay in the folder.
                folder?.listFiles()?.forEach { file -> if (file.toString().endsWith(".log")) file.delete() }
                // Stopping the appender also stops its policies, so each policy is started again
                // before the appender itself.
                it.rollingPolicy.start()
                it.triggeringPolicy.start()
                it.start()
            }
        }
    }

    /**
     * Export all current logs into a single file so that the log manager of the application can explicitly show it to
     * end user and proceed. The [ServiceResult.SUCCESS] instance from the export operation will encapsulate the
     * java.io.File instance if export is successful.
     * It is customer application's responsibility to handle this single file once it is exported, e.g. save it
     * somewhere or delete it after it is used.
     *
     * @param listener The [ServiceListener] that will receive the result from this log export operation.
     * @return A job reference that can be used to cancel the export if necessary.
     */
    @Suppress("unused")
    fun export(listener: ServiceListener<File>) = MainScope().launch {
        val exportFile = try { withContext(Dispatchers.IO) {
            val rootLogger = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME) as ch.qos.logback.classic.Logger
            val rollingFileAppender =
                rootLogger.getAppender(SAP_ROLLING_FILE_APPENDER_NAME) as RollingFileAppender<ILoggingEvent>
            val rollingPolicy = rollingFileAppender.rollingPolicy as FixedWindowRollingPolicy
            val maxIndex = rollingPolicy.maxIndex
            val nameFormat = rollingPolicy.fileNamePattern
            val logFiles = mutableListOf<File>()
            // Index 0 is the active file ("log.0.log"), and archives use indices 1..maxIndex.
            // Starting the loop at 0 includes the current file. Files that are missing or empty
            // are skipped, so the exported file holds only files with content.
            for (i in 0..maxIndex) {
                val file = File(nameFormat!!.replace("%i", i.toString()))
                if (file.exists() && file.length() > 0L) logFiles.add(file)
            }
            LogUploadUtil.concatenateLogs(logFiles, false).first()
        } } catch (e: Exception) {
            listener.onServiceDone(e.toServiceResultFailure(application))
            return@launch
        }
        listener.onServiceDone(ServiceResult.SUCCESS(exportFile))
    }

    /**
     * Upload the logs generated according to the log policy and the given upload type.
     *
     * Each log file is uploaded separately. A successfully uploaded file is deleted, a file that failed to upload is
     * renamed with the ".failed" suffix. The listener receives the first failure, if any, otherwise a success.
     *
     * @param owner The LifecycleOwner; not used.
     * @param uploadType The type of upload.
     * @param listener The [ServiceListener] that will receive the result from this log upload operation.
     * @param progressReporter A reporter for upload progress percentage.
     * @return A job reference that can be used to cancel the upload if necessary.
     */
    @Suppress("NAME_SHADOWING")
    @JvmOverloads
    fun upload(
        owner: LifecycleOwner? = null,
        uploadType: LogUploadType? = null,
        listener: ServiceListener<Boolean>? = null,
        progressReporter: ((Int) -> Unit)? = null,
    ) = MainScope().launch {
        val logFiles = try {
            LogUploadUtil.generateLogsToUpload(policy, uploadType ?: LogUploadType.DEFAULT)
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                listener?.onServiceDone(e.toServiceResultFailure(application))
            }
            // The listener already received the failure, so no upload is attempted.
            return@launch
        }
        // All files are uploaded concurrently on IO. The results are awaited in list order, so the
        // failure reported is the first one by file order, not by time.
        val results = logFiles.map { logFile ->
            async<ServiceResult<Boolean>>(Dispatchers.IO) {
                try {
                    progressReporter?.invoke(0)
                    val request = LogUploadUtil.prepareUploadRequest(logFile, progressReporter)
                    ClientProvider.get().newCall(request).execute().use { response ->
                        if (response.isSuccessful) {
                            logFile.delete()
                            progressReporter?.invoke(100)
                            ServiceResult.SUCCESS(true)
                        } else {
                            // The ".failed" suffix produces names matching
                            // UPLOAD_FAILED_LOG_FILE_REG.
                            logFile.renameTo(File("${logFile.absolutePath}.failed"))
                            progressReporter?.invoke(100)
                            ServiceResult.FAILURE(SDKUtils.errorMessage(response), ServiceErrorCode.LOGGING_SERVICE_UPLOAD_FAILED)
                        }
                    }
                } catch (e: Exception) {
                    // Any exception, whether from building the request or from the call, is
                    // treated like an HTTP failure. The file is marked failed, and progress still
                    // ends at 100.
                    logFile.renameTo(File("${logFile.absolutePath}.failed"))
                    progressReporter?.invoke(100)
                    e.toServiceResultFailure(application)
                }
            }
        }.map { it.await() }
        // Success is reported only when no file failed. An empty file list also counts as success.
        val failureResult = results.firstOrNull { it is ServiceResult.FAILURE<*> }
        withContext(Dispatchers.Main) {
            if (failureResult == null) {
                listener?.onServiceDone(ServiceResult.SUCCESS(true))
            } else {
                listener?.onServiceDone(failureResult)
            }
        }
    }

    private fun internalUpload(uploadType: LogUploadType? = null) = MainScope().launch {
        // Auto upload does nothing unless the current policy enables it. It only logs at debug
        // level.
        if (policy.enabled) {
            val logFiles: List<File>
            try {
                logFiles = LogUploadUtil.generateLogsToUpload(policy, uploadType ?: LogUploadType.DEFAULT)
            } catch (e: Exception) {
                logger.error("Failed to run log auto upload: ${e.message}.")
                return@launch
            }
            // One worker request is enqueued per file, so each file is retried and constrained
            // independently.
            logFiles.forEach { logFile ->
                val request = OneTimeWorkRequest
                    .Builder(LogUploadWorker::class.java)
                    .addTag("tag.log.upload.worker")
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(getNetworkType("logs"))
                            .build()
                    )
                    .setInputData(
                        workDataOf(
                            "input.log.upload.worker.file.name" to logFile.absolutePath,
                            "input.log.upload.worker.silent" to true
                        )
                    )
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30_000, TimeUnit.MILLISECONDS)
                    .build()
                WorkManager.getInstance(application).enqueue(request)
            }
        } else {
            logger.debug("Log upload is not enabled for the given application.")
        }
    }

    private fun maxFileCount(policy: LogPolicy): Int {
        val number = policy.maxFileNumber
        // Clamps the file count to the range 2..20. For example, 1 becomes 2, 25 becomes 20, and 5
        // stays 5.
        return if (number < 2) 2 else if (number > 20) 20 else number
    }

    /**
     * A size of 0 becomes 2 MB, and anything above 60 becomes 60 MB. For example, a policy with
     * maxFileSize 100 yields FileSize "60MB".
     */
    private fun fileSize(policy: LogPolicy) =
        (
            if (policy.maxFileSize == 0) policy.copy(maxFileSize = 2) else if (policy.maxFileSize > LOG_MAX_SIZE_MB) policy
            .copy(maxFileSize = LOG_MAX_SIZE_MB)
            else policy
            ).let { FileSize.valueOf("${it.maxFileSize}MB") }

    internal fun configureLogging() {
        logger.debug("Configuring logging service, policy is $policy")
        // Define the log file path
        val loggerContext = LoggerFactory.getILoggerFactory() as LoggerContext
        val logFile = application.filesDir.absolutePath + File.separator + "log"
        // Setting the log level via the root logger
        val rootLogger = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME) as ch.qos.logback.classic.Logger
        // The root level comes from the policy, so it also affects logging outside the SDK.
        rootLogger.level = LogPolicy.getLogLevel(policy)
        // Reuse the SDK's rolling file appender if it is already attached to the root logger, otherwise create one.
        val existingAppender = rootLogger.getAppender(SAP_ROLLING_FILE_APPENDER_NAME)
        val rollingFileAppender: RollingFileAppender<ILoggingEvent> =
            if (existingAppender != null) {
                // A reused appender is stopped before new rolling and triggering policies are
                // attached, and it is started again below. configureLogging can therefore run more
                // than once without adding a second file appender.
                existingAppender.stop()
                existingAppender as RollingFileAppender<ILoggingEvent>
            } else {
                SAPRollingFileAppender<ILoggingEvent>(application).apply {
                    name = SAP_ROLLING_FILE_APPENDER_NAME
                    // Appending keeps earlier content of the active file across restarts.
                    isAppend = true
                    context = loggerContext
                    // The active file uses index 0, so it never collides with the rolled archives.
                    // The rolling policy's minIndex is 1.
                    file = "$logFile.0.log"
                    encoder = LayoutWrappingEncoder<ILoggingEvent>().apply {
                        layout = SAPMobileServiceFileLayout()
                    }
                    // Each event is flushed immediately, so export and upload see the latest
                    // lines.
                    isImmediateFlush = true
                    rootLogger.addAppender(this)
                }
            }
        // The roll callback's return value depends on autoUpload. With auto upload on, it
        // schedules an upload of the archived logs and returns false. Otherwise it returns true.
        val rollingPolicy = SDKFixedWindowRollingPolicy {
            if (autoUpload) {
                internalUpload(autoUploadType)
                false
            } else {
                true
            }
        }.apply {
            fileNamePattern = "$logFile.%i.log"
            minIndex = 1
            maxIndex = maxFileCount(policy)
            context = loggerContext
            setParent(rollingFileAppender)
        }
        // The rolling policy must be started before the appender starts with it.
        rollingPolicy.start()
        val triggeringPolicy = SizeBasedTriggeringPolicy<ILoggingEvent>().apply {
            setMaxFileSize(fileSize(policy))
            context = loggerContext
            start()
        }
        rollingFileAppender.apply {
            setRollingPolicy(rollingPolicy)
            this.triggeringPolicy = triggeringPolicy
            start()
        }
        // If logging to console is enabled, add Logcat appender to the root logger, otherwise stop it.
        val logcatAppender = rootLogger.getAppender(SAP_LOGCAT_APPENDER_NAME)
        // An existing Logcat appender is restarted rather than duplicated. When console logging is
        // off, it is stopped but stays attached.
        if (logToConsole) {
            if (logcatAppender != null) {
                logcatAppender.stop()
                logcatAppender.start()
            } else {
                LogcatAppender().apply {
                    name = SAP_LOGCAT_APPENDER_NAME
                    context = loggerContext
                    encoder = PatternLayoutEncoder().apply {
                        context = loggerContext
                        pattern = "[%thread] %msg{}%throwable{full}%n"
                        start()
                    }
                    start()
                    rootLogger.addAppender(this)
                }
            }
        } else logcatAppender?.stop()
    }
}
