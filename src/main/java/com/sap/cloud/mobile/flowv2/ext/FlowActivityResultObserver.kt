package com.sap.cloud.mobile.flowv2.ext

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultRegistry
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A [FlowActivityResultObserver] can be registered to a lifecycle owner so that it receives result event from flow activity.
 *
 * @constructor Create a [FlowActivityResultObserver]
 * @param registry [ActivityResultRegistry] provide registry for received result. Provide view and fragment SHOULD provide
 * their activity's activityResultsRegistry instance, obtained by
 * View::findViewTreeComponent<ActivityResultRegistry> or Fragment::requireActivity().activityResultRegistry.
 * @param contract [FlowActivityResultContract] indicates a service with a defined input and ouput types.
 *
 */
class FlowActivityResultObserver(
        private val registry: ActivityResultRegistry,
        private val contract: FlowActivityResultContract
) : DefaultLifecycleObserver {

    /**
     * Call activityResultsRegistry to register the [FlowActivityResultContract] contract, which only logs the
     * received result code.
     */
    override fun onCreate(owner: LifecycleOwner) {
        // AndroidX requires lifecycle-bound registration before the owner reaches STARTED;
        // otherwise register throws IllegalStateException. onCreate meets that, and the registry
        // unregisters on destroy.
        super.onCreate(owner)
        // The contract is for accepting parameters outside of Intent
        registry.register(KEY, owner, contract) {
            // Results delivered through the registry are only logged here. The contract callback
            // runs only through notifyActivityResult.
            logger.debug("result: ${it.resultCode}")
        }
    }

    /**
     * Explicitly notify the contact upon result to query the result via callback.
     */
    fun notifyActivityResult(resultCode: Int, data: Intent? = null) {
        // The contract adds its stored request code, so the callback receives the last launch
        // input together with resultCode and data.
        contract.notifyFlowActivityResult(ActivityResult(resultCode, data))
    }

    companion object {
        const val KEY = "flow.activity.result.key"
        private val logger: Logger = LoggerFactory.getLogger(FlowActivityResultObserver::class.java)
    }
}
