/*
 * On each start, clears any steps the flow holds and runs only the logout screen as a single step.
 */
package com.sap.cloud.mobile.flowv2.core

import android.app.Application

import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.steps.LogoutFragment

/**
 * Flow for logout.
 */
class LogoutFlow(application: Application) : Flow(application) {
    override suspend fun onStart(businessData: BusinessDataMap) {
        steps.clear()
        addSingleStep(R.id.stepLogout, LogoutFragment::class)
    }
}
