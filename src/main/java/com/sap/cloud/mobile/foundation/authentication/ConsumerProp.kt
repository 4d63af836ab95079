/*
 * Declares a documented marker annotation that is stored in the compiled classes but is not
 * visible to reflection at run time. It can be placed on classes, functions and property getters,
 * and showComment defaults to true.
 */
package com.sap.cloud.mobile.foundation.authentication

/**
 * Marks a class or member that the app using the SDK calls or implements, as opposed to the ones
 * only the SDK itself uses.
 *
 * @property showComment Whether the documentation of the marked element is shown to the app's
 * developers.
 */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY_GETTER
)
annotation class ConsumerProp(val showComment: Boolean = true)
