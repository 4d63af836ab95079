/*
 * Fixed-window rolling policy that, before rolling over, checks whether log.0.log in
 * LoggingService.logFolderName has reached the max file size of the root logger's
 * sap_and_sdk_rolling_file_appender. On the first such check it calls rolloverListener and rolls
 * over only if that returns true.
 */
package com.sap.cloud.mobile.foundation.logging

import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy
import java.io.File
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class SDKFixedWindowRollingPolicy(
    private val rolloverListener: () -> Boolean
) : FixedWindowRollingPolicy() {

    companion object {
        private val logger = LoggerFactory.getLogger(SDKFixedWindowRollingPolicy::class.java)
    }

    /**
     * Set after the listener is called; the next rollover then skips the listener, rolls over and
     * clears the flag.
     */
    private var autoUploadTriggered = false

    override fun rollover() {
        val currentLogFile = File(LoggingService.logFolderName + "log.0.log")
        val rootLogger = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME) as ch.qos.logback.classic.Logger
        val rollingLogFileAppender = rootLogger.getAppender("sap_and_sdk_rolling_file_appender") as RollingFileAppender<ILoggingEvent?>?
        var doRollover = true
        // Without this appender, doRollover stays true and the base rollover always runs.
        rollingLogFileAppender?.let { appender ->
            val triggeringPolicy = appender.triggeringPolicy as SizeBasedTriggeringPolicy<ILoggingEvent?>
            val maxFileSize = triggeringPolicy.maxFileSize.size
            logger.debug("Rolling over trigger max file size: $maxFileSize")
            if (currentLogFile.length() >= maxFileSize && !autoUploadTriggered) {
                autoUploadTriggered = true
                doRollover = rolloverListener()
            } else {
                autoUploadTriggered = false
            }
        }
        if (doRollover) {
            super.rollover()
        }
    }
}
