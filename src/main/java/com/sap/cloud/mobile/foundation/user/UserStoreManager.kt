/*
 * Manages one user's encrypted key-value store: it picks which of two database names to use, opens
 * the store with a key that EncryptionUtil returns for an alias derived from the user's store
 * name, and switches between no-passcode, passcode and biometric protection. initStore must run
 * first, because userStore and storeAlias are lateinit and every other method reads one of them.
 * Blocking store and key work runs on Dispatchers.IO inside suspend functions. Passcode arrays and
 * the key bytes passed to the private open are overwritten after use. upgradeIfNecessary moves an
 * older database to the newer name and reopens it through the same init and open path.
 */
package com.sap.cloud.mobile.foundation.user

import android.content.Context
import com.sap.cloud.mobile.foundation.authentication.OAuth2Token
import com.sap.cloud.mobile.foundation.common.EncryptionError
import com.sap.cloud.mobile.foundation.common.EncryptionState
import com.sap.cloud.mobile.foundation.common.EncryptionUtil
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent
import com.sap.cloud.mobile.foundation.securestore.OpenFailureException
import com.sap.cloud.mobile.foundation.securestore.SecureKeyValueStore
import java.util.Arrays
import javax.crypto.Cipher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * UserStoreManager handles operations on the secure store, i.e. [SecureKeyValueStore].
 */
class UserStoreManager(private val context: Context) {
    companion object {
        private val logger = LoggerFactory.getLogger(UserStoreManager::class.java)
    }

    /**
     * Set only by initStore; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var userStore: SecureKeyValueStore
        private set
    /**
     * Always derived from secureStoreName, even when the store uses secureStoreName2, so the alias
     * stays the same across an upgrade.
     */
    lateinit var storeAlias: String
        private set

    suspend fun initStore(user: DeviceUser, forceReset: Boolean = false) {
        withContext(Dispatchers.IO) {
            // The older name is tried first. For example, on a fresh install no database exists
            // under it, so the store falls back to secureStoreName2.
            userStore = SecureKeyValueStore(context, user.secureStoreName)
            if (!userStore.storeExists()) {
                // Use the newer version of secure store
                userStore = SecureKeyValueStore(context, user.secureStoreName2)
                logger.debug("secure store manager version 2.")
            }

            storeAlias = "${user.secureStoreName}_alias"
            // Deletes whichever store was just chosen, together with its alias, after storeAlias
            // has been set.
            if (forceReset) {
                resetStore()
            }
        }
    }

    suspend fun openStore() {
        withContext(Dispatchers.IO) {
            if (!isStoreOpen()) {
                // Without a passcode or cipher, a key can come only from the NO_PASSCODE or INIT
                // state. Any other state throws.
                val state = EncryptionUtil.getState(storeAlias)
                if (state in listOf(EncryptionState.NO_PASSCODE, EncryptionState.INIT)) {
                    userStore.open(EncryptionUtil.getEncryptionKey(storeAlias))
                } else {
                    throw IllegalStateException("Cannot open the secure store without passcode or cipher.")
                }
            }
        }
    }

    /**
     * The passcode is blanked in finally, whether key lookup or opening fails, so the caller's
     * array holds only spaces afterwards.
     */
    suspend fun openStore(code: CharArray) {
        withContext(Dispatchers.IO) {
            if (!isStoreOpen()) {
                try {
                    val encryptionKey = EncryptionUtil.getEncryptionKey(storeAlias, code)
                    open(encryptionKey)
                } finally {
                    Arrays.fill(code, ' ')
                }
            }
        }
    }

    suspend fun openStore(cipher: Cipher) {
        withContext(Dispatchers.IO) {
            if (!isStoreOpen()) {
                val encryptionKey = EncryptionUtil.getEncryptionKey(storeAlias, cipher)
                open(encryptionKey)
            }
        }
    }

    /**
     * Returns Unit when a passcode is first set, or when the state matches neither group. Returns
     * the old code array when changing a passcode, even if the new and old codes are equal and
     * nothing is changed.
     */
    suspend fun enablePasscode(code: CharArray, oldCode: CharArray? = null): Any {
        return withContext(Dispatchers.IO) {
            val state = EncryptionUtil.getState(storeAlias)
            if (state in listOf(EncryptionState.NO_PASSCODE, EncryptionState.INIT)) {
                EncryptionUtil.enablePasscode(storeAlias, code)
                Unit
            } else if (state in listOf(EncryptionState.PASSCODE_ONLY, EncryptionState.PASSCODE_BIOMETRIC)) {
                // In a passcode state a missing oldCode throws instead of silently setting a new
                // passcode.
                val cs = oldCode ?: throw IllegalStateException("Old passcode is needed when changing passcode")
                if (!Arrays.equals(code, cs)) {
                    // Biometric is disabled with the old code before the passcode change, while
                    // the old code still unlocks the alias.
                    if (getStoreState() == EncryptionState.PASSCODE_BIOMETRIC) {
                        EncryptionUtil.disableBiometric(storeAlias, cs)
                    }
                    EncryptionUtil.changePasscode(storeAlias, cs, code)
                }
                cs
            } else {
                Unit
            }
        }
    }

