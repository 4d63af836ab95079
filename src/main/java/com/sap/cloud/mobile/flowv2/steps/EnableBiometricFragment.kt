/*
 * Runs a flow step that uses the system biometric prompt either to turn on biometric unlock for
 * the user store or to open a store that already has it. The view shows the configured
 * enable-biometric screen with its own buttons hidden, so the user acts only through the prompt
 * started in onResume. onResume stops the timeout lock service and, when business data asks for
 * it, first disables existing biometric enrollment on an IO thread. Only after that coroutine
 * completes does it fetch the store cipher and show the prompt. The callback then opens or enables
 * the store with the authenticated cipher, and every outcome either ends the step or posts an
 * interrupt event through the flow view model's business data.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import com.sap.cloud.mobile.fiori.onboarding.EnableBiometricScreen
import com.sap.cloud.mobile.fiori.onboarding.ext.EnableBiometricScreenSettings
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentEnableBiometricBinding
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent.Companion.notifyInterruptEvent
import com.sap.cloud.mobile.flowv2.services.FlowTimeoutLockService
import com.sap.cloud.mobile.foundation.common.EncryptionError
import com.sap.cloud.mobile.foundation.common.EncryptionState
import com.sap.cloud.mobile.foundation.common.EncryptionUtil
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * Enable biometric step Fragment.
 */
class EnableBiometricFragment : FlowStepFragment() {

    companion object {
        private val logger = LoggerFactory.getLogger(EnableBiometricFragment::class.java)
    }

    /**
     * The cast of the base class's _binding throws if it is read before onCreateView has set it.
     */
    private val binding: FragmentEnableBiometricBinding
        get() = _binding as FragmentEnableBiometricBinding

