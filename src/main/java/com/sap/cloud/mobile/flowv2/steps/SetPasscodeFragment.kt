/*
 * Runs the set-passcode step of the flow. It builds the screen from any configured
 * SetPasscodeScreenSettings plus the active passcode policy, then re-validates the input on every
 * change. Each change clears the error and runs three checks in turn: the screen's policy check, a
 * history check against encrypted entries loaded in the background, and the action handler's
 * custom rule. Only when all three pass is Done enabled. Done rejects a passcode equal to the one
 * stored under "key.temp.pass.code"; otherwise it calls stepDone with the passcode under
 * KEY_WORKING_CODE, while Skip triggers back navigation.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.viewModelScope
import com.sap.cloud.mobile.fiori.formcell.FormCell
import com.sap.cloud.mobile.fiori.onboarding.SetPasscodeScreen
import com.sap.cloud.mobile.fiori.onboarding.ext.SetPasscodeScreenSettings
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentSetPassCodeBinding
import com.sap.cloud.mobile.flowv2.ext.ButtonSingleClickListener
import com.sap.cloud.mobile.flowv2.ext.EditTextExtension
import kotlinx.coroutines.launch

class SetPasscodeFragment : FlowStepFragment(true) {

    companion object {
        /**
         * Key under which the accepted passcode is handed to stepDone.
         */
        const val KEY_WORKING_CODE = "TEMP_WORKING_CODE"
    }

    private val binding
        get() = _binding as FragmentSetPassCodeBinding

    private var valueChangeListener: FormCell.CellValueChangeListener<CharSequence>? = null
    /**
     * Filled by a coroutine. Until that finishes, or when there is no current user, the list is
     * empty and checkHistory returns true for every input.
     */
    internal val passcodeHistory = mutableListOf<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSetPassCodeBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if no passcode policy is set by the time the view is created.
        val policy = passcodePolicy!!
        // Load the current user's passcode history for the history check
        flowViewModel.viewModelScope.launch {
            FlowContextRegistry.flowContext.currentUser?.let { user ->
                passcodeHistory.addAll(FlowContextRegistry.deviceUserManager.getUserPasscodeHistory(user.id, policy.historyCount))
            }
        }
        // Uses the first SetPasscodeScreenSettings in the flow's list, or default settings when
        // there is none.
        val settings = FlowContextRegistry.flowContext.screenSettings.find {
            it is SetPasscodeScreenSettings
        } as? SetPasscodeScreenSettings ?: SetPasscodeScreenSettings.Builder().build()
        // Only the text, hint and illustration come from the configured settings. The skip button
        // is always shown, and every rule field is taken from the policy.
        val settingsBuilder =
            SetPasscodeScreenSettings.Builder()
                .setDoneButtonText(settings.doneButtonText)
                .setInstruction(settings.instruction)
                .setTitle(settings.title)
                .setIllustration(settings.imageResId)
                .setPasscodeHint(settings.passcodeHint)
                .setShowSkipButton(true)
                .setSkipButtonText(settings.skipButtonText)
                .setIsLowerRequired(policy.lowerRequired)
                .setIsUpperRequired(policy.upperRequired)
                .setIsDigitRequired(policy.digitRequired)
                .setIsDigitOnly(policy.digitOnly)
                .setIsSpecialCharRequired(policy.specialCharRequired)
                .setMinLength(policy.minLength)
                .setUniqueCharNum(policy.uniqueCharNumber)
                .setHistoryCount(policy.historyCount)

        val passcodeScreenSettings = settingsBuilder.build()
        val passCodeScreen = binding.passCodeScreen
        passCodeScreen.initialize(passcodeScreenSettings)
        valueChangeListener = object : FormCell.CellValueChangeListener<CharSequence>() {
            override fun cellChangeHandler(value: CharSequence?) {
                // Clears any earlier error before the checks run again, so a stale message never
                // outlives an edit.
                this@SetPasscodeFragment.setErrorMessage()
                validatePasscode(passCodeScreen, passCodeScreen.passcodeText ?: "")
            }
        }
        passCodeScreen.passCodeInputField.setCellValueChangeListener(valueChangeListener)
        with(EditTextExtension) {
            passCodeScreen.passCodeInputField.valueView.setSoftKeyActionListener {
                // The keyboard action submits only while Done is enabled, so it passes through the
                // same validation as a tap.
                if (passCodeScreen.doneButton.isEnabled) passCodeScreen.doneButton.callOnClick()
            }
        }

        passCodeScreen.setDoneButtonClickListener(ButtonSingleClickListener {
            val passcode = passCodeScreen.passcodeText

            // checking if the new code is identical as old code
            val oldPasscode = flowViewModel.businessData.getBusinessData("key.temp.pass.code") as String?
            if (oldPasscode != null && oldPasscode.toCharArray().contentEquals(passcode!!.toCharArray())) {
                // A match is compared char by char, then clears the input, shows the error and
                // keeps the user on this step.
                passCodeScreen.clearPasscodeText()
                setErrorMessage(getString(R.string.info_cannot_use_old_passcode))
                return@ButtonSingleClickListener
            }
            // The input is cleared before the passcode is handed to the next step.
            passCodeScreen.clearPasscodeText()
            stepDone(R.id.stepSetPassCode, KEY_WORKING_CODE to passcode)
        })
        passCodeScreen.setSkipButtonClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onDestroyView() {
        // Drops the listener reference once the view is gone.
        valueChangeListener = null
        binding.passCodeScreen.onScreenDestroy()
        super.onDestroyView()
    }

    private fun validatePasscode(passcodeScreen: SetPasscodeScreen, passcode: String) {
        if (passcodeScreen.validatePasscode(passcode)) {
            val historyValid = checkHistory(passcode)
            // Reports the history result to the screen with an empty message.
            passcodeScreen.setHistoryValid(historyValid, "")
            if (historyValid) {
                val isValid = FlowContextRegistry.flowContext.flowActionHandler.validatePasscode(passcode.toCharArray())
                if (!isValid) {
                    setErrorMessage(getString(R.string.info_cannot_pass_custom_validation_rule))
                }
                // For example, a passcode that passes policy and history but fails the custom rule
                // shows the custom-rule error and leaves Done disabled.
                passcodeScreen.doneButton.isEnabled = isValid
            }
        }
    }

    private fun checkHistory(passcode: String): Boolean {
        // History entries are held in encrypted form, so the candidate goes through the same
        // handler function first. Rejection depends on the encrypted value equalling a stored
        // entry.
        val encryptedPassword = FlowContextRegistry.flowContext.flowActionHandler::encryptPasscodeHistory.invoke(passcode)
        return !passcodeHistory.contains(encryptedPassword)
    }

    /**
     * With the default null argument this turns the error state off and blanks the text; a
     * non-null message turns it on and shows the message.
     */
    fun setErrorMessage(errorMessage: String? = null) {
        val passcodeInput = binding.passCodeScreen.passCodeInputField
        passcodeInput.isErrorEnabled = errorMessage != null
        passcodeInput.error = errorMessage ?: ""
    }
}
