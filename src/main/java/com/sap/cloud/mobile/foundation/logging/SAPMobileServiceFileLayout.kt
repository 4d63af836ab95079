/*
 * Formats each logback event as one '#'-delimited line: timestamp, level, correlation ID from the
 * MDC, logger name, thread name, then the message with any stack trace, ending with '#' and a
 * newline. Free-text fields pass through replaceInvalidChars so that a '#', newline or carriage
 * return inside them cannot split a field or a line.
 */
package com.sap.cloud.mobile.foundation.logging

import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.classic.spi.ThrowableProxyUtil
import ch.qos.logback.core.LayoutBase
import java.text.SimpleDateFormat
import java.util.Locale
import org.slf4j.MDC

/**
 * Produces the formatted log output string
 *
 * The log message looks like this:
 *
 * "#<timestamp>#LOG_LEVEL#X-SAP-CorrelationID#Logger_name#Thread_name#Message#\n"
 */
internal class SAPMobileServiceFileLayout : LayoutBase<ILoggingEvent>() {

    companion object {
        private const val CORRELATION_ID_HEADER_NAME = "X-SAP-CorrelationID"
    }

    /**
     * The pattern gives millisecond precision plus a zone offset; SimpleDateFormat keeps internal
     * state, so doLayout formats under a lock on this instance.
     */
    private val mLogDateFormat: SimpleDateFormat

    init {
        mLogDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ENGLISH)
    }

    override fun doLayout(event: ILoggingEvent): String {
        val outputBuilder = StringBuilder(128)
        outputBuilder.append('#')
        //timestamp
        outputBuilder.append(synchronized(mLogDateFormat) { mLogDateFormat.format(event.timeStamp) }).append('#')
        // TRACE events are written with the level text PATH instead of TRACE.
        if (event.level.toString().equals("TRACE")) {
            outputBuilder.append("PATH#")
        } else {
            outputBuilder.append(event.level).append('#')
        }
        //correlationID
        val correlationID = MDC.get(CORRELATION_ID_HEADER_NAME)
        // A null or blank correlation ID leaves the field empty, giving '##' so the number of
        // fields stays the same.
        if (correlationID != null && correlationID.trim().isNotEmpty()) {
            outputBuilder.append(correlationID).append('#')
        } else {
            outputBuilder.append('#')
        }
        //logger name
        outputBuilder.append(replaceInvalidChars(event.loggerName)).append('#')
        //thread name
        outputBuilder.append(replaceInvalidChars(event.threadName)).append('#')
        //message and stack trace
        outputBuilder.append(replaceInvalidChars(event.formattedMessage))
        if (event.throwableProxy != null) {
            // The six literal characters of the escaped carriage return separate a non-blank
            // message from the stack trace; with a blank message the trace follows directly.
            if (event.formattedMessage.trim().isNotEmpty()) {
                outputBuilder.append("\\u000D") // escaped carriage return
            }
            outputBuilder.append(replaceInvalidChars(ThrowableProxyUtil.asString(event.throwableProxy)))
        }
        outputBuilder.append("#\n")
        return outputBuilder.toString()
    }

    private fun replaceInvalidChars(value: String): String {
        val delimiterIndex = value.indexOf('#')
        val newLineIndex = value.indexOf('\n')
        val carriageReturnIndex = value.indexOf('\r')
        if (delimiterIndex == -1 && newLineIndex == -1 && carriageReturnIndex == -1) {
            return value
        }
        // Starts at Int.MAX_VALUE so the smallest index actually found among the three wins.
        var firstInvalidCharIndex = Int.MAX_VALUE
        if (delimiterIndex != -1 && firstInvalidCharIndex > delimiterIndex) {
            firstInvalidCharIndex = delimiterIndex
        }
        if (newLineIndex != -1 && firstInvalidCharIndex > newLineIndex) {
            firstInvalidCharIndex = newLineIndex
        }
        if (carriageReturnIndex != -1 && firstInvalidCharIndex > carriageReturnIndex) {
            firstInvalidCharIndex = carriageReturnIndex
        }

        val outputBuilder = StringBuilder(value.length * 2)
        // Write preceding valid chars directly
        if (firstInvalidCharIndex > 0) {
            outputBuilder.append(value, 0, firstInvalidCharIndex)
        }

        for (i in firstInvalidCharIndex until value.length) {
            when (val ch = value[i]) {
                '#' -> outputBuilder.append("\\u0023")
                '\n' -> outputBuilder.append("\\n")
                '\r' -> outputBuilder.append("\\r")
                else -> outputBuilder.append(ch)
            }
        }
        return outputBuilder.toString()
    }
}
