/*
 * Defines a closed set of value types, each pairing an integer step id with a fragment class
 * bounded by FlowStepFragment. The subclass chosen is the only thing that marks where the step
 * goes, so a `when` over FlowCustomStep can be exhaustive.
 */
package com.sap.cloud.mobile.flowv2.ext

import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import kotlin.reflect.KClass

/**
 * These objects define a custom step, identified by [stepId] and implemented by [stepClass], that is inserted
 * before the corresponding default FlowV2 step.
 */
sealed class FlowCustomStep<T : FlowStepFragment>(
    open val stepId: Int,
    open val stepClass: KClass<T>
) {
    /**
     * As data classes, equality and hashing compare only stepId and stepClass. An instance never
     * equals a sibling subclass instance holding the same values.
     */
    data class BeforeActivation<T : FlowStepFragment>(
        override val stepId: Int,
        override val stepClass: KClass<T>
    ) : FlowCustomStep<T>(stepId, stepClass)

    data class BeforeAuthentication<T : FlowStepFragment>(
        override val stepId: Int,
        override val stepClass: KClass<T>
    ) : FlowCustomStep<T>(stepId, stepClass)

    data class BeforeConsent<T : FlowStepFragment>(
        override val stepId: Int,
        override val stepClass: KClass<T>
    ) : FlowCustomStep<T>(stepId, stepClass)

    data class BeforeEnd<T : FlowStepFragment>(
        override val stepId: Int,
        override val stepClass: KClass<T>
    ) : FlowCustomStep<T>(stepId, stepClass)

    data class BeforeEula<T : FlowStepFragment>(
        override val stepId: Int,
        override val stepClass: KClass<T>
    ) : FlowCustomStep<T>(stepId, stepClass)

    /**
     * Adding a subclass to this sealed hierarchy makes every exhaustive `when` over FlowCustomStep
     * fail to compile until it handles the new case.
     */
    data class BeforePasscodeCreation<T : FlowStepFragment>(
        override val stepId: Int,
        override val stepClass: KClass<T>
    ) : FlowCustomStep<T>(stepId, stepClass)
}
