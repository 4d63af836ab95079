/*
 * Runs the EULA step of the flow. It reads EULA settings from the flow context and loads the
 * agreement into the screen's web view, using a client that hides the progress bar when the page
 * finishes. Agree and reject both disable the two buttons first. Agreeing reports the step done.
 * Rejecting raises a warning interrupt: its positive action goes back, and its negative action
 * turns the buttons back on. Web links open outside only when Custom Tabs are supported.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.sap.cloud.mobile.fiori.onboarding.EulaScreen
import com.sap.cloud.mobile.fiori.onboarding.ext.ConfirmationScreenSettings
import com.sap.cloud.mobile.fiori.onboarding.ext.EulaScreenSettings
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentEulaBinding
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.foundation.ext.SDKCustomTabsLauncher

class EulaFragment : FlowStepFragment() {
    private val binding: FragmentEulaBinding
        get() = _binding as FragmentEulaBinding

    private val eulaScreen: EulaScreen
        get() = binding.eulaScreen

    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, pageUrl: String) {
            // Hide the progress Bar, unless the view has already been destroyed
            if (_binding != null) eulaScreen.showProgressBar(false)
        }

        // Intercept URL loading (only) if Custom Tabs are supported.
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Returning false lets the web view load the page itself. Returning true means the
            // link went to an external activity instead.
            var handled = false
            val url = request.url.toString()
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // Other schemes, or no Custom Tabs support, leave handled false, so the page stays
                // inside the web view.
                if (SDKCustomTabsLauncher.customTabsSupported(requireContext())) {
                    val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    view.context.startActivity(viewIntent)
                    handled = true
                }
            }
            return handled
        }
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentEulaBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The first EulaScreenSettings in the flow context wins. With none, default built settings
        // are used.
        val eulaScreenSettings = FlowContextRegistry.getFlowContext().screenSettings.filterIsInstance<EulaScreenSettings>().firstOrNull()
            ?: EulaScreenSettings.Builder().build()
        eulaScreen.initialize(eulaScreenSettings)

        eulaScreen.setWebViewClientAndLoad(webViewClient)

        eulaScreen.setAgreeClickListener {
            // Disabling both buttons before stepDone stops a second tap from reporting the step
            // again.
            eulaScreen.findViewById<View>(R.id.eula_confirm)?.isEnabled = false
            eulaScreen.findViewById<View>(R.id.eula_reject)?.isEnabled = false
            stepDone(R.id.stepEula, true)
        }

        // This is looked up once per view creation. It is null when no ConfirmationScreenSettings
        // has type "eula_disagree", and then string resources supply the message and captions.
        val confirmationScreenSettings = FlowContextRegistry.getFlowContext().screenSettings.filterIsInstance<ConfirmationScreenSettings>().firstOrNull { it.type == "eula_disagree" }
        eulaScreen.setRejectClickListener {
            eulaScreen.findViewById<View>(R.id.eula_confirm)?.isEnabled = false
            // The buttons stay disabled while the warning is open. Only the negative action turns
            // them back on.
            eulaScreen.findViewById<View>(R.id.eula_reject)?.isEnabled = false

            // When rejecting the EULA, show a warning to ask if the user must abort the Flow
            val warning = FlowInterruptEvent.Warning(
                message = confirmationScreenSettings?.message ?: getString(R.string.eula_disagree_message),
                title = confirmationScreenSettings?.title,
                positiveButtonText = confirmationScreenSettings?.positiveButtonCaption ?: getString(R.string.confirm_yes),
                negativeButtonText = confirmationScreenSettings?.negativeButtonCaption ?: getString(R.string.confirm_no),
                positiveAction = { requireActivity().onBackPressedDispatcher.onBackPressed() },
                negativeAction = {
                    eulaScreen.findViewById<View>(R.id.eula_confirm)?.isEnabled = true
                    eulaScreen.findViewById<View>(R.id.eula_reject)?.isEnabled = true
                },
            )
            // The warning is sent with the view model's business data. This listener returns
            // without waiting for the user's answer.
            FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, warning)
        }
    }
}
