/*
 * Runs the setup that follows setting a passcode. It resumes the app extension service, clears the
 * forced passcode change flag and removes the notification. Then, for the ONBOARDING,
 * CREATE_ACCOUNT and FORGOT_PASSCODE flows, it collects the FlowState values from prepareFlow
 * before finishing the step. prepareFlow saves the multiple user mode, downloads the theme, makes
 * the saved user current and fetches the combined offline key, in that order. Each non-null state
 * goes to FlowStateListener, and any exception marks the current user as not onboarded and raises
 * an interrupt event instead of finishing the step.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.viewModelScope

import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.BusinessDataMap
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentPostSetPasscodeBinding
import com.sap.cloud.mobile.flowv2.ext.FlowState
import com.sap.cloud.mobile.flowv2.ext.FlowState.OfflineEncryptionKeyReady
import com.sap.cloud.mobile.flowv2.ext.FlowState.UserSwitched
import com.sap.cloud.mobile.flowv2.ext.FlowStateListener
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.flowv2.notification.NotificationUtil
import com.sap.cloud.mobile.foundation.ext.AppExtensionService
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.OAuth
import com.sap.cloud.mobile.foundation.settings.SharedDeviceService
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy
import com.sap.cloud.mobile.foundation.theme.ThemeDownloadService
import com.sap.cloud.mobile.foundation.user.DeviceUser
import com.sap.cloud.mobile.foundation.user.User

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import org.slf4j.LoggerFactory

class PostSetPasscodeStep: FlowStepFragment() {
    /**
     * Reads the shared _binding. It is only valid once onCreateView has assigned it, because the
     * cast fails while _binding is null.
     */
    private val binding: FragmentPostSetPasscodeBinding
        get() = _binding as FragmentPostSetPasscodeBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPostSetPasscodeBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The work runs in the view model's scope, and its UI updates are switched to Main by
        // updateScreenDescription.
        flowViewModel.viewModelScope.launch {
            SDKInitializer.getService(AppExtensionService::class)?.resumeService()

            updateScreenDescription(getString(R.string.post_set_passcode_desc_user_data))
            // Removes force change setting
            FlowContextRegistry.userStoreManager.saveData("key.force.change.passcode.with.new.policy", null)
            NotificationUtil.removeNotification(requireContext())

            // With no running flow, or any flow outside the three listed, the step completes at
            // once without running prepareFlow.
            if(runningFlowName == null){
                stepDone(R.id.stepPostSetPasscode, true)
            }else if(!listOf("ONBOARDING", "CREATE_ACCOUNT", "FORGOT_PASSCODE").contains(runningFlowName)){
                stepDone(R.id.stepPostSetPasscode, true)
            }else {
                try {
                    // flowOn moves the flow body to IO, and buffer(2) lets it run up to two items
                    // ahead of the listener. filterNotNull drops the null progress markers, and
                    // stepDone is reached only after the whole flow completes without throwing.
                    this@PostSetPasscodeStep.prepareFlow()
                            .flowOn(Dispatchers.IO).buffer(2)
                            .filterNotNull()
                            .collect { FlowStateListener.onFlowStateChanged(it) }

                    stepDone(R.id.stepPostSetPasscode, true)
                } catch (e: Exception) {
                    // mark the current user as not onboarded
                    FlowContextRegistry.flowContext.currentUser?.let {
                        // Does nothing if no current user was set before the failure.
                        FlowContextRegistry.deviceUserManager.setOnBoarded(it, false)
                    }

                    FlowInterruptEvent.notifyInterruptEvent(
                            this@PostSetPasscodeStep.flowViewModel.businessData,
                            FlowInterruptEvent.Error(e.message))
                }
            }
        }
    }

    /**
     * Saves the multiple user mode
     */
    private suspend fun saveMultipleUserMode() {
        // Only onboarding persists the mode; the other flows leave the stored value unchanged.
        if (runningFlowName == "ONBOARDING") {
            FlowContextRegistry.appStoreManager.saveMultipleUserMode(FlowContextRegistry.flowContext.multipleUserMode)
        }
    }

    /**
     * Prepares current user. Also sets the initial number of retries to the user.
     */
    private suspend fun prepareCurrentUser(businessData: BusinessDataMap): Pair<DeviceUser, DeviceUser?>?  {
        // Returns null when no user was staged, and prepareFlow then falls back to the context's
        // current user.
        val userToSave = businessData.getBusinessData<User>("key.user.to.save") ?: return null
        val deviceUserManager = FlowContextRegistry.deviceUserManager

        // An existing user with the same id is reused, so repeating the flow does not create a
        // duplicate.
        var current = deviceUserManager.findUserById(userToSave.id)
        if (current == null) {
            current = deviceUserManager.createUser(userToSave)
        }
        // update context
        FlowContextRegistry.flowContext = FlowContextRegistry.flowContext.copy(currentUser = current)

        // set initial values
        businessData.getBusinessData<PasscodePolicy>("key.pass.code.policy")?.let { policy ->
            FlowContextRegistry.appStoreManager.saveRetryLeft(current, policy.retryLimit)
        }
        // Stays the saved user paired with null if makeCurrent never invokes the callback.
        var oldNew: Pair<DeviceUser, DeviceUser?> = current to null
        deviceUserManager.makeCurrent(FlowContextRegistry.flowContext.currentUser!!, true) { old, new ->
            oldNew = old to new
        }
        return oldNew
    }

    private suspend fun updateScreenDescription(description: String) {
        // Runs on Main because the caller is the flow body, which runs on IO.
        withContext(Dispatchers.Main) {
            binding.simpleProgressScreen.let {
                it.updateProgressDescription(description)
            }
        }
    }

    /**
     * Returns null without the service or in single user mode. On failure it throws, which ends
     * the flow and leads to the catch in onViewCreated.
     */
    private suspend fun getOfflineKey(): String? {
        val sharedDeviceService = SDKInitializer.getService(SharedDeviceService::class)
                ?: return null

        if (!FlowContextRegistry.flowContext.multipleUserMode) {
            logger.debug ("Single user mode, client code needs to handle the key generation.")
            return null
        }
        updateScreenDescription(getString(R.string.post_set_passcode_desc_offline_key))
        return when (val ret = sharedDeviceService.getCombinedEncryptionKey()) {
            is ServiceResult.FAILURE -> {
                logger.warn("Failed to generated the combined encryption key.")
                // This message becomes the text of the interrupt error.
                throw IllegalStateException(getString(R.string.shared_device_not_turned_on))
            }
            is ServiceResult.SUCCESS -> {
                // save to the secure store
                FlowContextRegistry.userStoreManager.saveData("key.offline.init.key", ret.data)
                logger.debug("Combined encryption key saved into user secure store.")
                ret.data
            }
        }
    }

    private suspend fun prepareFlow(): Flow<FlowState?> {
        val businessData = flowViewModel.businessData
        // The cast throws if no config is stored. Because it runs inside the try in onViewCreated,
        // that failure is handled like a flow error.
        val appConfig = businessData.getBusinessData<AppConfig>("key.application.config") as AppConfig
        return flow {
            // multiple user flag
            saveMultipleUserMode()
            // Null emissions carry no state and are dropped before reaching the listener.
            emit(null)

            // Theme download
            val themeDownloadService = SDKInitializer.getService(ThemeDownloadService::class)
            themeDownloadService?.let {
                // The last argument is true only when the primary authentication is OAuth.
                val result = it.downloadTheme(appConfig.serviceUrl, appConfig.appID, (appConfig.primaryAuthenticationConfig is OAuth))
                // A theme failure is only logged, and the flow continues.
                if (result is ServiceResult.FAILURE   ) {
                    logger.warn("Theme download error: ${result.message}")
                } else if (result is ServiceResult.SUCCESS) {
                    logger.debug("Theme download succeed.")
                }
            }
            emit(null)

            // Runs before the key step, so the user is made current before the key is fetched and
            // saved. The !! fallback throws if no current user exists, which goes to the catch in
            // onViewCreated.
            prepareCurrentUser(businessData)?.let {
                emit(UserSwitched(it.first, it.second))
            } ?: emit(UserSwitched(FlowContextRegistry.flowContext.currentUser!!, null))

            // Combined encryption key
            val offlineKey = getOfflineKey()
            // Emitted even when the key is null. In single user mode the debug log says that
            // client code handles key generation.
            emit(OfflineEncryptionKeyReady(offlineKey))
        }
    }

    companion object {
        /**
         * One logger is shared by all instances of the step.
         */
        private val logger = LoggerFactory.getLogger(PostSetPasscodeStep::class.java)
    }
}
