/*
 * Keeps a started service running so that, when the user removes the app's task, the clipboard
 * protection service is told the app is quitting and this service then stops itself.
 */
package com.sap.cloud.mobile.foundation.app.security

import android.app.Service
import android.content.Intent
import android.os.IBinder

import androidx.annotation.RestrictTo

import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class TaskMonitorService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // This makes it starts again even it has been killed.
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)

        // When no protection service is registered, the service just stops.
        val clipboardProtectionService = SDKInitializer.getService(ClipboardProtectionService::class) as ClipboardProtectionService?
        clipboardProtectionService?.quitApp()
        stopSelf()
    }

    /**
     * Binding is not supported, so the service can only be started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
