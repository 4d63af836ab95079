/*
 * Stores a logging setting and, on each assignment that changes it (or while it is still null),
 * calls configureLogging once the application is initialized.
 */
package com.sap.cloud.mobile.foundation.logging

import kotlin.reflect.KProperty

internal class LoggingServicePropertyDelegate<T>(
    private val service: LoggingService,
    private var value: T
) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        if (this.value != null && this.value == value) return
        this.value = value
        if (service.isApplicationInitialized()) {
            service.configureLogging()
        }
    }
}
