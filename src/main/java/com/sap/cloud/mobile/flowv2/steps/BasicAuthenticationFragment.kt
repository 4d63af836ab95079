/*
 * Runs one step of an onboarding flow that asks for a user name and password and checks them
 * against the backend. The OK button is enabled only when both fields hold text. Pressing it locks
 * the form, saves the credentials through BasicAuthenticator, clears the form and removes session
 * cookies. It then sends a forced-network GET to the application endpoint. On success the step
 * finishes through stepDone; on failure the form is re-enabled with an error, and
 * authenticateOnServer has already cleared the stored credentials. Cancel raises a confirmation
 * warning whose yes action raises an Error interrupt.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import androidx.lifecycle.viewModelScope
import com.sap.cloud.mobile.fiori.onboarding.BasicAuthenticationScreen
import com.sap.cloud.mobile.fiori.onboarding.ext.BasicAuthenticationScreenSettings
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.BasicAuthenticator
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentBasicAuthenticationBinding
import com.sap.cloud.mobile.flowv2.ext.ButtonSingleClickListener
import com.sap.cloud.mobile.flowv2.ext.EditTextExtension
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.Request
import org.slf4j.LoggerFactory

class BasicAuthenticationFragment : FlowStepFragment(true) {
    companion object {
        val logger = LoggerFactory.getLogger(BasicAuthenticationFragment::class.java)
    }

    /**
     * Casts _binding on every access, so it only works after onCreateView has assigned it.
     */
    private val binding: FragmentBasicAuthenticationBinding
        get() = _binding as FragmentBasicAuthenticationBinding

    private val basicAuthenticationScreen: BasicAuthenticationScreen
        get() = binding.basicAuthenticationScreen

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentBasicAuthenticationBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val screenSettings = FlowContextRegistry.getFlowContext().screenSettings
        // The first BasicAuthenticationScreenSettings found in the flow's screen settings is used;
        // if there is none, default settings from the builder are used.
        val basicAuthSettings = screenSettings.filterIsInstance<BasicAuthenticationScreenSettings>().firstOrNull()
            ?: BasicAuthenticationScreenSettings.Builder().build()

        basicAuthenticationScreen.apply {
            initialize(basicAuthSettings)
            userNameField.setCellValueChangeListener(EditTextExtension.CellValueChangeListener {
                // Each listener gets only its own new value as it, so it reads the other field's
                // current value to decide. Either field being null or empty disables OK.
                okButton.isEnabled =
                    !(it.isNullOrEmpty() || passwordField.value.isNullOrEmpty())
                // Editing the user name clears any error shown on it; editing the password does
                // not.
                userNameField.isErrorEnabled = false
            })
            passwordField.setCellValueChangeListener(EditTextExtension.CellValueChangeListener {
                okButton.isEnabled =
                    !(it.isNullOrEmpty() || userNameField.value.isNullOrEmpty())
            })
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            setOkButtonClickListener ( ButtonSingleClickListener(block = {
                flowViewModel.viewModelScope.launch {
                    val userName = userNameField.value?.toString() ?: ""
                    val password = passwordField.value?.toString() ?: ""
                    // The fields are disabled and the progress bar shown before the network call,
                    // so the values cannot change during the attempt.
                    userNameField.isEnabled = false
                    passwordField.isEnabled = false
                    showProgressBar(true)
                    // The credentials are stored before the request is sent and the form is
                    // cleared right after. If the attempt fails, authenticateOnServer deletes the
                    // stored keys basic.user.name and basic.password.
                    BasicAuthenticator.saveBasicCredentials(userName, password)
                    clearFormValue()
                    CookieManager.getInstance().removeSessionCookies{}
                    val serviceUrl = SettingsProvider.get().backendUrl
                    val (success, message) = authenticateOnServer(serviceUrl)
                    if (success) {
                        // Proceed to next step
                        stepDone(R.id.stepBasicAuth)
                    } else {
                        showProgressBar(false)
                        userNameField.isEnabled = true
                        passwordField.isEnabled = true
                        // A null message falls back to the generic failure string. This happens
                        // for a 401 and for an exception whose message is null; other codes give
                        // text such as "403: Forbidden".
                        val uiErrorMessage = message ?: resources.getString(R.string.basic_auth_fail_error)
                        showValidationError(uiErrorMessage)
                    }
                }

            }))
            // The yes action sends an Error interrupt, and the no action does nothing, so the user
            // stays on this screen.
            setCancelButtonClickListener ( ButtonSingleClickListener(block = {
                // Interrupt for confirmation
                FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData,
                    FlowInterruptEvent.Warning(
                        message = getString(R.string.basic_auth_cancel_msg),
                        positiveAction = {
                            FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData,
                                FlowInterruptEvent.Error())
                        },
                        negativeAction = {},
                        positiveButtonText = getString(R.string.confirm_yes),
                        negativeButtonText = getString(R.string.confirm_no)
                    )
                )
            }))
        }
    }

    override fun onDestroyView() {
        // Called before super.onDestroyView while the binding can still be reached.
        binding.basicAuthenticationScreen.onScreenDestroy()
        super.onDestroyView()
    }

    private suspend fun authenticateOnServer(serviceUrl: String): Pair<Boolean, String?> {
        // execute() blocks, so the request runs on the IO dispatcher, and the result comes back to
        // the launching coroutine.
        return withContext(Dispatchers.IO) {
            val requestBuilder = Request.Builder()
            requestBuilder.get()
            // The probe URL is the backend URL followed by /odata/applications/v4/ and the app ID.
            requestBuilder.url("$serviceUrl/odata/applications/v4/${appConfig!!.appID}")
            // FORCE_NETWORK stops a cached response from counting as a successful login.
            requestBuilder.cacheControl(CacheControl.FORCE_NETWORK)
            val request = requestBuilder.build()
            val result = try {
                ClientProvider.get().newCall(request).execute().use { response ->
                    when (response.code) {
                        in 200..300 -> {
                            Pair(true, null)
                        }

                        // A 401 returns no message, so the caller shows its generic
                        // invalid-credentials text.
                        401 -> {
                            logger.warn("Invalid user name or password.")
                            Pair(false, null)
                        }

                        else -> {
                            logger.warn("Authentication error: ${response.message}")
                            Pair(false, "${response.code}: ${response.message}")
                        }
                    }
                }
            } catch (e: Exception) {
                logger.error("Authentication error ${e.message ?: "Unknown error"}")
                Pair(false, e.message)
            }
            // Every failed result, whether from a status code or an exception, clears the stored
            // credentials.
            if (!result.first) {
                // Drop the stored credentials after a failed attempt
                FlowContextRegistry.userStoreManager.clearData(
                    "basic.user.name",
                    "basic.password"
                )
            }
            return@withContext result
        }
    }
}
