/*
 * A flow step that deletes the current user's registration. When its view is created it either
 * asks for confirmation, starts deletion directly, or reports that there is no network. Deletion
 * stops the timeout lock service and then calls the user service on an IO coroutine. It then
 * resets the usage service if it was started, removes the device user and its app store data, and
 * resets the user store. Back on the main thread it clears cookies, drops the current user from
 * the shared flow context and completes the step. If the server call failed, an info dialog is
 * shown before the step completes.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import androidx.lifecycle.viewModelScope
import com.sap.cloud.mobile.fiori.onboarding.ext.ConfirmationScreenSettings
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentDelRegistrationBinding
import com.sap.cloud.mobile.flowv2.ext.InfoMessageOption
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.flowv2.services.FlowTimeoutLockService
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.usage.UsageService
import com.sap.cloud.mobile.foundation.user.UserService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

class DelRegistrationFragment : FlowStepFragment() {
    companion object {
        private val logger = LoggerFactory.getLogger(DelRegistrationFragment::class.java)
    }

    /**
     * The cast to a non-null type throws if _binding has not been set by onCreateView.
     */
    private val binding get() = _binding as FragmentDelRegistrationBinding
    /**
     * Lazy, so the progress view is read from the binding on first use and cached afterwards.
     */
    private val progressScreen by lazy {
        binding.progressDelRegistration
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDelRegistrationBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Takes the first confirmation settings of type registration_deletion; any field it lacks,
        // or a missing entry, falls back to the string resources below.
        val css = FlowContextRegistry.flowContext.screenSettings.firstOrNull {
            it is ConfirmationScreenSettings && it.type == "registration_deletion"
        } as ConfirmationScreenSettings?
        val delRegistrationConfirmationNeeded = FlowContextRegistry.flowContext.flowOptions.isDeleteRegistrationConfirmationNeeded
        // Deletion goes ahead when clientId is null or the network is reachable; otherwise only an
        // error event is sent.
        if (clientId == null || ApplicationStates.isNetworkAvailable()) {
            if (delRegistrationConfirmationNeeded) {
                // The positive action calls the suspending deleteRegistration directly, so it runs
                // as a suspend lambda. Declining emits a plain Error event instead of deleting.
                val showDialog = FlowInterruptEvent.Warning(css?.message ?: getString(R.string.delete_registration_confirmation),
                     css?.title,
                     css?.positiveButtonCaption ?: getString(R.string.confirm_yes),
                     css?.negativeButtonCaption ?: getString(R.string.confirm_no),
                     positiveAction = { deleteRegistration() }, negativeAction = { FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, FlowInterruptEvent.Error()) })
                FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, showDialog)
            } else {
                // deleteRegistration suspends, so without confirmation it is launched in the view
                // model's scope.
                flowViewModel.viewModelScope.launch {
                    deleteRegistration()
                }
            }
        } else {
            val networkEvent = FlowInterruptEvent.Error(getString(R.string.logout_without_network_conn_error))
            FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, networkEvent)
        }
    }

    /**
     * Switches to the main thread because it is also called from the IO coroutine below.
     */
    private suspend fun updateProgress(resId: Int) {
        withContext(Dispatchers.Main) {
            progressScreen.updateProgressDescription(getString(resId))
        }
    }

    private suspend fun deleteRegistration() {
        val timeoutService = SDKInitializer.getService(FlowTimeoutLockService::class)
        // getService may return null, in which case nothing is stopped.
        timeoutService?.stopService()

        updateProgress(R.string.delete_registration_user_check)
        // With no current user id, the method ends after the first progress update and the step is
        // not marked done. Otherwise the work runs on IO, and uncaught exceptions are only logged
        // as warnings.
        FlowContextRegistry.flowContext.currentUser?.id?.let { userId ->
            flowViewModel.viewModelScope.launch(
                Dispatchers.IO + CoroutineExceptionHandler { _, exception ->
                    logger.warn("Failed to delete registration: " + exception.message)
                }
            ) {
                logger.debug("Deleting user registration...")
                updateProgress(R.string.delete_registration_progress)
                // A thrown exception becomes a FAILURE with its message, or an empty string, so
                // the local cleanup below runs whether or not the server call succeeded.
                val serviceResult: ServiceResult<Boolean> = try {
                    UserService().deleteRegistration(userId, clientId)
                } catch (ex: Exception) {
                    ServiceResult.FAILURE(ex.message ?: "")
                }

                val usageService = SDKInitializer.getService(UsageService::class)
                if (usageService?.isUsageServiceStarted() == true) {
                    // Only a started usage service gets reset.
                    logger.debug("Registration deletion: resetting usage service...")
                    usageService.reset()
                }

                // Remove the whole device user info
                FlowContextRegistry.deviceUserManager.findUserById(userId)?.let {
                    // Removes the user both from the device user list and from the app store by
                    // the id found.
                    FlowContextRegistry.deviceUserManager.deleteUserById(it.id)
                    FlowContextRegistry.appStoreManager.deleteUser(it)
                }

                // Resets the user store for both success and failure.
                FlowContextRegistry.userStoreManager.resetStore()

                // Cookie removal, the flow context update and the step navigation all happen on
                // the main thread.
                withContext(Dispatchers.Main) {
                    CookieManager.getInstance().removeAllCookies(null)
                    // Replaces the shared flow context with a copy whose currentUser is null.
                    FlowContextRegistry.flowContext = FlowContextRegistry.flowContext.copy(currentUser = null)
                    // On failure, the step completes only when the dialog's action runs.
                    if (serviceResult is ServiceResult.FAILURE) {
                        FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData,
                            FlowInterruptEvent.Info(getString(R.string.user_session_cct_clear_failure_exit),
                                infoMessageOption = InfoMessageOption.DIALOG,
                                    action = { stepDone(R.id.stepDelRegistration) }))
                    } else {
                        stepDone(R.id.stepDelRegistration)
                    }
                }
            }
        }
    }
}
