package com.sap.cloud.mobile.foundation.user

import android.content.Context

import com.sap.cloud.mobile.foundation.common.EncryptionError
import com.sap.cloud.mobile.foundation.common.EncryptionUtil
import com.sap.cloud.mobile.foundation.common.PrimaryUserException
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.securestore.CreateDatabaseCallback
import com.sap.cloud.mobile.foundation.securestore.SecureDatabaseResultSet
import com.sap.cloud.mobile.foundation.securestore.SecureDatabaseStore

import java.util.Arrays

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.slf4j.LoggerFactory

/**
 * MAM device user manager
 *
 * A manager is bound to certain persistent state in which the users of the current device are stored. These users are
 * mobile application users that have had local authentication data established, for example, offline passcode.
 *
 * @property context The application context.
*/
class DeviceUserManager(private val context: Context) {

    private val mutex = Mutex()
    private var needReopen: Boolean = false

    internal val store = SecureDatabaseStore(
        context, LOCAL_USER_DB_NAME, DB_VERSION,
        object : CreateDatabaseCallback {
            override fun onCreate(store: SecureDatabaseStore) {
                store.executeUpdate(CRT_TABLE)
                store.executeUpdate(CRT_USER_HIS_TBL)
            }

            override fun onUpgrade(store: SecureDatabaseStore, oldVersion: Int, newVersion: Int) {
                // Version 1 lacks the user_detail column, so it is added before the history table
                // is created. Every other older version only needs the history table, which CREATE
                // TABLE IF NOT EXISTS makes safe to run again.
                if (oldVersion == 1) {
                    store.executeUpdate(UPT_TABLE_VERSION_2)
                    store.executeUpdate(CRT_USER_HIS_TBL)
                } else {
                    store.executeUpdate(CRT_USER_HIS_TBL)
                }
                // Any upgrade from a version below 3 sets this, so the next openStore() closes and
                // reopens the store once; until then openStore() returns early on an already open
                // store.
                needReopen = oldVersion < 3
            }
        }
    )

    fun openStore() {
        if (store.isOpen()) {
            // Reopening is done at most once after an upgrade: the flag is cleared as soon as the
            // store has been closed.
            if (!needReopen) return
            store.close()
            needReopen = false
        }
        try {
            val encryptionKey = EncryptionUtil.getEncryptionKey(LOCAL_DB_ALIAS)
            store.open(encryptionKey)
            // The key bytes are zeroed once open() returns. If open() throws, this line is skipped
            // and the array is not cleared.
            Arrays.fill(encryptionKey, 0.toByte())
        } catch (e: EncryptionError) {
            logger.error("Failed to open store", e)
        }
    }

    /**
     * Create a new user
     */
    suspend fun createUser(user: User): DeviceUser = withContext(Dispatchers.IO) {
        mutex.withLock {
            val deviceUser = DeviceUser(user)
            openStore()
            // The exclusive transaction, together with the mutex, keeps a writer from interleaving
            // with other writes from this manager. If executeUpdate throws, the transaction is
            // rolled back.
            store.beginExclusiveTransaction()
            try {
                store.executeUpdate(
                    INSERT_USER,
                    deviceUser.id,
                    deviceUser.name,
                    deviceUser.email,
                    deviceUser.current,
                    deviceUser.onBoarded,
                    deviceUser.creationTime,
                    deviceUser.updateTime,
                    user.toString()
                )
                store.commit()
            } catch (e: Exception) {
                store.rollback()
                throw e
            }
            return@withLock deviceUser
        }
    }

