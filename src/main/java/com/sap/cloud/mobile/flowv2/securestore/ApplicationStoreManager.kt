/*
 * Keeps one encrypted table, app_users, holding three kinds of row told apart by user_type: the
 * global app config (0), one row per device user with passcode policy, retries left, passcode set
 * time and usage store name (1), and the multiple user mode flag (2). Most methods switch to
 * Dispatchers.IO and call openStore first, which opens the database lazily with the key held under
 * the store's key alias. Each data write takes the shared mutex and runs inside an exclusive
 * transaction, while reads run without the lock. reset deletes the database and its key, and
 * closeStore closes it.
 */
package com.sap.cloud.mobile.flowv2.securestore

import android.content.Context
import com.sap.cloud.mobile.foundation.common.EncryptionError
import com.sap.cloud.mobile.foundation.common.EncryptionUtil
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.securestore.CreateDatabaseCallback
import com.sap.cloud.mobile.foundation.securestore.SecureDatabaseStore
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy
import com.sap.cloud.mobile.foundation.user.DeviceUser
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Manager class for the application store holding the app config and user specific passcode data.
 *
 * context - Application context
 */
class ApplicationStoreManager(private val context: Context) {
    /**
     * Held by every write and by reset so that their transactions on the shared store run one
     * after another; the read methods never acquire it.
     */
    private val mutex = Mutex()

    /**
     * When the database file is first created, onCreate runs CRT_TABLE to build the app_users
     * table; onUpgrade does nothing.
     */
    private val store = SecureDatabaseStore(
        callback = object : CreateDatabaseCallback {
            override fun onCreate(store: SecureDatabaseStore) {
                store.executeUpdate(CRT_TABLE)
            }

            override fun onUpgrade(store: SecureDatabaseStore, oldVersion: Int, newVersion: Int) {
            }
        },
        context = context,
        databaseName = APP_STORE_NAME,
        databaseVersion = APP_STORE_VERSION
    )

    /**
     * Opens the store only when it is not already open, so calling this before each query costs
     * nothing after the first success.
     */
    internal fun openStore() {
        if (isOpen()) return
        try {
            val key = EncryptionUtil.getEncryptionKey(APP_STORE_NAME_ALIAS)
            store.open(key)
            // Overwrites the key array with zeros once open has returned, leaving no key bytes in
            // this array.
            key.fill(0x00)
        } catch (ex: EncryptionError) {
            // The error is logged and swallowed, so the method returns normally and the store
            // stays closed.
            logger.error("Failed to open store", ex)
        }
    }

    internal fun isOpen(): Boolean = store.isOpen()

    /**
     * Get stored app config.
     *
     * @return app config
     */
    suspend fun getAppConfig(): AppConfig? = withContext(Dispatchers.IO) {
        openStore()
        var value: String? = null
        // The loop keeps the config of the last matching row; when no global row exists, value
        // stays null and the method returns null without parsing.
        store.executeQuery(QUERY_GET_APP_CONFIG).use { rs ->
            while (rs.next()) {
                value = rs.getString(COL_CONFIG)
            }
        }
        value?.let { AppConfig.createAppConfigFromJsonString(it) }
    }

    /**
     * Get whether multi user mode is enabled or not.
     *
     * @return enabled or not
     */
    suspend fun getMultipleUserMode(): Boolean? = withContext(Dispatchers.IO) {
        openStore()
        var value: Boolean? = null
        store.executeQuery(QUERY_GET_MULTIPLE_USER_MODE).use { rs ->
            while (rs.next()) {
                // The flag is true only for the exact text "true"; any other stored text, such as
                // "True", gives false, and no row gives null.
                value = rs.getString(COL_CONFIG) == true.toString()
            }
        }
        return@withContext value
    }

    /**
     * Persist the app config.
     *
     * @param appConfig app config to be saved
     */
    suspend fun saveAppConfig(appConfig: AppConfig) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                openStore()

