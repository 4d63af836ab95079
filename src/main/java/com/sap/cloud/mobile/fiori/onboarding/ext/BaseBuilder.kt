/*
 * Holds the header, instruction and button text shared by the offline error builders, with chained
 * setters that return the concrete builder type T.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext

/**
 * Abstract base builder for specific [OfflineErrorBaseScreenSettings] subclasses.
 */
abstract class BaseBuilder<T> internal constructor() {
    internal var headerText: String? = null
        private set
    internal var instruction: String? = null
        private set
    internal var buttonText: String? = null
        private set

    fun setHeaderText(headerText: String?): T {
        this.headerText = headerText
        // The unchecked cast holds only when T is the subclass itself, as in Builder :
        // BaseBuilder<Builder>.
        return this as T
    }

    fun setInstruction(instruction: String?): T {
        this.instruction = instruction
        return this as T
    }

    fun setButtonText(buttonText: String?): T {
        this.buttonText = buttonText
        return this as T
    }
}
