/*
 * Shows a consent screen asking whether crash reports may be uploaded, and records the user's
 * answer. onCreateView inflates the layout into the shared _binding field, and the binding getter
 * casts it back. onViewCreated then picks the consent settings and wires the allow and deny
 * buttons. Both buttons run the same sequence with opposite values: set the crash service flag,
 * store the choice under "key.consent.crash", notify flow state listeners, then finish the step.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.viewModelScope

import com.sap.cloud.mobile.fiori.onboarding.ext.ConsentScreenSettings
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentCrashReportConsentBinding
import com.sap.cloud.mobile.flowv2.ext.ButtonSingleClickListener
import com.sap.cloud.mobile.flowv2.ext.ConsentType
import com.sap.cloud.mobile.flowv2.ext.FlowState
import com.sap.cloud.mobile.flowv2.ext.FlowStateListener
import com.sap.cloud.mobile.foundation.crash.CrashService
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer

import kotlinx.coroutines.launch

internal class CrashReportConsentFragment : FlowStepFragment() {
    /**
     * The cast fails while _binding is null or holds another binding type, so use this only after
     * onCreateView has run.
     */
    private val binding get() = _binding as FragmentCrashReportConsentBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned root view
        // itself.
        _binding = FragmentCrashReportConsentBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Use the app-provided crash report consent settings, otherwise fall back to a default page
        val consentSettings = FlowContextRegistry.getFlowContext().screenSettings.firstOrNull {
            // Only a ConsentScreenSettings whose screenCategory is exactly "CRASH_REPORT_UPLOAD"
            // matches, and the first match wins. If nothing matches, the builder below makes a
            // single-page FORCE_READ_ALL screen from string resources.
            it is ConsentScreenSettings && it.screenCategory == "CRASH_REPORT_UPLOAD"
        } as ConsentScreenSettings? ?: ConsentScreenSettings.Builder()
            .setScreenType(ConsentScreenSettings.ScreenType.FORCE_READ_ALL)
            .addContentPage(
                ConsentScreenSettings.ContentPage(
                    resources.getString(R.string.get_crash_report_permission_title),
                    resources.getString(R.string.get_crash_report_permission_explanation),
                    null,
                    null
                )
            )
            .build()
        with (binding.crashReportConsentScreen) {
            initialize(consentSettings)
            setAllowButtonOnClickListener(ButtonSingleClickListener {
                // The view model's scope is used, so this work is tied to the view model's
                // lifetime rather than the fragment view's.
                flowViewModel.viewModelScope.launch {
                    // With no CrashService registered, the safe call skips the flag, but the
                    // choice is still stored and reported.
                    SDKInitializer.getService(CrashService::class)?.consented = true
                    FlowContextRegistry.getUserStoreManager().saveData("key.consent.crash", true)
                    FlowStateListener.onFlowStateChanged(FlowState.ConsentStatus(listOf(ConsentType.CRASH_REPORT to true)))
                    // stepDone comes last, so the flag, the stored value and the listener event
                    // are all in place before the flow moves past this step.
                    stepDone(R.id.stepCrashReportConsent)
                }
            })
            // Mirrors the allow handler with false throughout; it ends the same step, so denying
            // does not stop the flow.
            setDenyButtonOnClickListener(ButtonSingleClickListener {
                flowViewModel.viewModelScope.launch {
                    SDKInitializer.getService(CrashService::class)?.consented = false
                    FlowContextRegistry.getUserStoreManager().saveData("key.consent.crash", false)
                    FlowStateListener.onFlowStateChanged(FlowState.ConsentStatus(listOf(ConsentType.CRASH_REPORT to false)))
                    stepDone(R.id.stepCrashReportConsent)
                }
            })
        }
    }
}
