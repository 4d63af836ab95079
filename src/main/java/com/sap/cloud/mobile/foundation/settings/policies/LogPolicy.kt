/*
 * Holds the server's log settings with a fallback for every field. getLogLevel maps the level name
 * to a logback Level and falls back to WARN, the same level as the field's default.
 */
package com.sap.cloud.mobile.foundation.settings.policies

import ch.qos.logback.classic.Level
import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The log settings of the client policies (key "logSettings").
 *
 * @param featureEnabled the server manages the log settings; only then is a retrieved policy applied
 * @param enabled log upload is allowed
 * @param logLevel the root log level name, e.g. "WARN"
 * @param entryExpiry days a log entry is kept
 * @param maxFileNumber the number of log files
 * @param maxFileSize the size of one log file, in MB
 */
@Serializable
data class LogPolicy(
    val featureEnabled: Boolean = false,
    val enabled: Boolean = false,
    val logLevel: String = Level.WARN.levelStr,
    val entryExpiry: Int = 7,
    val maxFileNumber: Int = 2,
    val maxFileSize: Int = 2,
) : PredefinedPolicy() {

    companion object {
        /**
         * The logback [Level] of the policy's level name; an unknown name gives WARN.
         */
        @JvmStatic
        fun getLogLevel(policy: LogPolicy): Level = Level.toLevel(policy.logLevel, Level.WARN)
    }

    override fun toString(): String = SDKUtils.getJson().encodeToString(serializer(), this)

    /**
     * Writes the default values too: LogPolicy() gives featureEnabled and enabled false, logLevel
     * WARN, entryExpiry 7, and two files of 2 MB each.
     */
    override fun toStringWithDefaultValues(): String =
        Json { encodeDefaults = true }.encodeToString(serializer(), this)
}
