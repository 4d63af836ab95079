/*
 * Keeps an app configuration and per-user OAuth2 tokens as text rows in a single table of a
 * SecureDatabaseStore, keyed by the id column. The store is built on construction but opened
 * lazily, since every public method calls openStore first with a key from EncryptionUtil. Writes
 * run on the IO dispatcher under one shared Mutex, each inside an exclusive transaction, while
 * reads take no lock. The config row uses a fixed id with current set to 0, and token rows use the
 * userId as id, with current = 1 marking the active user.
 */
package com.sap.cloud.mobile.foundation.ext

import android.content.Context

import com.sap.cloud.mobile.foundation.authentication.OAuth2Token
import com.sap.cloud.mobile.foundation.common.EncryptionUtil
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.securestore.CreateDatabaseCallback
import com.sap.cloud.mobile.foundation.securestore.SecureDatabaseStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.slf4j.LoggerFactory

class AppExtensionStore(private val context: Context) {

    /**
     * The callback creates the table only when the database is first created; with DB_VERSION at 1
     * the upgrade hook does nothing.
     */
    private val store: SecureDatabaseStore = SecureDatabaseStore(context, APP_EXT_STORE_NAME, DB_VERSION, object : CreateDatabaseCallback {
        override fun onCreate(database: SecureDatabaseStore) {
            database.executeUpdate(SQL_CRT_TABLE)
        }

        override fun onUpgrade(database: SecureDatabaseStore, oldVersion: Int, newVersion: Int) {
        }
    })

    /**
     * The isOpen check makes repeated calls cheap, so every method calls this first rather than
     * relying on an earlier caller.
     */
    fun openStore() {
        if (!store.isOpen()) {
            val key = EncryptionUtil.getEncryptionKey(APP_EXT_STORE_ALIAS)
            store.open(key)
        }
    }

    /**
     * Shared by every writer and by reset, so their transactions never overlap; readers do not
     * take it.
     */
    private val mutex = Mutex()

    suspend fun saveAppConfig(appConfig: AppConfig) = withContext(Dispatchers.IO) {
        // The existence check runs under the lock, so concurrent saves see each other's rows.
        mutex.withLock {
            // getAppConfig does not take the mutex, so calling it while the lock is held does not
            // deadlock.
            val isExist = getAppConfig() != null
            openStore()
            store.beginExclusiveTransaction()
            try {
                if (isExist) {
                    logger.debug("Updating exist app config...")
                    // Current is always written as 0 for the config row, so
                    // SQL_QUERY_CURRENT_TOKEN never returns it as a token.
                    store.executeUpdate(SQL_UPT_DATA, appConfig.toString(), 0, VAL_APP_CONFIG_ID)
                } else {
                    logger.debug("Inserting new app config...")
                    store.executeUpdate(SQL_INSERT_DATA, VAL_APP_CONFIG_ID, appConfig.toString(), 0)
                }
                store.commit()
            } catch (e: Exception) {
                // The rollback releases the exclusive transaction before rethrowing, so the next
                // writer can begin its own.
                store.rollback()
                throw e
            }
        }
    }

    suspend fun getAppConfig(): AppConfig? = withContext(Dispatchers.IO) {
        openStore()
        var appConfig: AppConfig? = null
        store.executeQuery(SQL_QUERY_DATA_BY_ID, VAL_APP_CONFIG_ID).use { resultSet ->
            while (resultSet.next()) {
                // The id is the primary key, so at most one row matches; a null data column leaves
                // the result null.
                appConfig = resultSet.getString(COL_DATA)?.let { AppConfig.createAppConfigFromJsonString(it) }
            }
        }
        appConfig
    }

    // Save user token to DB, use userId as key id
    suspend fun saveUserToken(userId: String, token: OAuth2Token, current: Boolean = false) = withContext(Dispatchers.IO) {
        mutex.withLock {
            val isCurrent = if (current) 1 else 0
            openStore()
            store.beginExclusiveTransaction()
            // Deleting first and then inserting replaces any earlier row for this user, so the
            // insert never breaks the primary key; for example, saving twice for "u1" leaves one
            // row.
            store.executeUpdate(SQL_DEL_DATA_BY_ID, userId)
            store.executeUpdate(SQL_INSERT_DATA, userId, token.toString(), isCurrent)
            store.commit()
        }
    }

