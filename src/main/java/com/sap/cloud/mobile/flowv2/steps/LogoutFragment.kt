/*
 * Runs the logout step of a flow and reports its outcome through interrupt events or by finishing
 * the step. onViewCreated picks one of three paths: an error when offline with a clientId, a
 * confirmation warning whose positive action runs doLogout, or a direct doLogout launch. doLogout
 * stops the timeout lock service, updates the progress text on the main thread and calls
 * UserService.logoutUser. On failure it restarts the lock service and raises a retry error.
 * Otherwise it clears the user store data for the service host, logs and swallows any error, and
 * calls stepDone.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import com.sap.cloud.mobile.fiori.onboarding.SimpleProgressScreen
import com.sap.cloud.mobile.fiori.onboarding.ext.ConfirmationScreenSettings
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentLogoutBinding
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.flowv2.services.FlowTimeoutLockService
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.user.UserService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * This step calls the UserService to logout the user, then removes the data stored
 * for the service host from the user store.
 */
class LogoutFragment: FlowStepFragment() {
    /**
     * Casts the base class's _binding, so it is only meaningful after onCreateView has assigned
     * it.
     */
    private val binding: FragmentLogoutBinding
        get() = _binding as FragmentLogoutBinding

    /**
     * Reads through binding each time, so it has the same lifetime as binding.
     */
    private val progressScreen: SimpleProgressScreen
        get() = binding.progressLogout

    companion object {
        /**
         * One logger shared by every instance of the fragment.
         */
        private val logger = LoggerFactory.getLogger(LogoutFragment::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the root is returned to the fragment framework rather
        // than added here.
        _binding = FragmentLogoutBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Picks the first ConfirmationScreenSettings whose type is "logout". When none exists,
        // settings is null and each dialog field below falls back to a string resource.
        val settings =
            FlowContextRegistry.getFlowContext().screenSettings.filterIsInstance<ConfirmationScreenSettings>()
                .find { it.type == "logout" }
        val isLogoutConfirmationNeeded = FlowContextRegistry.getFlowContext().flowOptions.isLogoutConfirmationNeeded
        // Branch order matters: the network check comes first, so with a clientId and no network
        // the user gets the error and no confirmation, even when confirmation is required.
        when {
            clientId != null && !ApplicationStates.isNetworkAvailable() -> {
                FlowInterruptEvent.notifyInterruptEvent(
                    flowViewModel.businessData,
                    FlowInterruptEvent.Error(getString(R.string.logout_without_network_conn_error))
                )
            }
            // Yes runs doLogout. No raises an Error with no message.
            isLogoutConfirmationNeeded -> {
                FlowInterruptEvent.notifyInterruptEvent(
                    flowViewModel.businessData, FlowInterruptEvent.Warning(
                        message = settings?.message ?: getString(R.string.logout_confirmation),
                        title = settings?.title,
                        positiveButtonText = settings?.positiveButtonCaption
                            ?: getString(R.string.confirm_yes),
                        negativeButtonText = settings?.negativeButtonCaption ?: getString(R.string.confirm_no),
                        positiveAction = { doLogout() },
                        negativeAction = {
                            FlowInterruptEvent.notifyInterruptEvent(
                                flowViewModel.businessData,
                                FlowInterruptEvent.Error()
                            )
                        }
                    )
                )
            }
            else -> {
                // Launched in flowViewModel's scope because doLogout is a suspend function.
                flowViewModel.viewModelScope.launch { doLogout() }
            }
        }
    }

    private suspend fun doLogout() {
        // The lock service is stopped before the network call and restarted only if the logout
        // fails.
        val timeoutLockService = SDKInitializer.getService(FlowTimeoutLockService::class)
        timeoutLockService?.stopService()

        updateProgress(messageId = R.string.logout_in_progress)
        logger.debug("calling logout api...")
        val userService = UserService()
        // The current user's id may be null and is passed as is.
        when (userService.logoutUser(FlowContextRegistry.getFlowContext().currentUser?.id, clientId)) {
            is ServiceResult.FAILURE -> {
                // Restores the service stopped at the start, since the user was not logged out.
                SDKInitializer.getService(FlowTimeoutLockService::class)?.startService()
                FlowInterruptEvent.notifyInterruptEvent(
                    flowViewModel.businessData,
                    FlowInterruptEvent.Error(getString(R.string.user_session_cct_clear_failure_retry))
                )
            }
            else -> {
                // Any result other than FAILURE is treated as a successful logout.
                try {
                    logger.debug("delete oauth toke if needed...")
                    // Only the host of serviceUrl keys the stored data. A null appConfig, or a URL
                    // with no host, skips clearing.
                    FlowContextRegistry.getFlowContext().appConfig?.let { appConfig ->
                        Uri.parse(appConfig.serviceUrl).host?.let {
                            FlowContextRegistry.userStoreManager.clearData(it)
                        }
                    }
                } catch (e: Exception) {
                    // Errors are logged and swallowed, so the step still completes.
                    logger.warn("failed to remove token from db: ${e.message}")
                }

                stepDone(R.id.stepLogout)
            }
        }
    }

    private suspend fun updateProgress(@StringRes messageId: Int) {
        // The progress screen is a view, so the update is switched to the main dispatcher whatever
        // thread doLogout runs on.
        withContext(Dispatchers.Main) {
            progressScreen.updateProgressDescription(getString(messageId))
        }
    }
}
