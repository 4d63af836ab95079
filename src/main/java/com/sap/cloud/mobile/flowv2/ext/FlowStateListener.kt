package com.sap.cloud.mobile.flowv2.ext

import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.settings.policies.ClientPolicies
import com.sap.cloud.mobile.foundation.user.DeviceUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 *  Base class to get important state change callback within a flow, such as the app config being retrieved.
 *  Specific flow UI customizations can be implemented in these callback methods (e.g. show/hide branding image).
 */
@Suppress("EmptyFunctionBlock")
open class FlowStateListener {

    /**
     * Called when AppConfig has been retrieved
     */
    open fun onAppConfigRetrieved(appConfig: AppConfig){}

    /**
     * Called when client policy has been retrieved
     */
    open fun onClientPolicyRetrieved(policies: ClientPolicies){}

    /**
     * Called when an OkHttpClient object has been created
     */
    open fun onOkHttpClientReady(httpClient: OkHttpClient){}

    /**
     * Called when offline encryption key has been retrieved
     */
    open fun onOfflineEncryptionKeyReady(key: String?){}

    /**
     * CAlled when logon token has been renewed
     */
    open fun onHostTokenRenewed(){}

    /**
     * Called when the consent status of the registered informed consents may have changed
     * @param consents The list of informed consent status that may have been changed
     */
    open fun onConsentStatusChange(consents: List<Pair<ConsentType,Boolean>>){}

    /**
     * Called when user has been locked
     */
    open fun onApplicationLocked(){}

    /**
     * Called when user has been unlocked through single sign-on in multiple user mode
     */
    open fun onUnlockWithPasscode(code: CharArray){}

    /**
     * Called when user has been switched
     */
    open fun onUserSwitched(newUser: DeviceUser, oldUser: DeviceUser?){}

    /**
     * Called when passcode has been updated
     */
    open fun onPasscodeUpdated(newCode: CharArray, oldCode: CharArray?){}

    /**
     * Called when user forgot passcode with reset option, except by data loss and single user mode
     */
    open fun onPasscodeForgot(userId: String){}

    /**
     * Called when local data has been reset in single user mode
     */
    open fun onApplicationReset(){}

    /**
     * Called when an entire flow ends, because of successful activation, abort when in foreground, etc.
     */
    open fun onFlowFinished(flowName: String? = null){}

    /**
     * Internal to the module, so only flow code can raise state notifications; apps only override
     * the open callbacks.
     */
    internal companion object {
        val logger: Logger = LoggerFactory.getLogger(FlowStateListener::class.java)

        /**
         * Notify listener with the provided flow state.
         * For internal usage only.
         */
        internal suspend fun onFlowStateChanged(state: FlowState): Boolean {
            // Listener callbacks run on the IO dispatcher, never on the caller's thread, so an
            // override that touches views must switch back to the main thread itself.
            return withContext(Dispatchers.IO) {
                // With no listener registered on the current flow context, nothing is notified and
                // the result is false, the same as a failed callback.
                val listener = FlowContextRegistry.getFlowContext().flowStateListener ?: return@withContext false
                try {
                    // The state decides which callback is invoked, so this companion needs no
                    // knowledge of the individual callbacks.
                    state.notify(listener)
                    true
                } catch (err: Exception) {
                    // A throwing listener is logged and reported as false instead of propagating,
                    // so a faulty customization cannot abort the flow that raised the state
                    // change.
                    logger.warn("WARN: flow state listener error: ${err.message}")
                    false
                }
            }
        }
    }
}
