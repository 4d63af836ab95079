/*
 * Models the events a flow reports as a sealed hierarchy in which each subclass carries its
 * payload and overrides notify to hand that payload to the matching FlowStateListener callback.
 * Callers build a state and call notify with a listener. Two states also change shared global
 * state first: app config completion and user switching each store a modified copy of the
 * registry's flow context before calling the listener, so the listener can already read the new
 * context.
 */
package com.sap.cloud.mobile.flowv2.ext

import com.sap.cloud.mobile.flowv2.core.FlowContext
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.foundation.ext.AppExtensionService
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.settings.policies.ClientPolicies
import com.sap.cloud.mobile.foundation.user.DeviceUser

import okhttp3.OkHttpClient

sealed class FlowState {

    open suspend fun notify(listener: FlowStateListener) {}

    data class AppConfigCompleted(val appConfig: AppConfig): FlowState() {
        override suspend fun notify(listener: FlowStateListener) {
            // Copy keeps every other context field and replaces only appConfig; the copy is stored
            // before the extension service and the listener run.
            FlowContextRegistry.setFlowContext(FlowContextRegistry.flowContext.copy(appConfig = appConfig))
            // Because of the safe call, when no AppExtensionService is found the service update is
            // skipped, but the listener is still called.
            SDKInitializer.getService(AppExtensionService::class)?.updateAppConfig(appConfig = appConfig, replace = true)
            listener.onAppConfigRetrieved(appConfig)
        }
    }

    data class ClientPolicyRetrieved(val policies: ClientPolicies): FlowState() {
        override suspend fun notify(listener: FlowStateListener) {
            listener.onClientPolicyRetrieved(policies)
        }
    }

    data class ConsentStatus(val consents: List<Pair<ConsentType, Boolean>>): FlowState() {
        override suspend fun notify(listener: FlowStateListener) {
            listener.onConsentStatusChange(consents)
        }
    }

    object HostTokenRenewed : FlowState() {
        override suspend fun notify(listener: FlowStateListener) {
            listener.onHostTokenRenewed()
        }
    }

    /**
     * The key defaults to null, and a null key is passed to the listener unchanged.
     */
    data class OfflineEncryptionKeyReady(val key: String? = null): FlowState() {
        override suspend fun notify(listener: FlowStateListener) {
            listener.onOfflineEncryptionKeyReady(key)
        }
    }

    data class OkHttpClientReady(val httpClient: OkHttpClient): FlowState() {
        override suspend fun notify(listener: FlowStateListener) {
            listener.onOkHttpClientReady(httpClient)
        }
    }

    data class PasscodeForgot(val userId: String): FlowState() {
        override suspend fun notify(listener: FlowStateListener) {
            listener.onPasscodeForgot(userId)
        }
    }

    /**
     * The second array may be null; both arrays are forwarded by reference.
     */
    data class PasscodeUpdated(val codes: Pair<CharArray, CharArray?>): FlowState() {
        override suspend fun notify(listener: FlowStateListener) {
            listener.onPasscodeUpdated(codes.first, codes.second)
        }
    }

    data class UnlockWithPasscode(val code: CharArray) : FlowState() {
        override suspend fun notify(listener: FlowStateListener) {
            listener.onUnlockWithPasscode(code)
        }

        /**
         * The data-class default would compare the CharArray by reference; contentEquals and
         * contentHashCode compare characters, so two states holding the same passcode are equal
         * and hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as UnlockWithPasscode
            return code.contentEquals(other.code)
        }

        override fun hashCode(): Int {
            return code.contentHashCode()
        }


    }

    data class UserSwitched(val currentUser: DeviceUser, val oldUser: DeviceUser?): FlowState() {
        override suspend fun notify(listener: FlowStateListener) {
            // A null oldUser stores null as previousUser, clearing any earlier value before the
            // listener is told.
            FlowContextRegistry.setFlowContext(FlowContextRegistry.flowContext.copy(previousUser = oldUser))
            listener.onUserSwitched(currentUser, oldUser)
        }
    }

}
