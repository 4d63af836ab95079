/*
 * Builds and walks the activation steps of onboarding. onStart clears the step list and fills it
 * from the configured activation option: discovery only; QR reading, with an optional camera
 * privacy notice and QR confirm screen; a chooser screen followed by both paths; or MDM
 * activation. getNextStep then overrides the default order. It skips the whole flow when stored
 * app config already has auth and host, routes from the chooser by the chosen method and ends
 * right after discovery. Every other step defers to Flow's default.
 */
package com.sap.cloud.mobile.flowv2.core

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.ext.ActivationOption
import com.sap.cloud.mobile.flowv2.model.FlowConstants
import com.sap.cloud.mobile.flowv2.steps.ActivationFragment
import com.sap.cloud.mobile.flowv2.steps.CameraPrivacyNoticeFragment
import com.sap.cloud.mobile.flowv2.steps.DiscoveryFragment
import com.sap.cloud.mobile.flowv2.steps.MdmActivationFragment
import com.sap.cloud.mobile.flowv2.steps.QRConfirmFragment
import com.sap.cloud.mobile.flowv2.steps.QRReaderFragment
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.privacy.PrivacyNoticePermissionRequestTracker
import kotlin.reflect.KClass

/**
 * [ActivationFlow] is flow for onboarding to activate on the particular device
 */
internal class ActivationFlow(private val application: Application) : Flow(application) {

    override suspend fun onStart(businessData: BusinessDataMap) {
        // Clearing first means each start rebuilds the list from scratch instead of appending to
        // steps from an earlier start.
        steps.clear()
        val activationOption = FlowContextRegistry.flowContext.flowOptions.activationOption()
        when(activationOption) {
            ActivationOption.DS_ONLY -> {
                addSingleStep(R.id.stepDiscovery, DiscoveryFragment::class)
            }
            ActivationOption.QR_ONLY -> {
                val hasPermission = (ContextCompat.checkSelfPermission(application.applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                val hasRequested = PrivacyNoticePermissionRequestTracker.getPermissionRequestCount(application.applicationContext, Manifest.permission.CAMERA) > 0
                // The notice is added only when the camera is not granted and was never requested.
                // For example, a user who denied the permission once has a count above zero, so
                // they go straight to the QR reader.
                if (!hasPermission && !hasRequested) {
                    addSingleStep(R.id.stepCameraPrivacy, CameraPrivacyNoticeFragment::class)
                }
                addSingleStep(R.id.stepQRReader, QRReaderFragment::class)
                if(FlowContextRegistry.flowContext.flowOptions.requireQRCodeConfirmScreen()) {
                    addSingleStep(R.id.stepQRConfirm, QRConfirmFragment::class)
                }
            }
            ActivationOption.CHOOSE_BETWEEN_DS_QR -> {
                // Both paths are queued after the chooser, and getNextStep jumps from the chooser
                // straight to whichever one was picked.
                addSingleStep(R.id.stepActivation, ActivationFragment::class)
                addSingleStep(R.id.stepDiscovery, DiscoveryFragment::class)
                addSingleStep(R.id.stepQRReader, QRReaderFragment::class)
                if(FlowContextRegistry.flowContext.flowOptions.requireQRCodeConfirmScreen()) {
                    addSingleStep(R.id.stepQRConfirm, QRConfirmFragment::class)
                }
            }
            ActivationOption.MDM_ONLY -> {
                addSingleStep(R.id.stepMdm, MdmActivationFragment::class)
            }
        }
    }

    override suspend fun getNextStep(currentStepId: Int, businessData: BusinessDataMap): Pair<Int, KClass<*>?>? {
        val appConfig = businessData.getBusinessData("key.application.config") as AppConfig?
        if (appConfig != null && !needActivationStep(appConfig) && currentStepId == FlowConstants.FLOW_STATUS_START) {
            return null
        }

        if (currentStepId == R.id.stepActivation) {
            val activation = businessData.getBusinessData("key.activation.method") as String
            // Any stored method other than "DS" leads to the QR reader.
            return  if (activation == "DS") Pair(R.id.stepDiscovery, DiscoveryFragment::class) else Pair(R.id.stepQRReader, QRReaderFragment::class)
        } else if (currentStepId == R.id.stepDiscovery) {
            // Discovery finishes the flow directly, so QR steps queued after it in the chooser
            // case are not visited from here.
            return Pair(FlowConstants.FLOW_STATUS_END, null)
        }
        return super.getNextStep(currentStepId, businessData)
    }

    private fun needActivationStep(appConfig: AppConfig?): Boolean {
        // True when config is missing or either its auth or its host is empty.
        return appConfig == null || appConfig.auth.isEmpty() || appConfig.host.isEmpty()
    }
}
