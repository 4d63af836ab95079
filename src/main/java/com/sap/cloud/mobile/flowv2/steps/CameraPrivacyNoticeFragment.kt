package com.sap.cloud.mobile.flowv2.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentRequestCameraBinding
import com.sap.cloud.mobile.flowv2.model.PrivacyNoticeScreenSettings

/** Class offers convenience access to Camera permission before scanning for QR code.
 * This fragment uses a [com.sap.cloud.mobile.flowv2.model.PrivacyNoticeScreen] to render the privacy notice.
 */
class CameraPrivacyNoticeFragment : FlowStepFragment() {
    /** The view binding for this screen. */
    private val binding: FragmentRequestCameraBinding
        get() = _binding as FragmentRequestCameraBinding

    /** Privacy Notice screen. */
    private val cameraPrivacyScreen
        get() = binding.privacyScreen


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
        // Inflating through the cloned inflater applies the Fiori theme. With attachToRoot false,
        // the fragment framework adds the view to the container itself.
        _binding =
            FragmentRequestCameraBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    /** Assigns the privacy screen settings specified by the flow and registers button click.
     * The button click completes this step.
     * @param view View
     * @param savedInstanceState Bundle?
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A flow-supplied PrivacyNoticeScreenSettings is used only if its type is CAMERA_NOTICE,
        // and the first match wins. Otherwise a default CAMERA_NOTICE settings object is built, so
        // the screen always gets camera-notice settings.
        val screenSettings =
            FlowContextRegistry.getFlowContext().screenSettings.firstOrNull { (it is PrivacyNoticeScreenSettings) && (it.screenType == PrivacyNoticeScreenSettings.PrivacyNoticeScreenType.CAMERA_NOTICE) } as? PrivacyNoticeScreenSettings
                ?: run {
                    // create a default screen settings for accessing camera permission
                    PrivacyNoticeScreenSettings.Builder()
                        .setScreenType(PrivacyNoticeScreenSettings.PrivacyNoticeScreenType.CAMERA_NOTICE)
                        .build()
                }
        cameraPrivacyScreen.initialize(screenSettings)

        cameraPrivacyScreen.setButtonClickListener {
            // The button completes stepCameraPrivacy, passing true as the second argument to
            // stepDone. No other path out of this screen is registered here.
            stepDone(R.id.stepCameraPrivacy, true)
        }
    }

    /**
     * onScreenDestroy runs before super.onDestroyView, so the binding is still available when the
     * screen is released.
     */
    override fun onDestroyView() {
        binding.privacyScreen.onScreenDestroy()
        super.onDestroyView()
    }
}