    private val enableBiometricScreen: EnableBiometricScreen
        get() = binding.enableBiometricScreen

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEnableBiometricBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    // display biometric enrollment failure to the user
    private fun biometricEnableFailure() {
        val title = getString(R.string.biometric_enable_failure)
        val positiveText = getString(R.string.biometric_enable_failure_title)
        val negativeText = getString(R.string.biometric_enable_failure_pos_btn)
        val animation = getString(R.string.biometric_enable_failure_neg_btn)
        // One action opens the system security settings so the user can set up biometrics, and the
        // other finishes the step.
        val uiWarningMessage = FlowInterruptEvent.Warning(
            title,
            positiveText,
            negativeText,
            animation,
            {
                startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
            },
            {
                notifyStepDone()
            }
        )
        // The warning is posted through the shared view model's business data rather than shown by
        // this fragment.
        notifyInterruptEvent(flowViewModel.businessData, uiWarningMessage)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Takes the first EnableBiometricScreenSettings registered in the flow context, or falls
        // back to the Builder's defaults when none is registered.
        val screenSettings =
            FlowContextRegistry.flowContext.screenSettings.filterIsInstance<EnableBiometricScreenSettings>().firstOrNull()
                ?: EnableBiometricScreenSettings.Builder().build()

        enableBiometricScreen.apply {
            initialize(screenSettings)
            // hide skip and enable buttons
            skipButton.visibility = View.INVISIBLE
            enableButton.visibility = View.INVISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // getService can return null, so the service is stopped only when it is registered.
        val flowTimeoutLockService = SDKInitializer.getService(FlowTimeoutLockService::class)
        flowTimeoutLockService?.stopService()
        // based on business data update biometric enrollment
        flowViewModel.viewModelScope.launch {
            // A missing key makes the whole block a no-op.
            flowViewModel.businessData.getBusinessData("key.update.biometric.after.sign.in")?.let { keyUpdateBiometricAfterSignIn ->
                val isBiometricStore =
                    FlowContextRegistry.userStoreManager.getStoreState() == EncryptionState.PASSCODE_BIOMETRIC
                // Disabling happens only when the flag is true and the store is in
                // PASSCODE_BIOMETRIC. For example, a true flag on a PASSCODE-only store does
                // nothing.
                if (keyUpdateBiometricAfterSignIn as Boolean && isBiometricStore) {
                    // use workingCode passed over the extras
                    arguments?.getString("VERIFIED_WORKING_CODE")?.let {
                        // The encryption work runs on the IO dispatcher so the main thread is not
                        // blocked.
                        withContext(Dispatchers.IO) {
                            EncryptionUtil.disableBiometric(
                                FlowContextRegistry.userStoreManager.storeAlias,
                                it.toCharArray()
                            )
                        }
                    }
                }
            }
        }.invokeOnCompletion {
            // invokeOnCompletion fires once the coroutine finishes, whether normally, by failure
            // or by cancellation, so the cipher is requested only after any disabling is done.
            val cipher = try {
                FlowContextRegistry.userStoreManager.getCipher()
            } catch (encryptionError: EncryptionError) {
                logger.error("Failed to enable biometric: ${encryptionError.cause?.message}")
                biometricEnableFailure()
                null
            }
            cipher?.let {
                val thisFragment = this
                // Callbacks run on the main executor, and the prompt is tied to this fragment's
                // lifecycle.
                val biometricPrompt = BiometricPrompt(thisFragment, ContextCompat.getMainExecutor(requireContext()), biometricAuthenticationCallback)
                // Wrapping the cipher in a CryptoObject lets a successful authentication return
                // it, unlocked, in the result.
                biometricPrompt.authenticate(buildPromptInfo(), BiometricPrompt.CryptoObject(it))
            }
        }
    }

    /**
     * BiometricPrompt requires negative button text here. Pressing that button arrives as
     * ERROR_NEGATIVE_BUTTON in onAuthenticationError.
     */
    private fun buildPromptInfo(): BiometricPrompt.PromptInfo {
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.biometric_prompt_title))
            .setNegativeButtonText(getString(R.string.passcode_default_confirm_button_cancel_text))
        return promptInfo.build()
    }

    /**
     * Created with the fragment and shared by every prompt that onResume starts.
     */
    private val biometricAuthenticationCallback = object : BiometricPrompt.AuthenticationCallback() {

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            flowViewModel.viewModelScope.launch {
                // If the result carries no cipher, nothing happens and the step is not finished.
                result.cryptoObject?.cipher?.let { cipher ->
                    FlowContextRegistry.userStoreManager.apply {
                        if (getStoreState() == EncryptionState.PASSCODE_BIOMETRIC) {
                            openStore(cipher)
                        } else {
                            // A missing working code skips enabling, but the step is still marked
                            // done below.
                            arguments?.getString("VERIFIED_WORKING_CODE")?.let { workingCode ->
                                enableBiometric(
                                    workingCode.toCharArray(),
                                    cipher
                                )
                            }
                        }
                    }
                    // Reached after either branch, so an opened or newly enabled store both end
                    // the step.
                    notifyStepDone()
                }
            }
        }

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            // the user pressed the negative button or cancelled the prompt: finish the step
            if (listOf(
                    BiometricPrompt.ERROR_NEGATIVE_BUTTON,
                    BiometricPrompt.ERROR_USER_CANCELED
                ).contains(errorCode)
            ) {
                notifyStepDone()
            } else if (listOf(
                    BiometricPrompt.ERROR_LOCKOUT,
                    BiometricPrompt.ERROR_LOCKOUT_PERMANENT
                ).contains(errorCode)
            ) {
                // ERROR_LOCKOUT picks the temporary message, and ERROR_LOCKOUT_PERMANENT picks the
                // permanent one. In both cases the step ends without enabling biometrics.
                val title = if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                    getString(R.string.biometric_lockout_permanent_failure)
                } else {
                    getString(R.string.biometric_lockout_temporarily_failure)
                }
                val uiInfoMessage = FlowInterruptEvent.Info(title)
                notifyInterruptEvent(flowViewModel.businessData, uiInfoMessage)
                notifyStepDone()
            } else {
                // Any other error code shows the warning that offers the security settings.
                biometricEnableFailure()
            }
        }
    }

    internal fun notifyStepDone() {
        // This is the single exit used by success, cancel, lockout and the warning's action, and
        // it passes this step's id and true to stepDone.
        stepDone(R.id.stepEnableBiometric, true)
    }
}
