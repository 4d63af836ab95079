/*
 * Shows the usage-data consent screen in an onboarding flow and records the user's answer.
 * onCreateView inflates the layout, and onViewCreated sets up the screen from a matching screen
 * setting or a built-in default. It also wires the allow and deny buttons. Each button launches a
 * coroutine in the flow view model's scope that updates the usage service, if one is registered,
 * and saves the choice under "key.consent.usage". The coroutine then publishes a ConsentStatus
 * flow state and ends the step with stepDone.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sap.cloud.mobile.fiori.onboarding.ConsentScreen
import com.sap.cloud.mobile.fiori.onboarding.ext.ConsentScreenSettings
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentUsageConsentBinding
import com.sap.cloud.mobile.flowv2.ext.ButtonSingleClickListener
import com.sap.cloud.mobile.flowv2.ext.ConsentType
import com.sap.cloud.mobile.flowv2.ext.FlowState
import com.sap.cloud.mobile.flowv2.ext.FlowStateListener
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.usage.UsageService
import com.sap.cloud.mobile.foundation.user.UserStoreManager

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

import java.util.UUID

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class UsageConsentFragment : FlowStepFragment() {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(UsageConsentFragment::class.java)
    }

    /**
     * Casts the base class's _binding, so reading it before onCreateView assigns it fails the
     * cast.
     */
    private val binding get() = _binding as FragmentUsageConsentBinding
    private val usageConsentScreen: ConsentScreen get() = binding.usageConsentScreen

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentUsageConsentBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    /**
     * The progress bar shown here is hidden again by startUsageService just before stepDone.
     */
    private fun allowButtonClickHandler() {
        binding.usageConsentProgressBar.visibility = View.VISIBLE
        startUsageService()
    }

    private fun startUsageService() {
        // The work runs in the view model's scope, not the fragment's, so it belongs to the view
        // model.
        flowViewModel.viewModelScope.launch {
            val usageService = SDKInitializer.getService(UsageService::class)
            usageService?.let {

                it.userConsented = true
                // Restart the broker so it picks up the consent and store name
                if (usageService.isUsageServiceStarted()) {
                    usageService.stopUsageBroker()
                }
                // The stored value is turned into a string and parsed as a UUID; a value that is
                // not UUID text makes fromString throw, and the consent is then not saved.
                val storeName: Any? = flowViewModel.businessData.getBusinessData("key.usage.store.name")
                if (storeName != null) {
                    val storeNameUUID = UUID.fromString(storeName.toString())
                    usageService.setStoreName(storeNameUUID)
                }
                // The broker is started whether or not a store name was found.
                usageService.startUsageBroker()
            }

            // Consent is saved and published even when no usage service was returned.
            val userStoreManager: UserStoreManager = FlowContextRegistry.userStoreManager
            userStoreManager.saveData("key.consent.usage", true)
            // The state carries a single pair, (USAGE, true).
            val consentFlowState: FlowState.ConsentStatus =
                FlowState.ConsentStatus(listOf<Pair<ConsentType, Boolean>>(Pair<ConsentType, Boolean>(ConsentType.USAGE, true)))
            FlowStateListener.onFlowStateChanged(consentFlowState)
            binding.usageConsentProgressBar.visibility = View.INVISIBLE
            stepDone(R.id.stepUsageConsent)

        }
    }

    /**
     * Unlike the allow path, this shows no progress bar and does not restart the broker.
     */
    private fun denyButtonClicked() {

        flowViewModel.viewModelScope.launch {
            val usageService = SDKInitializer.getService(UsageService::class)
            usageService?.let {
                it.userConsented = false
                val storeName: Any? = flowViewModel.businessData.getBusinessData("key.usage.store.name")
                if (storeName != null) {
                    val storeNameUUID = UUID.fromString(storeName.toString())
                    usageService.setStoreName(storeNameUUID)
                    // The stop call sits inside the store-name branch, so without a stored name
                    // the broker is left as it is.
                    usageService.stopUsageBroker(true)
                }
            }

            val userStoreManager: UserStoreManager = FlowContextRegistry.userStoreManager
            userStoreManager.saveData("key.consent.usage", false)
            val consentFlowState: FlowState.ConsentStatus =
                FlowState.ConsentStatus(listOf<Pair<ConsentType, Boolean>>(Pair<ConsentType, Boolean>(ConsentType.USAGE, false)))
            FlowStateListener.onFlowStateChanged(consentFlowState)
            stepDone(R.id.stepUsageConsent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Takes the first ConsentScreenSettings whose category is "USAGE_DATA_COLLECTION". If
        // there is none, it builds a FORCE_READ_ALL screen with one content page made from the
        // title and explanation string resources.
        val usageConsentScreenSettings =
            FlowContextRegistry.getFlowContext().screenSettings.firstOrNull {
                it is ConsentScreenSettings && it.screenCategory == "USAGE_DATA_COLLECTION"
            } as ConsentScreenSettings?
                ?: ConsentScreenSettings.Builder()
                    .setScreenType(ConsentScreenSettings.ScreenType.FORCE_READ_ALL)
                .addContentPage(ConsentScreenSettings.ContentPage(resources.getString(R.string.get_usage_permission_title),
                        resources.getString(R.string.get_usage_permission_explanation), null, null))
                    .build()

        usageConsentScreen.run {
            initialize(usageConsentScreenSettings)
            setAllowButtonOnClickListener(ButtonSingleClickListener { allowButtonClickHandler() })
            setDenyButtonOnClickListener(ButtonSingleClickListener { denyButtonClicked() })
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears a progress bar that was left visible, for example when the fragment returns to
        // the foreground after an allow click.
        binding.usageConsentProgressBar.visibility = View.INVISIBLE
    }

}
