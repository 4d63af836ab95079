package com.sap.cloud.mobile.flowv2.core

import android.app.Application
import com.sap.cloud.mobile.flowv2.model.FlowConstants
import kotlin.Pair
import kotlin.reflect.KClass

/**
 * SingleStepFlow is a flow consisting of a single step, usable both
 * as a standalone flow or a nested flow in composite flows.
 */
@Suppress("KDocMissingDocumentation")
internal class SingleStepFlow<T: FlowStepFragment>(val stepId: Int, val fragmentClass: KClass<T>,
                                              application: Application): Flow(application) {
    override suspend fun getNextStep(currentStepId: Int, businessData: BusinessDataMap): Pair<Int, KClass<*>?>? {
        // -100 is the initial step id, -200 finishes the flow
        return when (currentStepId) {
            FlowConstants.FLOW_STATUS_START -> Pair(stepId, fragmentClass)
            // After its one step the flow finishes; any other id yields null, meaning no step.
            stepId -> Pair(FlowConstants.FLOW_STATUS_END, null)
            else -> null
        }
    }
}
