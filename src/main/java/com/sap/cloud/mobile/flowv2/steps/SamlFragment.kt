/*
 * Runs SAML login as a flow step. It builds the auth URL from the stored app config and runs a
 * SamlWebViewProcessor off the main thread in the view model's scope. On success it completes the
 * step; on failure it exits back and posts a toast interrupt event. The flow action handler
 * supplies the certificate provider and an optional web view back-press callback.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.viewModelScope
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentSamlBinding
import com.sap.cloud.mobile.flowv2.ext.InfoMessageOption
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.foundation.authentication.SamlConfiguration
import com.sap.cloud.mobile.foundation.authentication.SamlWebViewProcessor
import com.sap.cloud.mobile.foundation.model.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Flow step to process SAML WebView.
 */
class SamlFragment : FlowStepFragment() {
    private val binding get() = _binding as FragmentSamlBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSamlBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The step cannot run without app config in business data; a missing entry throws here,
        // before authentication starts.
        val appConfig = flowViewModel.businessData.getBusinessData<AppConfig>(
            "key.application.config"
        ) ?: throw IllegalStateException("App config is not ready yet.")

        val flowHandler = FlowContextRegistry.getFlowContext().flowActionHandler

        // The path is appended with no separator, so serviceUrl is expected to end with a slash;
        // for example, base "x/" yields "x/SAMLAuthLauncher".
        val samlConfig = SamlConfiguration.Builder()
            .authUrl(appConfig.serviceUrl + "SAMLAuthLauncher")
            .build()
        // The coroutine runs in the view model's scope, so it outlives this fragment's view; the
        // catch block only uses the activity if the fragment is still attached by then.
        val failedMessage = getString(R.string.saml_authentication_failed)
        flowViewModel.viewModelScope.launch {
            try {
                // Run the WebView based authentication off the main thread.
                withContext(Dispatchers.IO) {
                    // Read once into a local so that the null check and the call below use the
                    // same callback.
                    val onWebViewBackPressed = flowHandler.onWebViewBackPressed
                    if (onWebViewBackPressed != null) {
                        // When a back-press callback exists, the processor is given a lambda that
                        // forwards to it.
                        SamlWebViewProcessor(
                            samlConfig, flowHandler.certificateProvider
                        ) {
                            onWebViewBackPressed()
                        }.authenticate()
                    } else {
                        // Use the overload that does not require onBackPressed callback
                        SamlWebViewProcessor(
                            samlConfig, flowHandler.certificateProvider
                        ).authenticate()
                    }
                }
                // Reached only if authenticate returned without throwing; after withContext the
                // code is back on the scope's own dispatcher.
                stepDone(R.id.stepSaml, true)
            } catch (e: Exception) {
                // Gracefully exit the SAML login flow.
                activity?.onBackPressedDispatcher?.onBackPressed()
                // The message text was resolved before launching, so reporting the failure needs
                // no fragment context.
                FlowInterruptEvent.notifyInterruptEvent(
                    this@SamlFragment.flowViewModel.businessData,
                    FlowInterruptEvent.Info(
                        failedMessage,
                        InfoMessageOption.TOAST
                    )
                )
            }
        }
    }
}