    internal suspend fun createUsers(users: List<User>) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                openStore()
                // All users are inserted in one transaction, so a failing insert (for example a
                // duplicate id, which is the primary key) stops the loop before commit. An empty
                // list begins and commits an empty transaction.
                store.beginExclusiveTransaction()
                try {
                    users.forEach {
                        val deviceUser = DeviceUser(it)
                        store.executeUpdate(
                            INSERT_USER,
                            deviceUser.id,
                            deviceUser.name,
                            deviceUser.email,
                            deviceUser.current,
                            deviceUser.onBoarded,
                            deviceUser.creationTime,
                            deviceUser.updateTime,
                            it.toString()
                        )
                    }
                    store.commit()
                } catch (e: Exception) {
                    store.rollback()
                    throw e
                }
            }
        }
    }

    /**
     * Query all onBoarded users, include option page, size and filter.
     *
     * @param pageSize The page size of the search.
     * @param pageNo The page number of the search.
     * @param search The filter string used to search users by name.
     * @return a list of User objects
     */
    suspend fun getOnBoardedUsers(
        pageSize: Int = 20,
        pageNo: Int = 0,
        search: String? = null
    ): List<DeviceUser> = withContext(Dispatchers.IO) {
        // The search text is passed as a bound LIKE parameter wrapped in % wildcards, so it
        // matches anywhere in the name. Any % or _ inside it still acts as a wildcard.
        val query =
            if (search == null) QUERY_USERS else "$SELECT $TABLE_USERS WHERE $COL_NAME LIKE ? AND $COL_ON_BOARDED = 1 ORDER BY $COL_UPT_TIME DESC"
        openStore()
        val result = mutableListOf<DeviceUser>()
        // pageNo counts from 0. For pageSize 20 and pageNo 2 this gives LIMIT 20 OFFSET 40, which
        // is rows 41 to 60.
        val sql = "$query LIMIT $pageSize OFFSET ${pageSize * pageNo}"
        val resultSet = if (search == null) store.executeQuery(sql) else store.executeQuery(sql, "%$search%")
        resultSet.use { rs ->
            while (rs.next()) result.add(rs.convertRecordToUser())
        }
        return@withContext result
    }

    /**
     * Query the onBoarded users with callback listener, include option page, size and filter.
     *
     * The query is launched in the main scope and the result is returned via the listener callback.
     * When the operation completes successfully, a list of onBoarded user will be returned.
     *
     * @param listener A service listener callback for getting the query result.
     * @param pageSize The page size of the search.
     * @param pageNo The page number of the search.
     * @param search The filter string used to search users by name.
     */
    fun getOnBoardedUsers(
        listener: ServiceListener<List<DeviceUser>>,
        pageSize: Int = 20,
        pageNo: Int = 0,
        search: String? = null
    ): Job = MainScope().launch {
        try {
            listener.onServiceDone(ServiceResult.SUCCESS(getOnBoardedUsers(pageSize, pageNo, search)))
        } catch (e: Exception) {
            logger.error("Failed to query onBoarded users", e)
            listener.onServiceDone(ServiceResult.FAILURE(e.message ?: "Failed to query onBoarded users"))
        }
    }

    /**
     * Get all onBoarded user and non-onBoarded users from the local user store
     *
     * @return a list of DeviceUser objects
     */
    suspend fun getAllUsers(
        pageSize: Int = 20,
        pageNo: Int = 0,
        search: String? = null
    ): List<DeviceUser> = withContext(Dispatchers.IO) {
        val result = mutableListOf<DeviceUser>()
        openStore()
        val query =
            if (search == null) "$SELECT $TABLE_USERS ORDER BY $COL_CURRENT DESC, $COL_UPT_TIME DESC" else
                "SELECT * FROM $TBL_NAME WHERE $COL_NAME LIKE ? ORDER BY $COL_CURRENT DESC, $COL_UPT_TIME DESC"
        val sql = "$query LIMIT $pageSize OFFSET ${pageSize * pageNo}"
        val resultSet = if (search == null) store.executeQuery(sql) else store.executeQuery(sql, "%$search%")
        resultSet.use { rs ->
            while (rs.next()) result.add(rs.convertRecordToUser())
        }
        return@withContext result
    }

    /**
     * Check if there are more onBoarded users besides [user].
     *
     * @return `true` if there are more onBoarded user than [user].
     */
    suspend fun haveOtherOnBoardedUsers(user: DeviceUser): Boolean = withContext(Dispatchers.IO) {
        var haveMoreUsers = false
        openStore()
        store.executeQuery(
            "SELECT COUNT(1) AS count FROM $TBL_NAME WHERE $COL_ID != ? AND $COL_ON_BOARDED = 1",
            user.id
        ).use { rs ->
            while (rs.next()) {
                // With COUNT there is exactly one row, so the loop body runs once and a missing
                // value counts as zero.
                val count = rs.getInt("count") ?: 0
                haveMoreUsers = count > 0
            }
        }
        return@withContext haveMoreUsers
    }

    /**
     * Get the current user information from the local user store
     *
     * @return a DeviceUser object
     */
    suspend fun getCurrentUser(): DeviceUser? = withContext(Dispatchers.IO) {
        var user: DeviceUser? = null
        openStore()
        // If more than one row has current = 1, the last row read wins. makeCurrent keeps this to
        // at most one row by clearing the flag first.
        store.executeQuery(QUERY_CURRENT_USER).use { rs ->
            while (rs.next()) {
                user = rs.convertRecordToUser()
            }
        }
        return@withContext user
    }

    /**
     * The primary user of the onboarded user list. This is the original user which onboarded the app and is used to track that there is someone using this app.
     *
     * @return Primary User If there is a user in the list. Otherwise, return null
     */
    suspend fun primaryUser(): DeviceUser? = withContext(Dispatchers.IO) {
        var user: DeviceUser? = null
        openStore()
        // The primary user is the row with the oldest creation time, whatever its current or
        // onBoarded flags are.
        store.executeQuery(QUERY_PRIMARY_USER).use { rs ->
            while (rs.next()) user = rs.convertRecordToUser()
        }
        return@withContext user
    }

    /**
     * Remove all users except Primary user
     */
    suspend fun removeAllUsersExceptPrimary() {
        withContext(Dispatchers.IO) {
            // Removal is refused, with PrimaryUserException, unless the oldest user is also the
            // current, onboarded one. This check runs outside the mutex, so another write can
            // still land between the check and the delete.
            val user = primaryUser()?.takeIf { it.current && it.onBoarded } ?: throw PrimaryUserException
            mutex.withLock {
                store.beginExclusiveTransaction()
                // Only the users table is cleared here. History rows in tbl_user_his for the
                // deleted users are left in place.
                store.executeUpdate(DEL_USERS_EXCEPT_FIRST, user.id)
                store.commit()
            }
        }
    }

    /**
     * Find user by user ID and return a DeviceUser object
     *
     * @return a DeviceUser object
     */
    suspend fun findUserById(id: String): DeviceUser? = withContext(Dispatchers.IO) {
        var user: DeviceUser? = null
        openStore()
        store.executeQuery(QUERY_FIND_USER_BY_ID, id).use { rs ->
            while (rs.next()) user = rs.convertRecordToUser()
        }
        return@withContext user
    }

    /**
     * Delete a user from the local user store by user ID
     *
     *
     * @param id A user ID that corresponds to the user that will be removed
     */
    suspend fun deleteUserById(id: String) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                openStore()
                store.beginExclusiveTransaction()
                store.executeUpdate(DEL_QUERY_BY_ID, id)
                // The user's passcode history is deleted in the same transaction as the user row,
                // so neither is removed without the other.
                store.executeUpdate("DELETE FROM tbl_user_his WHERE user_id = ?", id)
                store.commit()
            }
        }
    }

    /**
     * Mark a user as current
     *
     * @param user the user
     * @param onBoarded If it is a onBoarded user
     * @param userSwitchCallback Called with the new and the previous current user after the switch.
     */
    suspend fun makeCurrent(
        user: DeviceUser,
        onBoarded: Boolean = true,
        userSwitchCallback: (suspend (DeviceUser, DeviceUser?) -> Unit)? = null
    ) {
        withContext(Dispatchers.IO) {
            // The previous current user is read before the switch, so both the callback and the
            // event receive the old and the new user.
            val old = getCurrentUser()
            mutex.withLock {
                openStore()
                store.beginExclusiveTransaction()
                // Every current flag is cleared before one is set, so that at most one row is
                // current. If user.id matches no row, the table is left with no current user.
                store.executeUpdate(UPT_CURRENT_ALL_FALSE)
                store.executeUpdate(UPT_CURRENT_USER, System.currentTimeMillis(), if (onBoarded) 1 else 0, user.id)
                store.commit()
            }
            // The callback and the event run after commit and outside the mutex, so they can
            // safely call back into this manager without deadlocking.
            userSwitchCallback?.invoke(user, old)
            ApplicationStates.fireEvent(SDKEvent.OnUserSwitch(user, old))
        }
    }

    suspend fun setOnBoarded(user: DeviceUser, onBoarded: Boolean) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                openStore()
                store.beginExclusiveTransaction()
                store.executeUpdate(QUERY_UPT_SET_ON_BOARDED, if (onBoarded) 1 else 0, user.id)
                store.commit()
            }
        }
    }

    /**
     * Reset the local user manager. Delete the local user database.
     */
    suspend fun reset() {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                // The store is opened before it is deleted, so that deleteStore works on an open
                // store. After this, the next openStore() call creates the database again through
                // onCreate.
                openStore()
                store.deleteStore(context)
            }
        }
    }

    suspend fun saveUserPasscodeHistory(userId: String, passcodeHash: String) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                openStore()
                store.beginExclusiveTransaction()
                // The primary key (user_id, pass_hash) uses ON CONFLICT REPLACE, so saving a hash
                // that is already stored replaces that row and refreshes its crt_time instead of
                // failing.
                store.executeUpdate(
                    "INSERT INTO tbl_user_his (user_id, pass_hash, crt_time) VALUES ( ?, ?, ?);",
                    userId, passcodeHash, System.currentTimeMillis())
                store.commit()
            }
        }
    }

    suspend fun deleteUserPasscodeHistory(userId: String) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                openStore()
                store.beginExclusiveTransaction()
                store.executeUpdate("DELETE FROM tbl_user_his WHERE user_Id = ?", userId)
                store.commit()
            }
        }
    }

    suspend fun getUserPasscodeHistory(userId: String, latestCount: Int): List<String> =
        withContext(Dispatchers.IO) {
            // A zero or negative count returns an empty list without touching the store. This also
            // keeps LIMIT from getting a negative value, which SQLite would treat as no limit.
            if (latestCount <= 0) return@withContext listOf<String>()
            val query = """
                SELECT pass_hash FROM tbl_user_his WHERE user_id = ? ORDER BY crt_time DESC LIMIT $latestCount
            """.trimIndent()
            val result = mutableListOf<String>()
            openStore()
            store.executeQuery(query, userId).use { rs ->
                while (rs.next()) {
                    rs.getString("pass_hash")?.let { result.add(it) }
                }
            }
            return@withContext result.toList()
        }

    val isStoreOpen
        get() =
            store.isOpen()

    fun closeStore() {
        if (store.isOpen()) store.close()
    }

    private fun SecureDatabaseResultSet.convertRecordToUser(): DeviceUser {
        // Stored JSON in user_detail is preferred. Rows from before version 2, or rows whose JSON
        // cannot be parsed, fall back to the id, name and email columns. In that fallback a
        // missing id or name throws, and a missing email becomes an empty string.
        val userDetail = getString(COL_USER_DETAIL)
        val user =
            (if (userDetail == null) null else User.createUserFromJsonString(
                userDetail
            )) ?: User(
                getString(COL_ID)
                    ?: throw IllegalStateException("No user ID."),
                getString(COL_NAME)
                    ?: throw IllegalStateException("No user name."),
                emails = listOf(User.Email(getString(COL_EMAIL) ?: ""))
            )
        return DeviceUser(
            user,
            (getInt(COL_CURRENT) ?: 0) == 1,
            (getInt(COL_ON_BOARDED) ?: 0) == 1,
            getInt64(COL_CRT_TIME) ?: System.currentTimeMillis(),
            getInt64(COL_UPT_TIME) ?: System.currentTimeMillis()
        )
    }

    companion object {
        private val logger = LoggerFactory.getLogger(DeviceUserManager::class.java)

        private const val LOCAL_DB_ALIAS = "sap_ms_local_user_alias"
        private const val LOCAL_USER_DB_NAME = "sap_ms_local_user"
        /**
         * Raising this value triggers onUpgrade with the old version. The branches there and
         * needReopen are written for versions up to 3.
         */
        private const val DB_VERSION = 3
        private const val COL_ID = "id"
        private const val COL_NAME = "name"
        private const val COL_EMAIL = "email"
        private const val COL_CURRENT = "current"
        private const val COL_UPT_TIME = "last_upt_time"
        private const val COL_CRT_TIME = "crt_time"
        private const val COL_ON_BOARDED = "on_boarded"
        private const val COL_USER_DETAIL = "user_detail"
        private const val TBL_NAME = "users"

        private const val SELECT = "SELECT *"

        private const val TABLE_USERS = "FROM $TBL_NAME"

        private const val CRT_TABLE = """
            CREATE TABLE IF NOT EXISTS users (id TEXT NOT NULL PRIMARY KEY, name TEXT, email TEXT, current INT NOT NULL, on_boarded INT NOT NULL, user_detail TEXT, crt_time INTEGER NOT NULL, last_upt_time INTEGER NOT NULL )
        """

        private const val CRT_USER_HIS_TBL = """
           CREATE TABLE IF NOT EXISTS tbl_user_his (
           user_id TEXT NOT NULL, 
           pass_hash TEXT NOT NULL, 
           crt_time INTEGER NOT NULL,
           PRIMARY KEY(user_id, pass_hash) ON CONFLICT REPLACE);
        """

        // Prepared SQL
        private const val QUERY_USERS = """
            $SELECT $TABLE_USERS WHERE $COL_ON_BOARDED = 1 ORDER BY $COL_UPT_TIME DESC
        """
        private const val QUERY_PRIMARY_USER = """
            $SELECT $TABLE_USERS ORDER BY $COL_CRT_TIME ASC LIMIT 1
        """
        private const val DEL_QUERY_BY_ID = """
            DELETE FROM $TBL_NAME WHERE $COL_ID = ?
        """
        private const val QUERY_CURRENT_USER = """
            SELECT * FROM $TBL_NAME WHERE $COL_CURRENT = 1
        """
        private const val QUERY_FIND_USER_BY_ID = """
            SELECT * FROM $TBL_NAME WHERE $COL_ID = ?
        """
        private const val QUERY_UPT_SET_ON_BOARDED = """
            UPDATE $TBL_NAME SET $COL_ON_BOARDED = ? WHERE $COL_ID = ?
        """
        private const val UPT_CURRENT_ALL_FALSE =
            "UPDATE $TBL_NAME SET $COL_CURRENT = 0 WHERE $COL_CURRENT = 1"

        private const val UPT_CURRENT_USER =
            "UPDATE $TBL_NAME SET $COL_CURRENT = 1, $COL_UPT_TIME = ?, $COL_ON_BOARDED = ? WHERE $COL_ID = ?"
        /**
         * The id passed in is kept and every other row is deleted; it is not tied to the first row
         * in any order.
         */
        private const val DEL_USERS_EXCEPT_FIRST = """
            DELETE FROM $TBL_NAME WHERE $COL_ID <> ?
        """
        private const val INSERT_USER = """
            INSERT INTO $TBL_NAME ($COL_ID, $COL_NAME, $COL_EMAIL, $COL_CURRENT, $COL_ON_BOARDED, $COL_CRT_TIME, $COL_UPT_TIME, $COL_USER_DETAIL) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """

        private const val UPT_TABLE_VERSION_2 = """
            ALTER TABLE $TBL_NAME ADD COLUMN $COL_USER_DETAIL TEXT DEFAULT null
        """
    }
}
