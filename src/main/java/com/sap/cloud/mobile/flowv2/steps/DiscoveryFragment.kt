/*
 * Shows an activation screen where the user enters an email domain, then asks the discovery
 * service for the app configuration that matches that domain and the app ID. Screen settings come
 * from the flow context when it holds a discovery-type ActivationScreenSettings; otherwise
 * defaults are built from string resources and the app ID. On success the configuration is saved
 * to settings and business data and the step completes. On failure the progress indicator is
 * hidden, the input is cleared and an error dialog appears.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.viewModelScope

import com.sap.cloud.mobile.fiori.onboarding.ActivationScreen
import com.sap.cloud.mobile.fiori.onboarding.ext.ActivationScreenSettings
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.DialogHelper
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentDiscoveryServiceBinding
import com.sap.cloud.mobile.flowv2.ext.ButtonSingleClickListener
import com.sap.cloud.mobile.foundation.common.DiscoveryService
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.model.AppConfig

import kotlinx.coroutines.launch

import org.slf4j.LoggerFactory

/**
 * Application Discovery step fragment class. This step is for starting discovery service for getting its
 * application configuration from the discovery service.
 */
class DiscoveryFragment : FlowStepFragment() {
    /**
     * Casts the shared _binding, so it is only usable after onCreateView has assigned it.
     */
    private val binding get() = _binding as FragmentDiscoveryServiceBinding

    /**
     * Discovery Screen accessor
     */
    internal val discoveryScreen: ActivationScreen
        get() = binding.discoveryScreen

    /**
     * The layout is inflated with a cloned inflater and is not attached to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDiscoveryServiceBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first registered settings object of discovery type wins. The fallback uses
        // appConfig!!, which throws if appConfig is null.
        val screenSettings = FlowContextRegistry.getFlowContext().screenSettings.filterIsInstance<ActivationScreenSettings>()
                .find {
                    it.screenType == ActivationScreenSettings.ActivationScreenType.ACTIVATION_METHOD_DISCOVERY
                } ?: ActivationScreenSettings.Builder().setScreenType(ActivationScreenSettings.ActivationScreenType.ACTIVATION_METHOD_DISCOVERY)
                .setInstruction(resources.getString(R.string.activation_instruction))
                .setTitle(appConfig!!.appID)
                .setDiscoveryButtonText(resources.getString(R.string.activation_ds_button_text)).build()

        //update discovery screen with the screen-setting
        discoveryScreen.initialize(screenSettings)

        // Any stored activation method is removed and the button is disabled before the request
        // starts, so a second tap cannot start another request.
        discoveryScreen.setDiscoveryButtonOnClickListener(ButtonSingleClickListener(block = {
            //reset any existing activation method as it is no longer applicable.
            flowViewModel.businessData.removeBusinessData("key.activation.method")
            discoveryScreen.showProgress(true)
            discoveryScreen.discoveryButton.isEnabled = false
            flowViewModel.viewModelScope.launch {
                // The request runs in the view model's coroutine scope, not in a scope tied to the
                // fragment's view.
                val discoveryService = DiscoveryService(requireContext())
                // Make call to Discovery Service to get AppConfig
                val result = discoveryService.retrieveAppConfig(discoveryScreen.emailDomainValue, appConfig!!.appID)
                // On SUCCESS the data is cast to AppConfig, and the cast throws if it is any other
                // type.
                if (result is ServiceResult.SUCCESS) {
                    val configuration = result.data as AppConfig
                    // Save the retrieved application configuration to the settings and the business data
                    SettingsProvider.set(SettingsParameters(requireActivity(), configuration))
                    // The configuration is stored under this key before stepDone, so it is already
                    // there when the step completes.
                    flowViewModel.businessData.saveBusinessData("key.application.config", configuration)
                    stepDone(R.id.stepDiscovery)
                } else {
                    // Only FAILURE is handled here; any other result type takes no action.
                    if (result is ServiceResult.FAILURE) {
                        logger.warn("Unable to get application information from discovery service.")
                        // Error Encountered: close progress ring, clear the input and display error
                        discoveryScreen.showProgress(false)
                        discoveryScreen.emailDomainValue = ""
                        // The dialog text is the failure string resource, then ": ", then
                        // result.message.
                        DialogHelper(requireActivity()).showOKOnlyDialog(requireActivity().supportFragmentManager, resources.getString(R.string.activation_ds_fail_get_app) + ": " + result.message, resources.getString(R.string.dialog_error_title))
                    }
                }
            }
        }))
    }

    companion object {
        /**
         * One logger is shared by every instance of this fragment.
         */
        private val logger = LoggerFactory.getLogger(DiscoveryFragment::class.java)
    }
}
