/*
 * Installs itself as the process-wide default uncaught exception handler and saves each crash
 * through CrashUtil before passing it on. register remembers the previous handler so that
 * uncaughtException can chain to it and unregister can restore it. With no previous handler, the
 * process is killed directly.
 */
package com.sap.cloud.mobile.foundation.crash

import android.content.Context
import android.os.Process

import kotlin.system.exitProcess

class CrashHandler constructor(private val appContext: Context) : Thread.UncaughtExceptionHandler {

    private var defaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler? = null

    fun register() {
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    fun unregister() {
        Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        CrashUtil.save(appContext, thread, throwable)
        // A null here means no handler was installed before register, or register was never
        // called.
        when (val defaultHandler = defaultUncaughtExceptionHandler) {
            null -> {
                Process.killProcess(Process.myPid())
                exitProcess(1)
            }
            else -> defaultHandler.uncaughtException(thread, throwable)
        }
    }
}
