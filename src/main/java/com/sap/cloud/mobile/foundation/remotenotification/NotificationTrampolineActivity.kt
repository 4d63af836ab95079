/*
 * Forwards the notification intent to PushUtil.processIntent and finishes at once, whether the
 * intent arrives at creation or as a new intent to a running instance.
 */
package com.sap.cloud.mobile.foundation.remotenotification

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Trampoline activity that hands the notification intent over for processing and finishes right away.
 */
class NotificationTrampolineActivity : AppCompatActivity() {

    lateinit var pushService: BasePushService

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent?.run {
            PushUtil.processIntent(this@NotificationTrampolineActivity, this)
            finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PushUtil.processIntent(this@NotificationTrampolineActivity, intent)
        finish()
    }

    /**
     * Finishing on stop leaves no instance behind once the activity leaves the screen.
     */
    override fun onStop() {
        super.onStop()
        finish()
    }
}
