/*
 * Resets the app's local state as one flow step, after an optional confirmation, and then marks
 * the step done. When the view is created, it reports an error if a clientId is set but there is
 * no network. Otherwise it shows a confirmation warning or starts the reset at once. The reset
 * runs in the view model's scope. It stops the timeout lock service, clears the running flow name,
 * and then runs two parallel IO jobs: one notifies the listener, logs the user out and
 * reinitializes every user store; the other deletes the usage stores. When that work ends, for any
 * reason, it resets the registry, clears WebView cookies and finishes the step.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager

import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope

import com.sap.cloud.mobile.fiori.onboarding.SimpleProgressScreen
import com.sap.cloud.mobile.fiori.onboarding.ext.ConfirmationScreenSettings
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentResetBinding
import com.sap.cloud.mobile.flowv2.ext.InfoMessageOption
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.flowv2.model.FlowType
import com.sap.cloud.mobile.flowv2.services.FlowTimeoutLockService
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.usage.UsageService
import com.sap.cloud.mobile.foundation.user.DeviceUser
import com.sap.cloud.mobile.foundation.user.UserService

import java.util.UUID

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Fragment that resets the local container of current application.
 */
class ResetFragment : FlowStepFragment() {

    /**
     * Reads the binding, so it must not be touched before onCreateView has assigned _binding.
     */
    private val progressScreen: SimpleProgressScreen by lazy {
        binding.progressScreenInReset
    }