    suspend fun deleteUserToken(userId: String) = withContext(Dispatchers.IO) {
        mutex.withLock {
            openStore()
            store.beginExclusiveTransaction()
            store.executeUpdate(SQL_DEL_DATA_BY_ID, userId)
            store.commit()
        }
    }

    suspend fun updateCurrentToken(userId: String, current: Boolean = true) = withContext(Dispatchers.IO) {
        mutex.withLock {
            val isCurrent = if (current) 1 else 0
            openStore()
            store.beginExclusiveTransaction()
            // Only this user's flag changes; other rows keep current = 1 unless they are updated
            // separately.
            store.executeUpdate(SQL_UPT_CHANGE_CURRENT, isCurrent, userId)
            store.commit()
        }
    }

    suspend fun getCurrentUserToken(): Pair<String, String>? = withContext(Dispatchers.IO) {
        openStore()
        var userToken: Pair<String, String>? = null
        store.executeQuery(SQL_QUERY_CURRENT_TOKEN).use { resultSet ->
            while (resultSet.next()) {
                val userId = resultSet.getString(COL_ID)
                val token = resultSet.getString(COL_DATA)
                if (userId != null && token != null) {
                    userToken = Pair(userId, token)
                }
            }
        }
        userToken
    }

    /**
     * Not suspending and not locked, so it runs on the caller's thread and may read while a write
     * is in progress.
     */
    fun getUserTokenById(userId: String): Pair<String, String>? {
        openStore()
        val userResultSet = store.executeQuery(SQL_QUERY_DATA_BY_ID, userId)
        var userToken: Pair<String, String>? = null
        userResultSet.use { resultSet ->
            while (resultSet.next()) {
                val id = resultSet.getString(COL_ID)
                val token = resultSet.getString(COL_DATA)
                if (id != null && token != null) {
                    userToken = Pair(id, token)
                }
            }
        }
        return userToken
    }

    suspend fun reset() {
        mutex.withLock {
            try {
                // Opening first lets deleteStore act on an open store; any failure is logged and
                // swallowed, so reset never throws.
                openStore()
                store.deleteStore(context)
            } catch (e: Exception) {
                logger.warn("Widget store deletion error: ${e.message}")
            }
        }
    }

    companion object {

        private const val APP_EXT_STORE_ALIAS = "sap_ms_app_ext_store_alias"
        private const val APP_EXT_STORE_NAME = "sap_ms_app_ext_store"
        private const val VAL_APP_CONFIG_ID = "app_config"

        private const val COL_ID = "id"
        private const val COL_DATA = "data"
        private const val COL_CURRENT = "current"
        private const val TBL_NAME = "app_ext"

        private val logger = LoggerFactory.getLogger(AppExtensionStore::class.java)
        private const val DB_VERSION = 1

        /**
         * Data is a BLOB column but holds the toString text of AppConfig or OAuth2Token; current
         * is stored as 0 or 1.
         */
        private const val SQL_CRT_TABLE = """
            CREATE TABLE IF NOT EXISTS $TBL_NAME ($COL_ID TEXT NOT NULL PRIMARY KEY, $COL_DATA BLOB, $COL_CURRENT INT NOT NULL) 
        """
        private const val SQL_INSERT_DATA = """
            INSERT INTO $TBL_NAME ($COL_ID, $COL_DATA, $COL_CURRENT) VALUES ( ?, ?, ? )
        """
        private const val SQL_QUERY_CURRENT_TOKEN = """
            SELECT * FROM $TBL_NAME WHERE $COL_CURRENT = 1
        """
        private const val SQL_QUERY_DATA_BY_ID = """
            SELECT * FROM $TBL_NAME WHERE $COL_ID = ?
        """
        private const val SQL_DEL_DATA_BY_ID = """
            DELETE FROM $TBL_NAME WHERE $COL_ID = ?
        """
        private const val SQL_UPT_DATA = """
            UPDATE $TBL_NAME SET $COL_DATA = ?, $COL_CURRENT = ? WHERE $COL_ID = ?
        """
        private const val SQL_UPT_CHANGE_CURRENT = """
            UPDATE $TBL_NAME SET $COL_CURRENT = ? WHERE $COL_ID = ?
        """
    }
}
