/*
 * Runs the after-onboarding start first. If the business data carries an AppConfig, installs it in
 * the flow context. Finally appends the reset step.
 */
package com.sap.cloud.mobile.flowv2.core

import android.app.Application

import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.steps.ResetFragment
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.model.AppConfig

/**
 * Flow for reset.
 */
class ResetFlow(private val application: Application) : AfterOnboardingFlow(application) {
    override suspend fun onStart(businessData: BusinessDataMap) {
        super.onStart(businessData)
        // apply the application config from the business data, if present
        (businessData.getBusinessData("key.application.config") as? AppConfig)?.let {
            FlowContextRegistry.flowContext = FlowContextRegistry.flowContext.copy(appConfig = it)
            // An already prepared client is kept as is, so the new AppConfig then affects only the
            // flow context, not the HTTP client.
            if (!ApplicationStates.httpClientReady) {
                HttpClientHelper.prepareHttpClient(application, it)
            }
        }
        addSingleStep(R.id.stepReset, ResetFragment::class)
    }
}
