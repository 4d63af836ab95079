/*
 * Confirms a passcode entered on an earlier step by comparing what the user types here with the
 * "TEMP_WORKING_CODE" fragment argument. On a match it enables the passcode in the user store
 * manager and opens the store with it, records a timestamp and the code in business data, saves
 * the policy and, if there is a current user, an encrypted passcode history, then ends the step
 * with the code as its result. onViewCreated sets up the screen and wires the done button, the
 * keyboard Done action, a length check that enables the button, and cancel. The done work runs as
 * a coroutine in flowViewModel's viewModelScope, and onDestroyView releases the listener and the
 * screen.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import com.sap.cloud.mobile.fiori.formcell.FormCell
import com.sap.cloud.mobile.fiori.onboarding.ext.ConfirmPasscodeScreenSettings
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentVerifyPasscodeBinding
import com.sap.cloud.mobile.flowv2.ext.ButtonSingleClickListener
import com.sap.cloud.mobile.flowv2.ext.FlowState
import com.sap.cloud.mobile.flowv2.ext.FlowStateListener
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class VerifyPasscodeFragment : FlowStepFragment(true) {
    /**
     * Kept in a field so onDestroyView can drop the reference when the view goes away.
     */
    private var valueChangeListener: FormCell.CellValueChangeListener<CharSequence>? =
        null
    /**
     * Casts the base class's _binding, so it is only usable between onCreateView and
     * onDestroyView.
     */
    private val binding: FragmentVerifyPasscodeBinding
        get() = _binding as FragmentVerifyPasscodeBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentVerifyPasscodeBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var passcodeSettings = FlowContextRegistry.getFlowContext().screenSettings
            .firstOrNull { screenSettings -> screenSettings is ConfirmPasscodeScreenSettings }
                as ConfirmPasscodeScreenSettings?

        if(passcodeSettings == null)
            // With no ConfirmPasscodeScreenSettings in the flow context, the screen is set up with
            // builder defaults.
            passcodeSettings = ConfirmPasscodeScreenSettings.Builder().build()
        binding.confirmPassCodeScreen.let {
            it.initialize(passcodeSettings)
            it.showProgressBar(false)
            it.setDoneButtonClickListener(ButtonSingleClickListener { _ ->
                flowViewModel.viewModelScope.launch {
                    it.showProgressBar(true)
                    val confirmedCode = it.passcodeText!!

                    // With no arguments or no "TEMP_WORKING_CODE" entry the right side is null, so
                    // every entry counts as a mismatch.
                    if (confirmedCode != arguments?.getString("TEMP_WORKING_CODE")) {
                        //do not match passcode
                        logger.warn("Passcode not match.")
                        // On mismatch the field is cleared and a retry message shown; the early
                        // return means nothing is enabled, stored or reported.
                        it.confirmPassCodeInputField.setValue("")
                        it.showErrorMessage(getString(com.sap.cloud.mobile.onboarding.R.string.retry_passcode_message))
                        it.showProgressBar(false)
                        return@launch
                    }
                    val currentPasscodePolicy = passcodePolicy!!
                    // Only the key chars are localized to Latin digits; confirmedCode keeps the
                    // typed digits and is what goes into the history, the results and business
                    // data.
                    val passcodeChars = if (currentPasscodePolicy.digitOnly && currentPasscodePolicy.localizingDigitsToLatin) {
                        // Convert to Latin digits
                        val confirmedChars = confirmedCode.toCharArray()
                        currentPasscodePolicy.localizeDigitsToLatin(confirmedChars)
                    } else {
                        confirmedCode.toCharArray()
                    }

                    // Enable passcode in keystore
                    FlowContextRegistry.getUserStoreManager().enablePasscode(passcodeChars, oldPasscode?.toCharArray() ?: passcodeChars)

                    //Open user store
                    FlowContextRegistry.getUserStoreManager().openStore(passcodeChars)

                    // Written only after enablePasscode and openStore have returned.
                    flowViewModel.businessData.saveBusinessData("key.pass.code.timestamp", System.currentTimeMillis())
                    FlowContextRegistry.getFlowContext().currentUser?.let { user ->
                        val encryptedPasscodeHistory = FlowContextRegistry.getFlowContext().flowActionHandler.encryptPasscodeHistory(confirmedCode)
                        FlowContextRegistry.getDeviceUserManager().saveUserPasscodeHistory(user.id, encryptedPasscodeHistory)
                    }

                    // Each pair is passed to stepDone as a key and value under KEY_VERIFIED_CODE.
                    val results = mutableListOf<Pair<String, String>>()
                    // Pass the verified passcode on in the step results
                    results.add(Pair(KEY_VERIFIED_CODE, confirmedCode))

                    it.confirmPassCodeInputField.setValue("")
                    it.clearErrorMessage()

                    updatePassCodePolicy(currentPasscodePolicy)
                    // The second element is null when no earlier code is stored under
                    // "key.temp.pass.code".
                    FlowStateListener.onFlowStateChanged(FlowState.PasscodeUpdated(Pair(passcodeChars, oldPasscode?.toCharArray())))

                    // Stored after oldPasscode was read above, so on a later run this code becomes
                    // the old passcode given to enablePasscode.
                    flowViewModel.businessData.saveBusinessData("key.temp.pass.code", confirmedCode)
                    stepDone(R.id.stepConfirmPassCode, *results.toTypedArray())
                }
            })

            // Handle Done button on keyboard for passcode
            val valueView = it.confirmPassCodeInputField.valueView
            valueView
                .setOnEditorActionListener { v, actionId, _ ->
                    if ((actionId == EditorInfo.IME_ACTION_DONE) && (v == valueView)) {
                        // The keyboard's Done runs the same done-button handler; returning false
                        // leaves the editor's own handling in place.
                        it.doneButton.callOnClick()
                    }
                    false
                }

            // Use pin code length to enable done button
            valueChangeListener = object : FormCell.CellValueChangeListener<CharSequence>() {
                override fun cellChangeHandler(value: CharSequence?) {
                    // Enabled only for non-empty text at least minLength long: with minLength 6,
                    // "12345" leaves the button off and "123456" turns it on.
                    it.doneButton.isEnabled =
                        it.passcodeText != null && (it.passcodeText?.length ?: 0) > 0
                                && (it.passcodeText?.length ?: 8) >= passcodePolicy!!.minLength
                }
            }
            it.confirmPassCodeInputField.setCellValueChangeListener(valueChangeListener)

            it.setCancelButtonClickListener {
                findNavController().popBackStack()
            }

            // Digits-only policies get a numeric password keyboard; otherwise the field keeps its
            // input type.
            if (passcodePolicy!!.digitOnly) it.confirmPassCodeInputField.setInputType(
                InputType.TYPE_CLASS_NUMBER
                        or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            )
        }
    }

    override fun onDestroyView() {
        valueChangeListener = null
        binding.confirmPassCodeScreen.onScreenDestroy()
        super.onDestroyView()
    }

    /**
     * Reads the code stored by a previous run of this step; null if none, in which case the new
     * passcode is also passed as the old one.
     */
    private val oldPasscode: String?
        private get() = flowViewModel.businessData.getBusinessData("key.temp.pass.code")?.run {
            this as String?
        }

    private suspend fun updatePassCodePolicy(currentPasscodePolicy: PasscodePolicy) {
        // Throws if the flow context has no current user; saves a copy of the policy made with
        // copy(true).
        FlowContextRegistry.getAppStoreManager().saveUserPasscodePolicy(FlowContextRegistry.getFlowContext().currentUser!!, currentPasscodePolicy.copy(true))
    }

    companion object {
        const val KEY_VERIFIED_CODE = "VERIFIED_WORKING_CODE"

        @androidx.annotation.NonNull
        private val logger: Logger = LoggerFactory.getLogger(VerifyPasscodeFragment::class.java)
    }
}
