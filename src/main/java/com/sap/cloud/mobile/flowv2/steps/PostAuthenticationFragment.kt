/*
 * Runs the flow step that follows sign-in. It gets the signed-in user, or builds an anonymous user
 * when the app's primary auth method is NONE, and matches that user against the users already on
 * the device. It then moves the saved credentials from the temporary store into that user's store,
 * fetches client policies and marks the step done. The work runs as one coroutine on the view
 * model's scope, started from onViewCreated and cancelled in onDestroyView. Results and choices
 * are shared through FlowContextRegistry and keyed business data. Failures become interrupt
 * events: an Error when the message names an invalid or inactive app version, otherwise a Warning
 * that offers a retry.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import androidx.lifecycle.viewModelScope
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.BasicAuthenticator
import com.sap.cloud.mobile.flowv2.core.BusinessDataMap
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentPostAuthenticationBinding
import com.sap.cloud.mobile.flowv2.ext.FlowActionHandler
import com.sap.cloud.mobile.flowv2.ext.FlowState
import com.sap.cloud.mobile.flowv2.ext.FlowStateListener
import com.sap.cloud.mobile.flowv2.ext.InfoMessageOption
import com.sap.cloud.mobile.flowv2.ext.notifyClientPolicyToServices
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.foundation.authentication.OAuth2Token
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.AuthMethod
import com.sap.cloud.mobile.foundation.settings.ClientPolicyService
import com.sap.cloud.mobile.foundation.settings.policies.ClientPolicies
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy
import com.sap.cloud.mobile.foundation.settings.policies.SettingsTarget
import com.sap.cloud.mobile.foundation.user.DeviceUser
import com.sap.cloud.mobile.foundation.user.User
import com.sap.cloud.mobile.foundation.user.UserService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

class PostAuthenticationFragment : FlowStepFragment() {

    /**
     * The three strings are substrings that invalidAppVersion looks for in server error messages.
     */
    companion object {
        private const val INVALID_APP_VERSION_NEO = "Please use a valid application version"
        private const val INVALID_APP_VERSION_CF = "Application Version is invalid"
        private const val INACTIVE_APP_VERSION_NEO = "The version of your application is inactivated"
        private val logger = LoggerFactory.getLogger(PostAuthenticationFragment::class.java)
    }

    /**
     * Casts the base class's _binding, so it can only be read after onCreateView has set it and
     * while the view exists.
     */
    private val binding: FragmentPostAuthenticationBinding
        get() = _binding as FragmentPostAuthenticationBinding

    /**
     * Holds the running post-authentication coroutine, so that a new call or the view's
     * destruction can cancel it.
     */
    private var postAuthJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPostAuthenticationBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    /**
     * When the primary auth method is NONE, no server call is made and a fixed id with a localized
     * name is returned as SUCCESS; otherwise the user comes from UserService. The cast throws if
     * the application config entry is missing or has another type.
     */
    private suspend fun getUserInfo(businessData: BusinessDataMap): ServiceResult<User?> {
        val appConfig = businessData.getBusinessData("key.application.config") as AppConfig
        return if (appConfig.primaryAuthenticationConfig?.authMethod == AuthMethod.NONE) {
            val id = "key.anonymous.user.id"
            val name = getString(R.string.anonymous_user_name)
            val user = User(
                id,
                name
            )
            ServiceResult.SUCCESS(user)
        } else {
            UserService().retrieveUser()
        }
    }

    /**
     * Order matters here: basic credentials and the OAuth token, keyed by the service URL's host,
     * are read before resetStore clears the temporary store. The current user is then switched,
     * that user's store is created and opened, and the saved values are written back into it.
     * Reading them after the reset would lose them. The host!! throws when the service URL has no
     * host.
     */
    private suspend fun copyCredentialsFromTempUser(user: DeviceUser, businessData: BusinessDataMap) {
        logger.debug("copying credentials from temporary user db...")
        val appConfig = businessData.getBusinessData("key.application.config") as AppConfig
        val basicCredentials = BasicAuthenticator.getBasicCredentials()
        val host = Uri.parse(appConfig.serviceUrl).host!!
        val token = FlowContextRegistry.userStoreManager.getData(host) as OAuth2Token?
        FlowContextRegistry.userStoreManager.resetStore()
        FlowContextRegistry.flowContext = FlowContextRegistry.flowContext.copy(currentUser = user)
        FlowContextRegistry.userStoreManager.initStore(user, true)
        FlowContextRegistry.userStoreManager.openStore()
        // Each credential is written back only if it was present in the temporary store.
        basicCredentials?.let { (userName, password) ->
            BasicAuthenticator.saveBasicCredentials(userName, password)
        }
        token?.let {
            FlowContextRegistry.userStoreManager.saveData(host, it, false)
        }
    }

    /**
     * FORGOT_PASSCODE clears the onboarded flag and carries on with the existing user.
     * CREATE_ACCOUNT stops the step with a dialog instead. Every other flow simply carries on.
     */
    private suspend fun handleUserAlreadyOnBoarded(businessData: BusinessDataMap, existingUser: DeviceUser) {
        val currentFlow = runningFlowName
        if (currentFlow == "FORGOT_PASSCODE") {
            // save the recognized user
            businessData.saveBusinessData(
                "key.recognized.user.to.sign.in",
                existingUser.toString()
            )
            // in case it was flagged onboarded, clear it
            FlowContextRegistry.deviceUserManager.setOnBoarded(existingUser, false)
            continueWithUser(existingUser, businessData)
        } else if (currentFlow == "CREATE_ACCOUNT") {
            // The action passed to this dialog does not continue the step. It records the
            // recognized user, makes that user current, and ends the flow with a bare Error
            // interrupt.
            val message = FlowInterruptEvent.Info(
                getString(R.string.warn_onboarding_again),
                InfoMessageOption.DIALOG,
                getString(R.string.recognized_user),
                getString(R.string.user_sign_in)
            ) {
                businessData.saveBusinessData(
                    "key.recognized.user.to.sign.in",
                    existingUser.toString()
                )
                FlowContextRegistry.flowContext =
                    FlowContextRegistry.flowContext.copy(currentUser = existingUser)
                FlowInterruptEvent.notifyInterruptEvent(
                    businessData,
                    FlowInterruptEvent.Error()
                )
            }
            FlowInterruptEvent.notifyInterruptEvent(businessData, message)
        } else {
            continueWithUser(existingUser, businessData)
        }

    }

    /**
     * Wraps the server user in a DeviceUser and records the server user under key.user.to.save. It
     * finds the matching usage-store entry, or creates one, so a repeat sign-in reuses the
     * existing entry, and stores that entry's usage store name for later steps.
     */
    private suspend fun createLocalUser(
        user: User,
        businessData: BusinessDataMap
    ): DeviceUser {
        val newUser = DeviceUser(user)
        businessData.saveBusinessData("key.user.to.save", user)
        val usageUser = FlowContextRegistry.appStoreManager.findUser(newUser)
            ?: FlowContextRegistry.appStoreManager.createUser(newUser)
        businessData.saveBusinessData("key.usage.store.name", usageUser.usageStoreName)
        return newUser
    }

    /**
     * Credentials are moved into the user's store before client policies are fetched.
     */
    private suspend fun continueWithUser(user: DeviceUser, businessData: BusinessDataMap) {
        copyCredentialsFromTempUser(user, businessData)
        retrieveClientPolicies(businessData)
    }

    /**
     * In single-user mode (saveToDevice) the server's passcode policy is kept as sent, and an info
     * message is shown if it is disabled. In multiple-user mode the policy is forced to enabled.
     * The chosen policy passes through FlowActionHandler.updatePolicy before it is saved. When
     * there is no passcode policy, only the info message is sent. Either way, services and flow
     * state listeners are then told about the policies.
     */
    private suspend fun handleClientPolicyUpdate(businessData: BusinessDataMap, clientPolicies: ClientPolicies) {
        clientPolicies.passcodePolicy?.let {
            val saveToDevice = FlowContextRegistry.flowContext.multipleUserMode.not()
            var validatedPasscodePolicy = it
            if (saveToDevice) {
                if (it.enabled.not()) {
                    val message = FlowInterruptEvent.Info(getString(R.string.info_client_policy_not_enabled))
                    FlowInterruptEvent.notifyInterruptEvent(businessData, message)
                }
            } else {
                validatedPasscodePolicy = it.copy(enabled = true)
            }
            businessData.saveBusinessData(
                "key.pass.code.policy",
                FlowActionHandler.updatePolicy(FlowContextRegistry.flowContext.flowActionHandler, validatedPasscodePolicy)
            )
        } ?: let {
            val message = FlowInterruptEvent.Info(getString(R.string.info_client_policy_not_enabled))
            FlowInterruptEvent.notifyInterruptEvent(businessData, message)
        }
        notifyClientPolicyToServices(clientPolicies)
        FlowStateListener.onFlowStateChanged(FlowState.ClientPolicyRetrieved(clientPolicies))
    }

    /**
     * Switches to the main thread because this is called from the background coroutine; a null
     * message clears the description.
     */
    private suspend fun updateProgress(msg: String? = null) {
        withContext(Dispatchers.Main) {
            binding.simpleProgressScreen.updateProgressDescription(msg)
        }
    }

    /**
     * Policies are requested for the USER target in multiple-user mode and for DEVICE otherwise. A
     * FAILURE result is rethrown so that it shares the catch block with thrown exceptions.
     * Exceptions from handleClientPolicyUpdate or stepDone inside the try also land there. A
     * SUCCESS with null data still completes the step.
     */
    suspend fun retrieveClientPolicies(businessData: BusinessDataMap) {
        val settingTarget =
            if (FlowContextRegistry.flowContext.multipleUserMode) SettingsTarget.USER else SettingsTarget.DEVICE
        try {
            updateProgress(getString(R.string.post_auth_screen_description))
            val policy = ClientPolicyService().retrieveClientPolicies(settingTarget)
            when (policy) {
                is ServiceResult.SUCCESS -> {
                    policy.data?.let { clientPolicies ->
                        handleClientPolicyUpdate(businessData, clientPolicies)
                    }
                    stepDone(R.id.stepPostAuthentication, true)
                }
                is ServiceResult.FAILURE -> {
                    throw IllegalStateException(policy.message.toString())
                }
            }
        } catch (e: Exception) {
            // Clears the progress text. In FORGOT_PASSCODE a failure is ignored and the step still
            // completes.
            updateProgress()
            if (runningFlowName == "FORGOT_PASSCODE") {
                stepDone(R.id.stepPostAuthentication, true)
            } else {
                logger.error("Failed to get client policy after authentication: ${e.message}")
                // An invalid-version message gives a final Error with no retry. Anything else
                // offers Continue, which saves a default PasscodePolicy built from the
                // multiple-user flag and completes the step, or Retry, which calls this method
                // again.
                val message = if (invalidAppVersion(e.message))
                    FlowInterruptEvent.Error(e.message)
                else
                    FlowInterruptEvent.Warning(
                        message = getString(R.string.warn_not_retriece_passcode),
                        negativeButtonText = getString(R.string.dialog_continue_button_text),
                        positiveButtonText = getString(R.string.dialog_retry_button_text),
                        negativeAction = {
                            businessData.saveBusinessData(
                                "key.pass.code.policy",
                                PasscodePolicy(FlowContextRegistry.flowContext.multipleUserMode)
                            )
                            stepDone(R.id.stepPostAuthentication, true)
                        },
                        positiveAction = { retrieveClientPolicies(businessData) },
                    )
                FlowInterruptEvent.notifyInterruptEvent(businessData, message)
            }
        }
    }

    /**
     * Runs only when a flow name is set. In FORGOT_PASSCODE, the new user must match the current
     * device user's id, or forgotPasscodeUserId when there is no current user. On a mismatch,
     * cookies are cleared so the next attempt starts a fresh web session, and the flow ends with
     * an Error.
     */
    private suspend fun beforeCreateNewUser(businessData: BusinessDataMap, user: User) {
        runningFlowName?.let {
            if (it == "FORGOT_PASSCODE") {
                val id =
                    FlowContextRegistry.deviceUserManager.getCurrentUser()?.id
                        ?: FlowContextRegistry.flowContext.forgotPasscodeUserId
                if (id != user.id) {
                    // user not match just finish the flow
                    CookieManager.getInstance().removeAllCookies {}
                    FlowInterruptEvent.notifyInterruptEvent(
                        businessData,
                        FlowInterruptEvent.Error(getString(R.string.forgot_passcode_user_not_match))
                    )
                    return
                }
            }
            val clientUser = createLocalUser(user, businessData)
            continueWithUser(clientUser, businessData)
        }
    }

    /**
     * Returns false for a null message, and true when the message contains any of the three known
     * version strings.
     */
    private fun invalidAppVersion(message: String?) = (message?.contains(INVALID_APP_VERSION_NEO) == true
            || message?.contains(INACTIVE_APP_VERSION_NEO) == true
            || message?.contains(INVALID_APP_VERSION_CF) == true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because the work starts here, each recreation of the view restarts post-authentication
        // from the user lookup.
        afterAuthentication()
    }

    override fun onDestroyView() {
        // Cancelling here stops the coroutine from touching the binding after the view is gone.
        postAuthJob?.cancel()
        postAuthJob = null
        super.onDestroyView()
    }

    fun afterAuthentication() {
        // Launched on the view model's scope; the job is cancelled when this fragment's view is
        // destroyed and started again when the view is recreated.
        postAuthJob?.cancel()
        // Any earlier job has just been cancelled, so a retry never runs alongside a previous
        // attempt.
        postAuthJob = flowViewModel.viewModelScope.launch {
            val businessData = flowViewModel.businessData
            val result = getUserInfo(businessData)
            when (result) {
                is ServiceResult.SUCCESS ->
                    result.data!!.let { user ->
                        val deviceUserManager = FlowContextRegistry.deviceUserManager
                        // A user already stored on the device takes the known-user path; otherwise
                        // beforeCreateNewUser registers a new one.
                        val localUser = deviceUserManager.findUserById(
                            user.id
                        )
                        if (localUser != null) {
                            val currentFlow = runningFlowName
                            val forgotPasscodeUserId = FlowContextRegistry.flowContext.forgotPasscodeUserId
                            // For a known user in FORGOT_PASSCODE, only forgotPasscodeUserId is
                            // compared, not the current device user.
                            if (currentFlow == "FORGOT_PASSCODE") {
                                if (forgotPasscodeUserId != user.id) {
                                    // user not match just finish the flow
                                    CookieManager.getInstance().removeAllCookies {}
                                    FlowInterruptEvent.notifyInterruptEvent(
                                        businessData,
                                        FlowInterruptEvent.Error(getString(R.string.forgot_passcode_user_not_match))
                                    )
                                    return@launch
                                }
                            }
                            // save the logged in user
                            businessData.saveBusinessData("key.user.to.save", result.data)
                            // Onboarded users go through the flow-specific checks; users that are
                            // known but not yet onboarded continue directly.
                            if (localUser.onBoarded)
                                handleUserAlreadyOnBoarded(businessData, localUser)
                            else
                                continueWithUser(localUser, businessData)
                        } else {
                            beforeCreateNewUser(businessData, user)
                        }
                    }
                is ServiceResult.FAILURE -> {
                    // Cancel ends the flow with a bare Error. Retry calls afterAuthentication
                    // again, which replaces this job with a fresh lookup.
                    logger.error("Unable to retrieve user information: ${result.message}")
                    val message = if (invalidAppVersion(result.message))
                        FlowInterruptEvent.Error(result.message)
                    else
                        FlowInterruptEvent.Warning(
                            message = result.message,
                            negativeButtonText = getString(R.string.cancel_button),
                            positiveButtonText = getString(R.string.dialog_retry_button_text),
                            negativeAction = { FlowInterruptEvent.notifyInterruptEvent(businessData, FlowInterruptEvent.Error()) },
                            positiveAction = { afterAuthentication() },
                        )
                    FlowInterruptEvent.notifyInterruptEvent(businessData, message)
                }
            }
        }
    }
}
