package com.sap.cloud.mobile.flowv2.services

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.sap.cloud.mobile.flowv2.core.Flow
import com.sap.cloud.mobile.flowv2.core.FlowContext
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.model.FlowType
import com.sap.cloud.mobile.foundation.authentication.AppLifecycleCallbackHandler
import kotlinx.coroutines.launch

class FlowTimeoutLauncherActivity : AppCompatActivity() {
    companion object {
        /**
         * Start timeout unlock flow.
         * Launch as if it is started from a new task if current visible activity is unavailable
         *
         * @param context the context used to start the activity when no activity is visible
         */
        fun startTimeoutUnlockFlow(context: Context) {
            val intent = Intent(context, FlowTimeoutLauncherActivity::class.java)
            val currentActivity = AppLifecycleCallbackHandler.getInstance().activity
            // A visible activity can start the flow within its own task; without one, the launch
            // needs the application context and a new task.
            if (currentActivity != null) {
                currentActivity.startActivity(intent)
            } else {
                // The three flags are distinct single bits, so adding them equals OR-ing them.
                val flags = Intent.FLAG_ACTIVITY_NEW_TASK +
                    Intent.FLAG_ACTIVITY_CLEAR_TOP +
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.addFlags(flags)
                context.applicationContext.startActivity(intent)
            }
        }
    }

    private var flowStarted = false

    override fun onStart() {
        super.onStart()
        if (flowStarted) return
        flowStarted = true

        // Copying the registered context with TIMEOUT_UNLOCK keeps its listeners while switching
        // the flow type.
        val flowContext: FlowContext = FlowContextRegistry.getFlowContext().copy(FlowType.TIMEOUT_UNLOCK)
        // Runs only on the first onStart, so returning to this activity before it finishes does not
        // start the flow again.
        Flow.start(this, flowContext) { _, resultCode, data ->
            lifecycleScope.launch {
                when (resultCode) {
                    RESULT_OK -> {
                        flowContext.flowStateListener?.onFlowFinished("TIMEOUT_UNLOCK")
                    }
                    RESULT_CANCELED -> {
                        // A cancel that came from the reset flow carries this extra; any other
                        // cancel notifies nobody.
                        val bundle: Boolean? = data?.getBooleanExtra("key.from.reset.flow", false)
                        if (bundle != null && bundle) {
                            // notify host app
                            flowContext.flowStateListener?.onFlowFinished("RESET")
                        }
                    }
                }
            }.invokeOnCompletion {
                // Finishes on completion whether the listener call succeeds or throws, so this
                // activity never stays on screen.
                finish()
            }
        }
    }
}
