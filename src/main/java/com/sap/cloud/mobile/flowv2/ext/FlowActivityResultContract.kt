package com.sap.cloud.mobile.flowv2.ext

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract
import com.sap.cloud.mobile.flowv2.core.FlowActivity
import com.sap.cloud.mobile.flowv2.model.FlowConstants

/**
 *  A [ActivityResultContract] that facilitates the passing of flow-specific data and the receipt of results from the flow activity.
 *
 */
class FlowActivityResultContract(private val owner: Context, private val callback: ((Short, Int, Intent?) -> Unit)? = null) :
        ActivityResultContract<Short, ActivityResult>() {

    /**
     * This value is reported only if a result is notified before any launch. createIntent replaces
     * it with the launch input.
     */
    private var requestCode: Short = FlowConstants.FLOW_ACTIVITY_REQUEST_CODE

    /**
     * Create an intent that is used to launch [FlowActivity]
     */
    override fun createIntent(context: Context, input: Short): Intent {
        requestCode = input
        // The input is kept only in requestCode and is not put into the Intent. The Intent is
        // built from owner, not from the context argument.
        return Intent(owner, FlowActivity::class.java)
    }

    /**
     * Wrap the result code and data returned from the flow activity into an [ActivityResult]
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }

    /**
     * Notify the registered flow result handler, if available, about result returned from flow Activity
     */
    internal fun notifyFlowActivityResult(activityResult: ActivityResult) =
            callback?.let {
                // This reports the request code of the most recent launch, so overlapping launches
                // share one value.
                it.invoke(requestCode, activityResult.resultCode, activityResult.data)
            }

    internal fun hasContract() = callback != null

}
