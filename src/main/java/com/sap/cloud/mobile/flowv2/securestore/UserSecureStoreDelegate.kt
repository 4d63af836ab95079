package com.sap.cloud.mobile.flowv2.securestore

import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.ext.ConsentType
import com.sap.cloud.mobile.foundation.authentication.OAuth2Token
import com.sap.cloud.mobile.foundation.common.EncryptionState
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.settings.SharedDeviceService
import com.sap.cloud.mobile.foundation.user.DeviceUser
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class UserSecureStoreDelegate {
    companion object {

        /**
         * Keys the flow owns; getData refuses them and saveData, saveDataAsync and removeData
         * refuse them plus the service host key.
         */
        internal val keys = listOf(
            "basic.user.name", "basic.password", KEY_CONSENT_USAGE,
            KEY_CONSENT_CRASH, KEY_OFFLINE_INIT_KEY, KEY_FORCE_CHANGE_WITH_NEW_POLICY
        )

        /**
         * return UserSecureStoreDelegate instance
         */
        @JvmStatic
        fun getInstance(): UserSecureStoreDelegate {
            return FlowContextRegistry.userSecureStoreDelegate
        }

        /**
         * Store key for the basic authentication user name
         */
        const val KEY_USER = "basic.user.name"

        /**
         * Store key for basic authentication
         */
        const val KEY_PASSWORD = "basic.password"

        /**
         * The key for usage user consent status
         */
        const val KEY_CONSENT_USAGE = "key.consent.usage"

        /**
         * The key for crash report user consent status
         */
        const val KEY_CONSENT_CRASH = "key.consent.crash"

        /**
         * The key for offline initDefaults encryption key
         */
        const val KEY_OFFLINE_INIT_KEY = "key.offline.init.key"

        const val KEY_FORCE_CHANGE_WITH_NEW_POLICY = "key.force.change.passcode.with.new.policy"
    }

    /**
     * Precondition for every guarded store access: the flow context is initialized and the user
     * store is open, otherwise IllegalStateException.
     */
    private fun checkRequirement() {
        if (!FlowContextRegistry.initialized) {
            throw IllegalStateException("Flow context is not initialized yet.")
        }
        if (!FlowContextRegistry.userStoreManager.isStoreOpen()) {
            throw IllegalStateException("User secure store is not opened yet.")
        }
    }

    /**
     * forRead selects the narrower read check; any other value adds the service host to the
     * protected set.
     */
    private fun isFlowUsedKey(key: String, forRead: Boolean = true): Boolean {
        return if (forRead) {
            keys.contains(key)
        } else {
            // For writes, the host of the configured service URL is also protected, so callers
            // cannot overwrite or remove the OAuth token that getOAuthToken reads; reads stay open
            // for that key.
            keys.contains(key) || key == (FlowContextRegistry.flowContext.appConfig?.let { URI.create(it.serviceUrl).host })
        }
    }

    /**
     * Get OAuth token from secure store if any.
     */
    fun getOAuthToken(): OAuth2Token? {
        return FlowContextRegistry.flowContext.appConfig?.let { appConfig ->
            val serviceUrl = appConfig.serviceUrl
            // Reads the token stored under the service URL host, which getData allows because read
            // protection covers only the fixed keys list.
            getData<OAuth2Token>(URI.create(serviceUrl).host!!)
        }
    }

    /**
     * Read data from user secure store with specified key which should not be protected key by the flow.
     */
    fun <T> getData(key: String): T {
        checkRequirement()
        if (isFlowUsedKey(key)) throw IllegalStateException("Protected data is not readable.")
        return FlowContextRegistry.userStoreManager.getData<T>(key) as T
    }

    /**
     * return the offline encryption key stored in the user secure store
     */
    fun getOfflineEncryptionKey() : String {
        // Fails before the store checks when SharedDeviceService was not registered at
        // initialization.
        if (SDKInitializer.getService(SharedDeviceService::class) == null)
            throw IllegalStateException("Offline feature not enabled during initialization, please initialize SharedDeviceService.")
        checkRequirement()
        // Reads the protected offline key directly, since getData would reject it.
        return FlowContextRegistry.userStoreManager.getData<String>(KEY_OFFLINE_INIT_KEY) as String
    }

    /**
     * Saves data into user secure store using provided key which cannot be flow used key. Callers should listen
     * for optional result and exception notifications by providing an instance of a
     * [ServiceListener].
     *
     * @param key String containing the unique key to use when storing the data.
     * @param value The data to be stored for the specified key.
     * @param listener Provides status result and exceptions including a
     * [ServiceResult.SUCCESS] result with a null value if
     * the store operation is successful or a [ServiceResult.FAILURE] result if there is
     * an exception (with an optional human readable string description) or null if none were
     * provided.
     */
    fun <T> saveData(key: String, value: T, listener: ServiceListener<Any?>? = null) {
        // Runs on the main dispatcher and returns before the store is touched, so a following
        // getData may not see the value yet.
        MainScope().launch {
            try {
                checkRequirement()
                if (isFlowUsedKey(key, false)) throw IllegalStateException("Protected data cannot be overwrite.")
                FlowContextRegistry.userStoreManager.saveData(key, value)
                listener?.onServiceDone(ServiceResult.SUCCESS(null))
            } catch (e: Exception) {
                // Without a listener the exception is rethrown inside the coroutine, so it goes to
                // MainScope's uncaught handler rather than back to the caller of saveData.
                if (listener != null)
                    listener.onServiceDone(ServiceResult.FAILURE(e.message ?: "Unknown error saving data into secure store."))
                else throw e
            }
        }
    }

    /**
     * Saves data to user secure store using provided key which cannot be flow used key. This function is a suspending call and it is intended to be used inside suspending
     * functions. Callers should wrap the function call in a try-catch block to capture exceptions that can be thrown when the store operation fails.
     *
     * @param key String containing the unique key to use when storing the data.
     * @param value The data to be stored for the specified key.
     */
    suspend fun <T> saveDataAsync(key: String, value: T) {
        checkRequirement()
        if (isFlowUsedKey(key, false)) throw IllegalStateException("Protected data cannot be overwrite.")
        FlowContextRegistry.userStoreManager.saveData(key, value)
    }

    /**
     * Saves data to the user secure store for the specified key which should not be flow used key, without a
     * result listener.
     *
     * @param key String containing the unique key to use when storing the data.
     * @param value The data to be stored for the specified key.
     */
    fun <T> saveData(key: String, value: T) {
        saveData(key, value, null)
    }

    /**
     * Removes data from user secure store using specified key synchronously which should not be flow used key.
     * Callers should wrap the function call in a try-catch block to capture exceptions that
     * can be thrown when the store operation fails.
     *
     * @param key String containing the unique key to use when deleting the data.
     */
    fun removeData(key: String) {
        // Blocks the calling thread until the clear finishes, so exceptions from checkRequirement
        // or the protected key test reach the caller directly.
        runBlocking(Dispatchers.IO) {
            checkRequirement()
            if (isFlowUsedKey(key, false)) throw IllegalStateException("System property cannot be removed.")
            FlowContextRegistry.userStoreManager.clearData(key)
        }
    }

    /**
     * Returns whether the user store is open.
     *
     * @return true if the user store is open.
     */
    fun isUserStoreOpen(): Boolean {
        // Any exception from the store manager, such as an uninitialized registry, is reported as
        // a closed store instead of propagating.
        return try {
            FlowContextRegistry.userStoreManager.isStoreOpen()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns the current encryption state of the user store.
     *
     * @return an EncryptionState enum indicating whether or not the user store is
     * currently encrypted.
     */
    fun getUserStoreEncryptionState(): EncryptionState {
        return FlowContextRegistry.userStoreManager.getStoreState()
    }

    /**
     * return consent status
     */
    fun getConsentStatus(type: ConsentType = ConsentType.USAGE): Boolean {
        checkRequirement()
        // Every type other than USAGE maps to the crash consent key.
        val key = if (type == ConsentType.USAGE) KEY_CONSENT_USAGE else KEY_CONSENT_CRASH
        // A missing value counts as not agreed.
        return FlowContextRegistry.userStoreManager.getData<Boolean>(key) ?: false
    }

    suspend fun getRuntimeMultipleUserMode(): Boolean? {
        return FlowContextRegistry.appStoreManager.getMultipleUserMode()
    }

    /**
     * Despite the name, this blocks the caller on the IO dispatcher until the suspend call
     * returns.
     */
    fun getRuntimeMultipleUserModeAsync(): Boolean? {
        return runBlocking(Dispatchers.IO) {
            getRuntimeMultipleUserMode()
        }
    }

    suspend fun getUserInfoById(userId: String): DeviceUser? {
        return FlowContextRegistry.deviceUserManager.findUserById(userId)
    }

    /**
     * Blocks the caller on the IO dispatcher until the lookup completes; null when no user
     * matches.
     */
    fun getUserInfoByIdAsync(userId: String): DeviceUser? {
        return runBlocking(Dispatchers.IO) {
            getUserInfoById(userId)
        }
    }

    /**
     * Saves the consent status for the given consent type
     */
    fun updateConsentStatus(consentType: ConsentType, agreed: Boolean) {
        // Writes directly through the store manager, bypassing the protected key check, because
        // consent keys are flow owned; it skips checkRequirement and runs fire and forget, so
        // failures are not reported.
        CoroutineScope(Dispatchers.IO).launch {
            when (consentType) {
                ConsentType.USAGE -> FlowContextRegistry.userStoreManager.saveData(KEY_CONSENT_USAGE, agreed)
                else -> FlowContextRegistry.userStoreManager.saveData(KEY_CONSENT_CRASH, agreed)
            }
        }
    }
}
