package com.sap.cloud.mobile.flowv2.model

import com.sap.cloud.mobile.flowv2.core.BusinessDataMap
import com.sap.cloud.mobile.flowv2.ext.InfoMessageOption
import com.sap.cloud.mobile.flowv2.model.FlowConstants.KEY_FLOW_INTERRUPT_EVENT

/**
 * Information used to build an `AlertDialog` or `Toast` to interrupt current running flow.
 */
sealed class FlowInterruptEvent(open val message: String?) {

    /**
     * Information used to build an AlertDialog that tells user a warning.
     * Note that flow (inside Flow Activity) will be terminated as a result.
     */
    data class Warning(
        override val message: String,
        val title: String? = null,
        val positiveButtonText: String? = null,
        val negativeButtonText: String? = null,
        val positiveAction: (suspend () -> Unit)? = null,
        val negativeAction: (suspend () -> Unit)? = null,
    ) : FlowInterruptEvent(message)

    /**
     * Information used to display an informational message to the user.
     * The message type and content of the message can be set so that both Dialog and Toast can be displayed.
     * Note that flow (inside Flow Activity) will be terminated as a result.
     */
    data class Info(
        override val message: String,
        val infoMessageOption: InfoMessageOption? = null,
        val title: String? = null,
        val positiveButtonText: String? = null,
        val action: (() -> Unit)? = null,
    ) : FlowInterruptEvent(message)

    /**
     * Information used to build an AlertDialog that tells user an error occurred in specified flow.
     * Note that flow (inside Flow Activity) will be terminated as a result.
     */
    data class Error(
        override val message: String? = null
    ) : FlowInterruptEvent(message)

    /**
     * Any flow step holding the business data map can end the running flow by calling this,
     * without a reference to the activity.
     */
    companion object {
        /**
         * Put a `FlowInterruptEvent` into BusinessDataMap so the event will be processed in SystemService
         */
        @JvmStatic
        fun notifyInterruptEvent(businessDataMap: BusinessDataMap, event: FlowInterruptEvent) {
            // Only one interrupt event is held under this key, so a second call before processing
            // replaces the first.
            businessDataMap.saveBusinessData(KEY_FLOW_INTERRUPT_EVENT, event)
        }
    }
}
