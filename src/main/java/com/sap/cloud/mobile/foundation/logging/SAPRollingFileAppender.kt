/*
 * Rolling file appender that replaces any logback status info message mentioning the app's
 * packageName/files path with an empty string before passing it on; other messages, including
 * null, pass through unchanged.
 */
package com.sap.cloud.mobile.foundation.logging

import android.app.Application
import ch.qos.logback.core.rolling.RollingFileAppender

internal class SAPRollingFileAppender<T> (
    private val application: Application
) : RollingFileAppender<T>() {

    override fun addInfo(msg: String?) {
        // Ignore info messages containing the packageName/files.
        super.addInfo(if (containsFileInfo(msg)) "" else msg)
    }

    private fun containsFileInfo(msg: String?): Boolean {
        return msg?.contains("${application.packageName}/files") ?: false
    }
}