    suspend fun closeStore() {
        withContext(Dispatchers.IO) {
            if (userStore.isOpen()) {
                userStore.close()
            }
        }
    }

    /**
     * An exception from either delete is logged and reported as false. If deleteStore throws, the
     * alias is not deleted.
     */
    suspend fun resetStore(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                userStore.deleteStore(context)
                EncryptionUtil.delete(storeAlias)
                true
            } catch (e: Exception) {
                logger.error("Failed to reset the secure store: ${e.message}")
                false
            }
        }
    }

    fun isStoreOpen(): Boolean = userStore.isOpen()

    /**
     * Verify the passcode by opening the store.
     * @param code The passcode
     * @return true if the code is valid.
     */
    suspend fun verifyPasscode(code: CharArray): Boolean {
        // The store is closed first because openStore does nothing on an already open store, so
        // the code would otherwise go untested. A wrong code leaves the store closed.
        return withContext(Dispatchers.IO) {
            closeStore()
            try {
                openStore(code)
                true
            } catch (ex: Exception) {
                false
            }
        }
    }

    @JvmOverloads
    suspend fun <T> saveData(key: String, value: T, notify: Boolean = true) {
        withContext(Dispatchers.IO) {
            userStore.put(key, value)
            // Events are fired only for OAuth2Token values.
            if (value is OAuth2Token && notify) {
                ApplicationStates.fireEvent(SDKEvent.HostTokenRenewed)
            }
        }

    }

    /**
     * Not a suspend function, so it runs on the caller's thread. It returns null while the store
     * is closed.
     */
    fun <T> getData(key: String): T? {
        if (userStore.isOpen()) {
            return userStore[key]
        }
        return null
    }

    suspend inline fun clearData(vararg keys: String) {
        withContext(Dispatchers.IO) {
            keys.forEach {
                userStore.remove(it)
            }
        }

    }

    suspend inline fun disableBiometric(code: CharArray) {
        withContext(Dispatchers.IO) {
            EncryptionUtil.disableBiometric(storeAlias, code)
        }
    }

    suspend fun enableBiometric(code: CharArray, cipher: Cipher) {
        withContext(Dispatchers.IO) {
            EncryptionUtil.enableBiometric(storeAlias, code, cipher)
        }
    }

    @Throws(EncryptionError::class)
    fun getCipher(): Cipher {
        return EncryptionUtil.getCipher(storeAlias)
    }

    fun getStoreState(): EncryptionState {
        return EncryptionUtil.getState(storeAlias)
    }

    @Throws(OpenFailureException::class)
    private fun open(encryptionKey: ByteArray) {
        try {
            if (!userStore.isOpen()) {
                userStore.open(encryptionKey)
            }
        } finally {
            Arrays.fill(encryptionKey, 0.toByte()) /* clear private key material from memory */
        }
    }

    /**
     * Upgrade the previous secure store database. If previous database rename is not successful, return false without
     * deleting the previous database.
     *
     * @param user The DeviceUser instance to provide a new database name.
     * @param code The passcode if the app lock is enabled before.
     * @return true if the previous database is upgraded and the store is opened successfully.
     */
    suspend fun upgradeIfNecessary(user: DeviceUser, code: CharArray?): Boolean {
        // Returns false, changing nothing, when no older database exists, when passcode presence
        // does not match the state, or when the rename fails.
        return withContext(Dispatchers.IO) {
            val file = context.getDatabasePath(user.secureStoreName)
            if (!file.exists()) {
                logger.debug("Previous version database not found, upgrade is not needed.")
                return@withContext false
            }

            val storeState = getStoreState()
            // For example, PASSCODE_ONLY with a null code fails this check, and so does
            // NO_PASSCODE with a non-null code.
            if (storeState in listOf(EncryptionState.PASSCODE_ONLY, EncryptionState.PASSCODE_BIOMETRIC) && code == null
                || storeState in listOf(EncryptionState.INIT, EncryptionState.NO_PASSCODE) && code != null) {
                logger.debug("Make sure the passcode is provided with the right secure store state.")
                return@withContext false
            }

            // Close the store before renaming its database.
            if (isStoreOpen()) closeStore()

            // The old file is moved to the newer name, so afterwards only the newer database
            // exists.
            if (!file.renameTo(context.getDatabasePath(user.secureStoreName2))) {
                logger.debug("Failed to rename the secure store.")
                return@withContext false
            }

            // Re-init the store with the renamed database.
            initStore(user)

            // Try to open the store.
            if (code != null) openStore(code) else openStore()

            // Confirms the open took effect before reporting success.
            if (!isStoreOpen()) {
                logger.warn("The provided passcode cannot open the upgraded store.")
                return@withContext false
            }

            return@withContext true
        }
    }

}
