/*
 * Opens the change-passcode flow when the user taps the passcode notification. onStart checks
 * whether FlowTimeoutLockService is registered with SDKInitializer. If it is and the user store is
 * open, or if it is not registered at all, startChangePasscode copies the registered flow context
 * as a CHANGEPASSCODE flow and starts it. If the service is present but the store is closed, the
 * activity finishes at once, and the log says the restore flow will change the passcode.
 */
package com.sap.cloud.mobile.flowv2.notification

import androidx.fragment.app.FragmentActivity

import com.sap.cloud.mobile.flowv2.core.Flow
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.ext.FlowOptions
import com.sap.cloud.mobile.flowv2.model.FlowType
import com.sap.cloud.mobile.flowv2.securestore.UserSecureStoreDelegate
import com.sap.cloud.mobile.flowv2.services.FlowTimeoutLockService
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Starts the change passcode flow when the passcode notification is opened.
 */
class NotificationActivity : FragmentActivity() {

    override fun onStart() {
        super.onStart()
        if (SDKInitializer.getService(FlowTimeoutLockService::class) != null) {
            if (UserSecureStoreDelegate.getInstance().isUserStoreOpen()) {
                logger.debug("start change passcode flow when app started and not locked")
                startChangePasscode()
            } else {
                logger.debug("app started and locked, finish this and restore flow will change passcode")
                this.finish()
            }
        } else {
            logger.debug("app not started, start change passcode flow.")
            startChangePasscode()
        }
    }

    private fun startChangePasscode() {
        // NotificationUtil puts this extra when it builds the intent. A value of -1 means it is
        // absent, and then the registered options are reused unchanged.
        val theme = intent.getIntExtra("key.client.app.theme", -1)
        val originFlowOptions = FlowContextRegistry.flowContext.flowOptions

        val newFlowContext = FlowContextRegistry.flowContext.copy(
            flowType = FlowType.CHANGEPASSCODE,
            flowOptions =
                if (theme != -1) {
                    FlowOptions.Builder(originFlowOptions)
                        .setApplicationTheme(theme)
                        .build()
                }
                else {
                    originFlowOptions
                }
        )

        // The callback ignores its three arguments and finishes this activity whatever the flow's
        // result.
        Flow.start(this, newFlowContext
        )
        { _, _, _ ->
            this@NotificationActivity.finish()
        }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(NotificationActivity::class.java)
    }
}
