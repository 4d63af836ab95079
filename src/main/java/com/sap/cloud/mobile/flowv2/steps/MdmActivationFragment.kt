/*
 * Reads the managed configuration pushed to the app through the Android restrictions service,
 * activates the app configuration from it through the flow action handler, and finishes the MDM
 * step. All of the work runs once from onViewCreated, after onCreateView has set up the binding.
 * An empty restrictions bundle, or any exception raised while activating, posts an error interrupt
 * event to the flow's business data instead of finishing. On success, the certificate provider
 * name, the settings provider and the stored config are all set before stepDone is called.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.content.Context
import android.content.RestrictionsManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sap.cloud.mobile.fiori.onboarding.SimpleProgressScreen
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentMdmActivationBinding
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.AppConfigCustomizedProperty
import com.sap.cloud.mobile.foundation.model.AppConfigException

import org.slf4j.LoggerFactory

/**
 * The fragment responsible for activating the SDK with the configuration from MDM.
 */
class MdmActivationFragment : FlowStepFragment() {
    companion object {
        /**
         * Messages logged here include the exception text but not the stack trace.
         */
        private val logger = LoggerFactory.getLogger(MdmActivationFragment::class.java)

        // The key pointing to the certificate provider name in the managed config
        private const val KEY_CERT_PROVIDER = "certificate_provider"
    }

    /**
     * Valid only after onCreateView has assigned _binding; reading it earlier fails the cast.
     */
    private val binding get() = _binding as FragmentMdmActivationBinding

    /**
     * Resolved once, on first access, which happens in onViewCreated after the binding exists.
     */
    private val progressScreen: SimpleProgressScreen by lazy { binding.progressScreenMdm }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = FragmentMdmActivationBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressScreen.updateProgressDescription(getString(R.string.activation_mdm_loading_app_config))

        // Check App Config, report an error if no App Config is available
        val appRestrictionManager = requireContext().getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager
        // An empty Bundle here means no managed configuration keys were delivered to the app.
        val appRestrictions = appRestrictionManager.applicationRestrictions

        if (appRestrictions.isEmpty) {
            // The application didn't receive any restriction data from a Managed Configurations APP publisher.
            logger.error("No application config in MDM.")
            val errorState = FlowInterruptEvent.Error(getString(R.string.activation_mdm_error_no_app))
            // The step is not finished here; the error event is the only outcome of this branch.
            FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, errorState)
        } else {
            try {
                val flowActionHandler = FlowContextRegistry.getFlowContext().flowActionHandler
                // May throw AppConfigException subtypes, which the catch below turns into
                // localized messages.
                val appConfig: AppConfig = flowActionHandler.activateFromManagedConfig(appRestrictions)

                // Initialize custom certificate provider from the managed config
                initCertificateProvider(appConfig)

                // Set up settings provider
                val settingsParams = SettingsParameters(requireActivity(), appConfig)
                // Built from the activity and the freshly parsed config, so it is registered only
                // for a successful parse.
                SettingsProvider.set(settingsParams)

                // Stored under this literal key so that the parsed config can be read back from
                // business data.
                flowViewModel.businessData.saveBusinessData("key.application.config", appConfig)
                // Reached only when every call above succeeded; any exception skips it and falls
                // into the catch.
                stepDone(R.id.stepMdm, true)
            } catch (ex: Exception) {
                logger.error("Failed to parse the appConfig with the MDM configuration: ${ex.message}")
                // FormatNotSupported uses a fixed string, the two property errors embed
                // ex.message, and any other exception shows its raw message, or an empty string if
                // the message is null.
                val message = when (ex) {
                    is AppConfigException.FormatNotSupported -> getString(R.string.app_config_format_not_support)

                    is AppConfigException.PropertyMissing ->
                        getString(R.string.app_config_missing_property, ex.message)

                    is AppConfigException.InvalidPropertyValue ->
                        getString(R.string.app_config_invalid_property, ex.message)

                    else -> ex.message ?: ""
                }
                val errorState = FlowInterruptEvent.Error(message)
                FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, errorState)
            }
        }
    }

    // Initialize certificate provider using the certificate class name
    private fun initCertificateProvider(appConfig: AppConfig) {
        // Every matching string property assigns the handler's field, so with duplicate keys the
        // last one in list order wins, and with no match the field is left untouched.
        for (property in appConfig.customizedProperties) {
            if (property is AppConfigCustomizedProperty.StringProperty && property.key == KEY_CERT_PROVIDER) {
                logger.debug("Certificate class name: ${property.content}")
                val flowActionHandler = FlowContextRegistry.getFlowContext().flowActionHandler
                flowActionHandler.managedConfigCertificateProvider = property.content
            }
        }
    }
}