                // Deleting the old global row and inserting the new one in a single transaction
                // replaces the config, so this path leaves at most one type 0 row.
                store.beginExclusiveTransaction()
                store.executeUpdate(QUERY_DEL_APP_CONFIG)
                // Each save gets a fresh random UUID as its id, because id is the table's primary
                // key and the global row has no natural id.
                store.executeUpdate(
                    QUERY_UPDATE_APP_CONFIG,
                    UUID.randomUUID().toString(),
                    appConfig.toString()
                )
                store.commit()
            }
        }
    }

    /**
     * Persist multi user mode feature flag.
     *
     * @param multipleUserMode feature flag to be saved
     */
    suspend fun saveMultipleUserMode(multipleUserMode: Boolean) {
        withContext(Dispatchers.IO) {
            // Do not override if it has already been saved
            if (getMultipleUserMode() != null) {
                logger.debug("Multiple user model already provided.")
                return@withContext
            }

            mutex.withLock {
                store.beginExclusiveTransaction()
                store.executeUpdate(
                    QUERY_INSERT_MULTIPLE_USER_MODE,
                    UUID.randomUUID().toString(),
                    multipleUserMode.toString().lowercase()
                )
                store.commit()
            }
        }
    }

    /**
     * Create a new user
     *
     * @param user new user
     * @return the new user
     */
    suspend fun createUser(user: DeviceUser): ApplicationUser = withContext(Dispatchers.IO) {
        mutex.withLock {
            openStore()
            // The usage store name written to the row is taken from the new ApplicationUser.
            val newUser = ApplicationUser(user.id)
            store.beginExclusiveTransaction()
            try {
                // The row starts with retry_left and pass_code_set_time at -1, which getRetryLeft
                // and getPasscodeSetTime report as null until a value is saved.
                store.executeUpdate(
                    QUERY_CRT_USER,
                    newUser.id,
                    newUser.usageStoreName
                )
                store.commit()
            } catch (ex: Exception) {
                // Rolls back before rethrowing, so a failed insert, for example a second user with
                // the same id violating the primary key, leaves no open transaction.
                store.rollback()
                throw ex
            }
            newUser
        }
    }

    /**
     * Get user specific passcodePolicy
     *
     * @param user user
     * @return passcodePolicy
     */
    suspend fun getUserPasscodePolicy(user: DeviceUser): PasscodePolicy? =
        findUser(user)?.policy

    /**
     * Save user specific passcodePolicy
     *
     * @param user user
     * @param policy passcodePolicy
     */
    suspend fun saveUserPasscodePolicy(user: DeviceUser, policy: PasscodePolicy? = null) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                openStore()

                // A null policy stores an empty config, which findUser reads back as a null
                // policy.
                val jsonString = policy?.toString() ?: ""
                // Without a policy the retry count becomes -1, meaning unlimited; with a policy
                // whose retryLimit is 5, retry_left is reset to 5.
                val retryLimit = policy?.retryLimit ?: -1

                store.beginExclusiveTransaction()
                store.executeUpdate(
                    QUERY_UPDATE_USER_PASS_CODE_POLICY,
                    jsonString,
                    retryLimit,
                    user.id
                )
                store.commit()
            }
        }
    }

    /**
     * Save user specific passcode retry left
     *
     * @param user user
     * @param left number left
     */
    suspend fun saveRetryLeft(user: DeviceUser, left: Int) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                openStore()

                store.beginExclusiveTransaction()
                store.executeUpdate(
                    QUERY_UPDATE_RETRY_LEFT,
                    left,
                    user.id
                )
                store.commit()
            }
        }
    }

    /**
     * Get user specific retry left count, null if number is unlimited or unknown
     *
     * @param user user
     * @return retry left count
     */
    suspend fun getRetryLeft(user: DeviceUser): Int? = withContext(Dispatchers.IO) {
        // A stored -1 maps to null, meaning unlimited or unknown; a stored 3 returns 3, and a
        // missing user also returns null.
        findUser(user)?.takeIf { it.passCodeRetryLeft != -1 }?.passCodeRetryLeft
    }

    /**
     * Save user specific passcode set times
     *
     * @param user user
     * @param time passcode set time
     */
    suspend fun savePasscodeSetTime(user: DeviceUser, time: Long) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                openStore()

                store.beginExclusiveTransaction()
                store.executeUpdate(
                    QUERY_UPDATE_PASS_CODE_TIME,
                    time,
                    user.id
                )
                store.commit()
            }
        }
    }

    /**
     * Get user specific passcode set time, null if number is unlimited or unknown
     *
     * @param user user
     * @return time
     */
    suspend fun getPasscodeSetTime(user: DeviceUser): Long? =
        findUser(user)?.takeIf { it.passCodeSetTime != -1L }?.passCodeSetTime

    /**
     * Find user by user id
     *
     * @param user user
     * @return the stored user, or null if not found
     */
    suspend fun findUser(user: DeviceUser): ApplicationUser? = withContext(Dispatchers.IO) {
        openStore()
        var applicationUser: ApplicationUser? = null
        // The query matches on the primary key, so the loop runs at most once and the result is
        // null when the id is not stored.
        store.executeQuery(QUERY_SELECT_USER, user.id).use { rs ->
            while (rs.next()) {
                val userId = user.id
                val jsonString = rs.getString(COL_CONFIG)
                // Null or empty config text gives no policy instead of a parse attempt.
                val passCodePolicy = if (jsonString.isNullOrEmpty()) {
                    null
                } else {
                    PasscodePolicy.createFromJsonString(jsonString)
                }
                // A missing count falls back to -1, the same marker the getters turn into null.
                val left = rs.getInt(COL_PASS_CODE_RETRY_LEFT) ?: -1
                val setTime = rs.getInt64(COL_PASS_CODE_SET_TIME) ?: -1L
                // The schema declares usage_db_name NOT NULL, which is why the non-null assertion
                // is applied to this column.
                val databaseName = rs.getString(COL_USAGE_DB_NAME)!!
                applicationUser = ApplicationUser(
                    userId,
                    passCodePolicy,
                    left,
                    setTime,
                    databaseName
                )
            }
        }
        return@withContext applicationUser
    }

    /**
     * Delete user
     *
     * @param user user
     */
    suspend fun deleteUser(user: DeviceUser) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                openStore()
                store.beginExclusiveTransaction()
                // Only the matching app_users row is removed; the usage store named in that row is
                // not touched by this method.
                store.executeUpdate(
                    DEL_USER_BY_ID,
                    user.id
                )
                store.commit()
            }
        }
    }

    /**
     * Reset the underlying secure store.
     */
    suspend fun reset() {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                // Deletes the database and then the key under its alias while holding the mutex,
                // so no write transaction runs in between.
                store.deleteStore(context)
                EncryptionUtil.delete(APP_STORE_NAME_ALIAS)
            }
        }
    }

    /**
     * Close the underlying secure store.
     */
    fun closeStore() {
        // The check makes closing an already closed store do nothing.
        if (store.isOpen()) {
            store.close()
        }
    }

    /**
     * In every row kind the config column carries the type's data: app config text for type 0,
     * passcode policy text for type 1 and the flag text for type 2.
     */
    companion object {
        private const val APP_STORE_NAME = "sap_android_sdk_app_store"
        private const val APP_STORE_NAME_ALIAS = "sap_android_sdk_app_store_alias"

        private const val APP_STORE_VERSION = 1

        // CREATE
        private const val CRT_TABLE = """
            CREATE TABLE IF NOT EXISTS app_users (id TEXT NOT NULL PRIMARY KEY, config TEXT, usage_db_name TEXT NOT NULL, retry_left INT, pass_code_set_time INT, user_type INT)
        """

        // SELECT
        private const val QUERY_GET_APP_CONFIG = """
            SELECT config FROM app_users WHERE user_type = 0
        """
        private const val QUERY_GET_MULTIPLE_USER_MODE = """
            SELECT config FROM app_users WHERE user_type = 2
        """
        private const val QUERY_SELECT_USER = """
            SELECT * FROM app_users WHERE id = ?
        """

        // INSERT
        private const val QUERY_CRT_USER = """
            INSERT INTO app_users ( id, retry_left, pass_code_set_time, user_type, usage_db_name ) values ( ?, -1, -1, 1, ?)
        """
        /**
         * The fixed usage_db_name value only fills the NOT NULL column, since the flag row has no
         * usage store.
         */
        private const val QUERY_INSERT_MULTIPLE_USER_MODE = """
            INSERT INTO app_users ( id, config, user_type, usage_db_name) VALUES ( ?, ?, 2, "UM" )
        """
        // UPDATE
        private const val QUERY_UPDATE_APP_CONFIG = """
            INSERT INTO app_users ( id, config, user_type, usage_db_name) VALUES ( ?, ?, 0, "U" )
        """
        /**
         * Saving a policy also overwrites retry_left, so the remaining attempts start over from
         * the new limit.
         */
        private const val QUERY_UPDATE_USER_PASS_CODE_POLICY = """
            UPDATE app_users SET config = ?, retry_left = ? WHERE id = ?
        """
        private const val QUERY_UPDATE_RETRY_LEFT = """
            UPDATE app_users SET retry_left = ? WHERE id = ?
        """
        /**
         * The time is bound as a Long and read back with getInt64 in findUser, where -1 marks a
         * time that was never set.
         */
        private const val QUERY_UPDATE_PASS_CODE_TIME = """
            UPDATE app_users SET pass_code_set_time = ? WHERE id = ?
        """

        // DELETE
        private const val QUERY_DEL_APP_CONFIG = """
            DELETE FROM app_users WHERE user_type = 0
        """
        private const val DEL_USER_BY_ID = """
            DELETE FROM app_users WHERE id = ?
        """

        // Columns
        private const val COL_PASS_CODE_RETRY_LEFT = "retry_left"
        private const val COL_PASS_CODE_SET_TIME = "pass_code_set_time"
        private const val COL_CONFIG = "config"
        private const val COL_USER_ID = "id"
        private const val COL_USAGE_DB_NAME = "usage_db_name"
        private const val COL_USER_TYPE = "user_type"

        private const val USER_TYPE_GLOBAL = 0
        private const val USER_TYPE_NORMAL = 1
        private const val USER_TYPE_MULTIPLE_USER_MODE = 2

        private val logger: Logger = LoggerFactory.getLogger(ApplicationStoreManager::class.java)
    }
}
