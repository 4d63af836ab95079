/*
 * Unlocks the encrypted user store with a biometric: it raises the system biometric prompt around
 * a cipher from the user store manager and, once the user authenticates, opens the store with that
 * cipher. onViewCreated sets up the confirmation screen, fetches the cipher and starts the prompt.
 * The authentication callback either opens the store, saves flags into the flow's business data
 * and finishes the step, or falls back to unlockWithPasscode. That fallback records whether an
 * error occurred, then finishes the step with a second argument of true, either at once or from a
 * dialog's action.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import com.sap.cloud.mobile.fiori.onboarding.ConfirmBiometricScreen
import com.sap.cloud.mobile.fiori.onboarding.ext.ConfirmBiometricScreenSettings
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentUnlockWithBiometricBinding
import com.sap.cloud.mobile.flowv2.ext.InfoMessageOption
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.foundation.common.EncryptionError
import com.sap.cloud.mobile.foundation.common.EncryptionState
import javax.crypto.Cipher
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Unlock With Biometric Fragment
 */
class UnlockWithBiometricFragment : FlowStepFragment() {

    companion object {
        private val logger = LoggerFactory.getLogger(UnlockWithBiometricFragment::class.java)
    }

    /**
     * The cast is only valid once onCreateView has assigned _binding.
     */
    private val binding get() = _binding as FragmentUnlockWithBiometricBinding

    /**
     * Resolved from the binding on first use and cached afterwards, so first access must come
     * after onCreateView.
     */
    private val biometricScreen: ConfirmBiometricScreen by lazy {
        binding.biometricScreen
    }

    /**
     * Biometric Authentication Callback to manage library callback and move to next step or fails accordingly
     */
    private val biometricAuthCallback: BiometricPrompt.AuthenticationCallback =
        object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                // Shows progress and disables both buttons while the store opens in a coroutine,
                // so the user cannot trigger another action meanwhile.
                biometricScreen.showProgressBar(true)
                biometricScreen.passcodeButton.isEnabled = false
                biometricScreen.confirmButton.isEnabled = false
                flowViewModel.viewModelScope.launch {
                    flowViewModel.viewModelScope.launch {
                        // Without a crypto object or cipher in the result, the coroutine returns
                        // without finishing the step or falling back.
                        val cipher = result.cryptoObject?.cipher ?: return@launch
                        // Only a store in the PASSCODE_BIOMETRIC state is opened with the
                        // biometric cipher; any other state returns here.
                        if (FlowContextRegistry.userStoreManager.getStoreState() != EncryptionState.PASSCODE_BIOMETRIC) return@launch
                        try {
                            // Any exception from opening the store or from the saves below lands
                            // in the catch, which shows the error dialog.
                            FlowContextRegistry.userStoreManager.openStore(cipher)
                            flowViewModel.businessData.saveBusinessData(
                                key = "UNLOCK_WITH_FINGERPRINT",
                                value = true
                            )

                            // Copies the store's force-change flag into business data, using false
                            // when it is absent; a non-Boolean stored value fails the cast and is
                            // handled by the catch.
                            flowViewModel.businessData.saveBusinessData(
                                key = "key.force.change.passcode.with.new.policy",
                                value = (FlowContextRegistry.userStoreManager.getData("key.force.change.passcode.with.new.policy")
                                    ?: false) as Boolean
                            )
                            stepDone(R.id.stepUnlockWithBiometric)
                        } catch (e: Exception) {
                            unlockWithPasscode()
                        }
                    }
                }
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                logger.error("Failed to unlock with biometric: $errorCode:$errString")
                // Decides between three outcomes. Negative button or user cancel finishes the step
                // with no alert. Lockout posts a plain info message and shows no dialog. Any other
                // error shows the error dialog.
                var needAlert = true
                if (errorCode in listOf(
                        BiometricPrompt.ERROR_NEGATIVE_BUTTON,
                        BiometricPrompt.ERROR_USER_CANCELED
                    )
                ) {
                    needAlert = false
                } else if (errorCode in listOf(
                        BiometricPrompt.ERROR_LOCKOUT,
                        BiometricPrompt.ERROR_LOCKOUT_PERMANENT
                    )
                ) {
                    // ERROR_LOCKOUT_PERMANENT selects the permanent-failure text; ERROR_LOCKOUT
                    // selects the temporary one.
                    val message = if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                        getString(R.string.biometric_lockout_permanent_failure)
                    } else {
                        getString(R.string.biometric_lockout_temporarily_failure)
                    }
                    val info = FlowInterruptEvent.Info(message)
                    FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, info)
                    needAlert = false
                }
                unlockWithPasscode(needAlert)
            }
        }

    /**
     * Inflate the layout for this fragment
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentUnlockWithBiometricBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    /**
     * Unlock the datastore with passcode
     */
    private fun unlockWithPasscode(withError: Boolean = true) {
        // The flag is saved before either branch runs, so it is already in business data when the
        // step finishes.
        flowViewModel.businessData.saveBusinessData(key = "key.biometric.unlock.error", value = withError)
        if (!withError) {
            // With no error, the step finishes at once, without a dialog.
            stepDone(R.id.stepUnlockWithBiometric, true)
        } else {
            val info = FlowInterruptEvent.Info(
                message = getString(R.string.biometric_unlock_failure_cipher_incorrect),
                infoMessageOption = InfoMessageOption.DIALOG,
                title = getString(R.string.biometric_unlock_failure_title),
                action = {
                    stepDone(R.id.stepUnlockWithBiometric, true)
                }
            )
            // In this branch the step only finishes when the dialog's action runs.
            FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, info)
        }
    }

    /**
     * Control the Finish button status and display, go to the passcode screen if we not enrolled the fingerprint
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses the first ConfirmBiometricScreenSettings in the flow context, or default settings
        // if there is none.
        val screenSettings =
            FlowContextRegistry.flowContext.screenSettings.filterIsInstance<ConfirmBiometricScreenSettings>()
                .firstOrNull() ?: ConfirmBiometricScreenSettings.Builder().build()
        biometricScreen.initialize(screenSettings)
        // hide the 2 buttons, only raise the system prompt
        biometricScreen.confirmButton.visibility = View.INVISIBLE
        biometricScreen.passcodeButton.visibility = View.INVISIBLE

        var cipher: Cipher? = null
        try {
            // Only EncryptionError is caught and sent to the error fallback; other exceptions
            // propagate out of onViewCreated.
            cipher = FlowContextRegistry.userStoreManager.getCipher()
        } catch (e: EncryptionError) {
            logger.error("Failed to retrieve the enrolled biometric: ${e.cause?.message}")
            unlockWithPasscode()
        }
        // The prompt is raised only when a cipher was obtained.
        if (cipher != null) {
            // Callbacks run on the main executor, and wrapping the cipher in a CryptoObject makes
            // it the cipher returned in the success result.
            BiometricPrompt(this, ContextCompat.getMainExecutor(requireContext()), biometricAuthCallback)
                .authenticate(buildPromptInfo(), BiometricPrompt.CryptoObject(cipher))
        }
    }

    /**
     * Build the prompt for biometric authentication request
     */
    private fun buildPromptInfo(): BiometricPrompt.PromptInfo {
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
        promptInfo.setTitle(getString(R.string.biometric_prompt_title))
        // Pressing this button reports ERROR_NEGATIVE_BUTTON, which the callback treats as a
        // silent fallback with no alert.
        promptInfo.setNegativeButtonText(getString(R.string.passcode_default_confirm_button_cancel_text))
        return promptInfo.build()
    }
}
