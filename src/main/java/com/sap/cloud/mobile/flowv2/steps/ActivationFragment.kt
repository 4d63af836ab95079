package com.sap.cloud.mobile.flowv2.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sap.cloud.mobile.fiori.onboarding.ext.ActivationScreenSettings
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentActivationBinding

/**
 * Step screen for choosing an activation method. Either button stores the choice under
 * "key.activation.method" in the business data and completes stepActivation.
 */
class ActivationFragment : FlowStepFragment() {
    /** The view binding for this screen. */
    private val binding: FragmentActivationBinding
        get() = _binding as FragmentActivationBinding

    private val activationScreen
        get() = binding.activationScreen

    /**
     * Creates the view and clones the inflater so it has the Fiori theme applied.
     * @param inflater LayoutInflater with MaterialComponent theme applied in res/values/styles.xml
     * @param container: ViewGroup?
     * @param savedInstanceState Bundle?
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding =
            FragmentActivationBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only settings that are ActivationScreenSettings with type CHOOSE_ACTIVATION_METHOD
        // match, and the first match wins. If the flow registers none, a default with only the
        // choose-an-option instruction is built.
        val screenSettings =
            FlowContextRegistry.getFlowContext().screenSettings.firstOrNull { (it is ActivationScreenSettings) &&
                    // look for the first ActivationScreenSettings with screen type = CHOOSE_ACTIVATION_METHOD
                    (it.screenType == ActivationScreenSettings.ActivationScreenType.CHOOSE_ACTIVATION_METHOD)
            } as? ActivationScreenSettings ?: run {
            ActivationScreenSettings.Builder()// create a default ActivationScreenSettings for choosing activation method
                .setInstruction(requireActivity().resources.getString(com.sap.cloud.mobile.onboarding.R.string.activationscreen_instruction_choose_an_option))
                .build()
        }
        activationScreen.initialize(screenSettings)
        activationScreen.setChooseDiscoveryButtonOnClickListener {
            // "DS" is the value stored for the discovery choice. It is saved before stepDone so it
            // is in place when the step completes.
            flowViewModel.businessData.saveBusinessData("key.activation.method", "DS")
            stepDone(R.id.stepActivation)
        }
        activationScreen.setChooseQRCodeButtonOnClickListener {
            // "QR" marks the QR code choice. It overwrites any earlier value under the same key.
            flowViewModel.businessData.saveBusinessData("key.activation.method", "QR")
            stepDone(R.id.stepActivation)
        }
    }

    /**
     * The screen is released first, while _binding is still readable, because the binding getter
     * casts _binding and needs it present.
     */
    override fun onDestroyView() {
        binding.activationScreen.onScreenDestroy()
        super.onDestroyView()
    }
}