    /**
     * The cast fails if this is read while _binding is not a FragmentResetBinding, such as before
     * onCreateView runs.
     */
    private val binding: FragmentResetBinding get() = _binding as FragmentResetBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentResetBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Takes the first ConfirmationScreenSettings entry whose type is "reset". It is null when
        // there is none, and each text below then falls back to a string resource.
        val confirmationSettings = FlowContextRegistry.flowContext.screenSettings.firstOrNull{it is ConfirmationScreenSettings && it.type == "reset"} as ConfirmationScreenSettings?
        if (clientId != null && !ApplicationStates.isNetworkAvailable()) {
            // With a clientId set and no network, only an error event is sent, and
            // resetApplication is never called.
            FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, FlowInterruptEvent.Error(getString(R.string.logout_without_network_conn_error)))
        } else if (FlowContextRegistry.flowContext.flowOptions.isResetConfirmationNeeded) {
            // Confirming runs the reset. Declining sends an Error with no message, and nothing is
            // reset.
            val warning = FlowInterruptEvent.Warning(
                message = confirmationSettings?.message ?: getString(R.string.reset_app_confirmation),
                title = confirmationSettings?.title,
                positiveButtonText = confirmationSettings?.positiveButtonCaption ?: getString(R.string.confirm_yes),
                negativeButtonText = confirmationSettings?.negativeButtonCaption ?: getString(R.string.confirm_no),
                positiveAction = { resetApplication() },
                negativeAction = { FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, FlowInterruptEvent.Error()) }
            )
            FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, warning)
        } else {
            // No confirmation is configured, so the reset starts right away.
            resetApplication()
        }
    }

    /**
     * Launches on MainScope, which uses the main dispatcher, so the IO coroutines can call this to
     * update the progress text.
     */
    private fun updateProgress(@StringRes message: Int) {
        MainScope().launch {
            progressScreen.updateProgressDescription(getString(message))
        }
    }

    private fun resetApplication() {
        val viewModelScope = flowViewModel.viewModelScope
        // Only logs the message. Because of invokeOnCompletion below, a failure still leads to
        // cleanup and stepDone.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            logger.warn("Error encountered during resetting application: ${throwable.message}")
        }

        // Written by the first IO job and read after completion. It stays null if logoutUser is
        // never reached or throws, and the completion code then takes the non-failure branch.
        var logoutResult: ServiceResult<Boolean>? = null
        viewModelScope.launch(exceptionHandler) {
            SDKInitializer.getService(FlowTimeoutLockService::class)?.stopService()
            updateProgress(R.string.reset_in_progress)
            flowViewModel.businessData.removeBusinessData("key.running.flow.name")

            // Waits for both children. A failing child does not cancel its sibling, and its
            // exception goes to the inherited exceptionHandler.
            supervisorScope {
                // These steps run in order: if the listener or logoutUser throws, resetUserStores
                // is skipped for this run.
                launch(Dispatchers.IO) {
                    logger.debug("Notify flow listener of reset application.")
                    FlowContextRegistry.flowContext.flowStateListener?.onApplicationReset()

                    logger.debug("Remove cookies from CCT if necessary.")
                    val userService = UserService()
                    logoutResult = userService.logoutUser(FlowContextRegistry.flowContext.currentUser?.id, clientId)

                    logger.debug("Resetting user secure stores.")
                    resetUserStores()
                }
                // Deleting the usage stores runs at the same time as the user-side work above.
                launch(Dispatchers.IO) {
                    logger.debug("Resetting usage secure stores.")
                    resetUsageStores()
                }
            }
        }.invokeOnCompletion {
            // The completion handler runs on cancellation or failure too. It relaunches in
            // viewModelScope so that the registry reset and stepDone run as a coroutine there.
            flowViewModel.viewModelScope.launch {
                try {
                    // A failure here is logged, and the cookies are still cleared and the step
                    // still finished.
                    FlowContextRegistry.reset()
                } catch (e: Exception) {
                    logger.warn("Error when resetting secure store managers: ${e.message}")
                }

                CookieManager.getInstance().removeAllCookies(null)
                // A FAILURE result first shows a dialog, and stepDone runs only from that dialog's
                // action.
                if (logoutResult is ServiceResult.FAILURE) {
                    FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, FlowInterruptEvent.Info(
                        message = getString(R.string.user_session_cct_clear_failure_exit),
                        infoMessageOption = InfoMessageOption.DIALOG,
                        action = {
                            stepDone(R.id.stepReset)
                        }
                    ))
                } else {
                    // logout did not fail
                    stepDone(R.id.stepReset)
                }
            }

        }
    }

    /**
     * Returns null without deleting anything if no UsageService is registered.
     */
    private suspend fun resetUsageStores(): UsageService? {
        return withContext(Dispatchers.IO) {
            val usageService = SDKInitializer.getService(UsageService::class) ?: return@withContext null
            try {
                // A failure here is logged, and the UUID-named databases below are still deleted.
                usageService.deleteStoreByName("SAP_AUTOMATIC_USAGE_STORE")
            } catch (e: Exception) {
                logger.warn("Failed to delete default usage database: ${e.message}")
            }
            // Deletes only databases whose names parse as UUIDs:
            // "123e4567-e89b-12d3-a456-426614174000" is deleted, while "app.db" throws in
            // fromString and is skipped.
            requireContext().databaseList().forEach {
                try {
                    UUID.fromString(it)
                } catch (e: Exception) {
                    return@forEach
                }
                requireContext().deleteDatabase(it)
            }
            usageService
        }
    }


    private suspend fun resetUserStores() {
        withContext(Dispatchers.IO) {
            val startIndex = 0
            val itemCount = 20
            val registry = FlowContextRegistry
            // The flow type is set to ONBOARDING before any user store is initialized.
            FlowContextRegistry.flowContext = FlowContextRegistry.flowContext.copy(
                flowType = FlowType.ONBOARDING
            )
            var loopIndex = startIndex
            // Paging: a full batch of itemCount users asks again with the second argument
            // increased by one. A short or empty batch ends the loop, so if each call returns the
            // next page, 45 users come back as 20, 20, 5.
            var allUsers: List<DeviceUser> = registry.deviceUserManager.getAllUsers(itemCount, loopIndex)
            while (allUsers.isNotEmpty()) {
                allUsers.forEach { user ->
                    registry.userStoreManager.initStore(user, forceReset = true)
                }
                if (allUsers.size < itemCount) break else loopIndex++
                allUsers = registry.deviceUserManager.getAllUsers(itemCount, loopIndex)
            }
        }
    }

    companion object {
        /**
         * One logger is shared by the fragment and its coroutine handlers.
         */
        internal val logger: Logger = LoggerFactory.getLogger(ResetFragment::class.java)
    }
}
