/*
 * An AndroidX App Startup initializer that sets up FlowContextRegistry, opens the device-user and
 * application stores, and starts the SDK with a HostTokenRenewService. It lists
 * SDKProcessObserverInitializer as a dependency, so that initializer runs first.
 */
package com.sap.cloud.mobile.flowv2.core

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.sap.cloud.mobile.flowv2.services.HostTokenRenewService
import com.sap.cloud.mobile.foundation.core.SDKProcessObserverInitializer
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer

class FlowInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        FlowContextRegistry.initialize(context)

        // Open all the Fiori Stores Required for Further Processing
        FlowContextRegistry.deviceUserManager.openStore()
        // These stores can be opened only after initialize, which assigns the lateinit managers.
        FlowContextRegistry.appStoreManager.openStore()

        // App Startup passes the application context here, and the cast to Application relies on
        // that.
        SDKInitializer.start(context as Application, HostTokenRenewService())
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> = mutableListOf(
        SDKProcessObserverInitializer::class.java
    )
}
