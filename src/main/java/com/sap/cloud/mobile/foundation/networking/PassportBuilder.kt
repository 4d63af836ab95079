package com.sap.cloud.mobile.foundation.networking

/**
 * Abstract Passport Builder.
 *
 * @param oldPassport The old Passport to be copied from.
 */
abstract class PassportBuilder<T>(oldPassport: Passport? = null) {

    /**
     * Passport is immutable, so every setter replaces this reference with a validated copy; the
     * passed oldPassport is never modified.
     */
    protected var passport: Passport = oldPassport ?: Passport()

    /**
     * Set Component Name for the passport. It should contain no more than 32 characters - or else an exception will be thrown.
     *
     * @param componentname name of the component
     *
     * @return this builder instance
     */
    fun setComponentName(componentname: String): T {
        passport = passport.copy(componentName = componentname)
        // The cast is only sound when T is the concrete subclass itself, as each subclass
        // declares; otherwise callers get a ClassCastException at use.
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    /**
     * Set Component Type for passport.
     *
     * @param componenttype component type
     *
     * @return this builder instance
     */
    fun setComponentType(componenttype: ComponentType): T {
        passport = passport.copy(componentType = componenttype)
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    /**
     * Set the previous component name of the passport. It should contain no more than 32 characters -
     * or an exception will be thrown.
     *
     * @param prevcomponentname name of the previous component
     *
     * @return this builder instance
     */
    fun setPrevComponentName(prevcomponentname: String): T {
        passport = passport.copy(prevComponentName = prevcomponentname)
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    /**
     * Build and return the passport.
     *
     * @return the built SAP Passport
     */
    fun build(): Passport {
        // Returns the current immutable instance, so calling build() again or continuing to set
        // afterwards never affects passports already returned.
        return passport
    }
}
