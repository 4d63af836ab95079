package com.sap.cloud.mobile.foundation.securestore

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteException

import com.sap.cloud.mobile.foundation.common.EncryptionError
import com.sap.cloud.mobile.foundation.common.EncryptionState
import com.sap.cloud.mobile.foundation.common.EncryptionUtil

import java.io.File
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.StandardCharsets

import kotlin.jvm.JvmStatic

import net.zetetic.database.sqlcipher.SQLiteConnection
import net.zetetic.database.sqlcipher.SQLiteDatabase
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook
import net.zetetic.database.sqlcipher.SQLiteOpenHelper

import org.slf4j.LoggerFactory

/**
 * This Class provides API's to perform CRUD operations on a Data Store using SQL commands.
 * 
 * This class wraps the underlying `SQLCipher for Android` database implementation.
 * 
 */
class SecureDatabaseStore @JvmOverloads constructor(

    /**
     * Application context.
     */
    private val context: Context,

    /**
     * Name of the database store file on device flash storage.
     */
    val databaseName: String,

    /**
     * Database store version.
     */
    private val databaseVersion: Int,

    /**
     * Callback for database store creation.
     */
    private val callback: CreateDatabaseCallback,

    /**
     * Whether write-ahead logging is enabled for the database.
     */
    private val enableWriteAheadLogging: Boolean = true,
) {

    /**
     * Database Object.
     */
    private var sqLiteDatabase: SQLiteDatabase? = null

    /**
     * Open Helper object for getting [SQLiteDatabase] instance using methods
     */
    private var sqliteOpenHelper: SQLiteOpenHelper? = null

    /**
     * File object for the database file on the device.
     */
    private val databaseFile: File

    init {
        // Code to ensure that the database name adheres to the Name Format.
        if (databaseName.isEmpty() || !Regex("[_a-zA-Z0-9\\-.]+").matches(databaseName)) {
            throw IllegalArgumentException("Invalid database name.")
        }

        // Code to check if database version is greater than equal to 1.
        if (databaseVersion < 1) {
            throw IllegalArgumentException("Invalid database version: $databaseVersion")
        }

        // Create database File instance on the device.
        databaseFile = context.getDatabasePath(databaseName)
    }

    companion object {
        private const val AUTO_ENCRYPTION_KEY_ALIAS_SUFFIX = "__d__s__a"
        private const val SQL_EXECUTION_FAILURE_MESSAGE = "SQL execution failed."
        private val logger = LoggerFactory.getLogger(SecureDatabaseStore::class.java)

        /**
         * Convenience method to turn a byte array into a char array.
         * @param bytes A byte array.
         * @return A char array. The char array will have the same number of elements as the bytes array.
         * @throws IllegalArgumentException Thrown if the bytes parameter is empty.
         */
        @JvmStatic
        fun toChars(bytes: ByteArray): CharArray {
            // An empty array is rejected here, which is why keyToChars first replaces a null or
            // empty key with the auto-encryption key.
            if (bytes.isEmpty())
                throw IllegalArgumentException("#toChars: zero length byte array argument.")
            val bb = ByteBuffer.wrap(bytes)
            // ISO-8859-1 maps each byte 0x00 to 0xFF to the char with the same code, so the result
            // has exactly bytes.size chars. For example, bytes {0x41, 0xE9} become "Aé".
            val cb = StandardCharsets.ISO_8859_1.decode(bb)
            val chars = CharArray(cb.length)
            cb.get(chars)
            return chars
        }

        /**
         * Convenience method to turn a char array into a byte array.
         * @param chars A char array.
         * @return A byte array. The byte array will have the same number of elements as the chars array.
         */
        @JvmStatic
        fun toBytes(chars: CharArray): ByteArray {
            val cb = CharBuffer.wrap(chars)
            val bb = StandardCharsets.ISO_8859_1.encode(cb)
            val result = ByteArray(chars.size)
            bb.get(result)
            return result
        }
    }

    /**
     * Create [SQLiteOpenHelper] using methods of [SQLiteOpenHelper] class.
     */
    @Throws(EncryptionError::class)
    private fun initOpenHelper(passcode: ByteArray?): SQLiteOpenHelper {
        val keyChars = keyToChars(passcode)
        val context = context
        val databaseFile = databaseFile.absolutePath
        val text = String(keyChars)
        val databaseVersion = databaseVersion
        val enableWriteAheadLogging = enableWriteAheadLogging

        return object : SQLiteOpenHelper(
            context, databaseFile, text, null, databaseVersion, 0, null, null,
            enableWriteAheadLogging
        ) {
            override fun onCreate(db: SQLiteDatabase) {
                // The field is set before the callback so store methods called from onCreate pass
                // checkDatabaseIsOpen; writableDatabase has not yet returned at this point.
                sqLiteDatabase = db
                callback.onCreate(this@SecureDatabaseStore)
            }

            /**
             * As in onCreate, the field must hold the database before the callback runs SQL
             * through this store.
             */
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
                sqLiteDatabase = db
                callback.onUpgrade(this@SecureDatabaseStore, oldVersion, newVersion)
            }
        }
    }

    /**
     * Opens the container.
     *
     * @param encryptionKey Byte Array of key to be encrypted with.
     *
     * If key is null or an empty byte array, a unique key is generated and stored on devices.
     *
     * @throws OpenFailureException Failed to open database.
     */
    @Throws(OpenFailureException::class)
    fun open(encryptionKey: ByteArray?) {
        synchronized(this) {
            if (!isOpen()) {
                try {
                    if (sqliteOpenHelper == null) {
                        sqliteOpenHelper = initOpenHelper(encryptionKey)
                    }
                    // Setting the field here means isOpen() reports true only after
                    // writableDatabase returns; onCreate and onUpgrade run inside that call and
                    // set the same field earlier, so callbacks can already use the store.
                    sqLiteDatabase = sqliteOpenHelper!!.writableDatabase
                } catch (e: EncryptionError) {
                    deleteAutoEncryptionKey()
                    throw OpenFailureException("Failed to open database: $databaseName", e)
                } catch (e: SQLiteException) {
                    try {
                        val keyChars = keyToChars(encryptionKey)
                        val didMigrate = doMigrate(keyChars)
                        if (didMigrate) {
                            // A new helper replaces the old one, whose earlier open attempt
                            // failed.
                            sqliteOpenHelper = initOpenHelper(encryptionKey)
                            sqLiteDatabase = sqliteOpenHelper!!.writableDatabase
                        }
                        else {
                            // If migration reports failure, the auto-encryption key is dropped and
                            // the first SQLiteException is kept as the cause.
                            deleteAutoEncryptionKey()
                            throw OpenFailureException("Tried to do migration, but still failed to open database: $databaseName", e)
                        }
                    } catch (e1: SQLiteException) {
                        deleteAutoEncryptionKey()
                        throw OpenFailureException("Failed to open database: $databaseName", e1)
                    } catch (e1: EncryptionError) {
                        deleteAutoEncryptionKey()
                        throw OpenFailureException("Failed to open database: $databaseName", e1)
                    }
                }
            } else {
                logger.info("#Store already open.")
            }
        }
    }

    /**
     * Try PRAGMA cipher_migration. if successful, migration was performed,
     * otherwise error is ignored.
     *
     * @throws SQLiteException
     */
    private fun doMigrate(password: CharArray): Boolean {
        var ok = true
        val hooks = object : SQLiteDatabaseHook{
            override fun preKey(connection: SQLiteConnection) {}

            override fun postKey(connection: SQLiteConnection) {
                try {
                    connection.executeRaw("PRAGMA cipher_migrate", arrayOf(), null)
                } catch (e: Exception) {
                    ok = false
                }
            }
        }
        // This open only runs the migration hook, and the connection is closed at once; the store
        // itself is reopened through the open helper.
        val db = SQLiteDatabase.openOrCreateDatabase(
            databaseFile.absolutePath, toBytes(password), null, null, hooks
        )
        db.close()
        return ok
    }

    /**
     * Change the encryption key.
     *
     * @param newEncryptionKey Byte array of new encryption key. Passing null will cause the generation of an auto-encryption key.
     *
     * @throws EncryptionError Changing the passcode fails.
     */
    @Throws(EncryptionError::class)
    fun changeEncryptionKey(newEncryptionKey: ByteArray?) {

        synchronized(this) {
            checkDatabaseIsOpen()
            logger.debug("Changing Encryption Key")
            if (sqLiteDatabase != null) {
                // The key changes while the old connection is still open. A null or empty key here
                // means the auto-encryption key, which is created if missing.
                sqLiteDatabase!!.changePassword(String(keyToChars(newEncryptionKey)))
            }
            // With an explicit new key the auto-encryption key is no longer in use, so it is
            // deleted. With a null or empty key it is kept, because the database is now keyed with
            // it.
            if (newEncryptionKey != null && newEncryptionKey.isNotEmpty()) {
                deleteAutoEncryptionKey()
            }
            // close() drops the open helper, so the open below builds a new helper with the new
            // key rather than reusing the old one.
            close()
            // Call open again and return error if any.
            try {
                open(newEncryptionKey)
            } catch (e: OpenFailureException) {
                // The reopen failure is turned into an EncryptionError so this method throws only
                // the error type it declares.
                throw EncryptionError(e.message ?: "Failed to reopen the store after changing the encryption key.")
            }
        }
    }

    /**
     * Given the key byte array, generate a key char array or if given array is null or empty
     * use the auto-encryption key.
     *
     * @param encryptionKey Byte Array from which encryption key is to be generated.
     *
     * @return Char Array of the given or auto-generated encryption key.
     *
     * @throws EncryptionError Encryption Key generation fails on devices.
     */
    @Throws(EncryptionError::class)
    private fun keyToChars(encryptionKey: ByteArray?): CharArray {
        var keyBytes = encryptionKey
        // A null or empty key selects the per-store auto-encryption key, stored under databaseName
        // plus the fixed suffix. The same store name therefore always maps to the same alias.
        if (keyBytes == null || keyBytes.isEmpty()) {
            // Generate new key
            try {
                keyBytes = EncryptionUtil.getEncryptionKey(autoEncryptionKeyAlias)
                logger.debug("Generated encryption key")
            } catch (e: EncryptionError) {
                throw EncryptionError("Failed to generate auto-encryption key", e)
            } catch (e: IllegalStateException) {
                throw EncryptionError("Failed to generate auto-encryption key", e)
            }
        }
        return toChars(keyBytes)
    }

    /**
     * Deletes the auto-generated encryption key, if it exists, for the Store.
     *
     * @return `true` if the auto-encryption key is deleted, otherwise `false`
     */
    fun deleteAutoEncryptionKey(): Boolean {
        if (existsAutoEncryptionKey()) {
            logger.debug("Deleting auto-encryption key.")
            try {
                EncryptionUtil.delete(autoEncryptionKeyAlias)
                return true
            } catch (e: EncryptionError) {
                logger.error("Failed to delete auto-encryption key.", e)
            }
        }
        return false
    }

    /**
     * Checks if the Store has an associated auto-generated `Encryption` key.
     *
     * @return `true` if the auto-encryption key exists, otherwise `false`
     */
    fun existsAutoEncryptionKey(): Boolean {
        // Only the NO_PASSCODE state counts as an existing auto-encryption key; any other state of
        // the alias returns false.
        return EncryptionUtil.getState(autoEncryptionKeyAlias) == EncryptionState.NO_PASSCODE
    }

    /**
     * The auto-encryption key alias.
     */
    val autoEncryptionKeyAlias: String
        get() = databaseName + AUTO_ENCRYPTION_KEY_ALIAS_SUFFIX

    /**
     * Check whether the database is opened or not.
     *
     * @return `true` if the database is open otherwise `false`.
     */
    fun isOpen(): Boolean {
        synchronized(this) {
            return if (sqLiteDatabase != null) {
                sqLiteDatabase!!.isOpen
            } else
                false
        }

    }

    /**
     * Deletes the database file from local storage and the auto-generated encryption key, if available.
     */
    fun deleteStore(context: Context) {
        synchronized(this) {
            close()
            // The store is closed first so the file is not deleted while a connection still uses
            // it.
            context.deleteDatabase(databaseName)
            deleteAutoEncryptionKey()
            // Both references are cleared so a later open builds a new helper and does not reuse
            // the closed one.
            sqliteOpenHelper = null
            sqLiteDatabase = null
        }
    }

    /**
     * Call this method to close the database.
     */
    fun close() {
        synchronized(this) {
            if (isOpen()) {
                // The helper is closed and cleared, but sqLiteDatabase keeps the closed object, so
                // isOpen() then reports false through its isOpen flag.
                sqliteOpenHelper?.close()
                sqliteOpenHelper = null
            }
        }
    }

    /**
     * Run the given SQL statement, without bind arguments.
     * @param sql The SQL statement to be executed. Multiple statements separated by semicolons are not supported.
     */
    fun executeUpdate(sql: String) {
        checkDatabaseIsOpen()
        try {
            sqLiteDatabase!!.execSQL(sql)
        } catch (e: SQLiteException) {
            throw BackingStoreException(SQL_EXECUTION_FAILURE_MESSAGE, e)
        }
    }

    /**
     * Run the given SQL statement, with bind arguments.
     * @param sql The SQL statement to be executed. Multiple statements separated by semicolons are not supported.
     * @param values The arguments that need to be substituted into the SQL statement.
     * These will be substituted into the bindings indicated by placeholders in the SQL statement (e.g., `?`).
     * @throws BackingStoreException When the database file is not present, database is not open or a SQL error occurs.
     */
    fun executeUpdate(sql: String, vararg values: Any) {
        checkDatabaseIsOpen()
        try {
            sqLiteDatabase!!.execSQL(sql, values)
        } catch (e: SQLiteException) {
            throw BackingStoreException(SQL_EXECUTION_FAILURE_MESSAGE, e)
        }
    }

    /**
     * Run an SQL Insert statement.
     * @param tableName The String `tableName` name to store the `values` in.
     * @param values A `ContentValues` object that represents key names and values.
     * @throws BackingStoreException When the database file is not present or SQL error occurred.
     */
    fun executeInsert(tableName: String, values: ContentValues) {
        checkDatabaseIsOpen()
        try {
            // CONFLICT_REPLACE deletes any row that breaks a uniqueness constraint before
            // inserting, so a matching row is overwritten rather than causing an error.
            sqLiteDatabase!!.insertWithOnConflict(
                tableName,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )
        } catch (e: SQLiteException) {
            throw BackingStoreException("SQL error inserting a row.", e)
        }
    }

    /**
     * Execute multiple SQL statements in the same exclusive transaction.
     * @param sqlStatements The SQL statements to be executed. Bind arguments are not supported.
     * @throws BackingStoreException When the database file is not present or SQL error occurred or Database is not open.
     */
    fun executeStatements(vararg sqlStatements: String) {
        checkDatabaseIsOpen()
        try {
            // If a statement fails, the whole group is rolled back and no statement of the group
            // takes effect. Exceptions other than SQLiteException skip the rollback and leave the
            // transaction open.
            beginExclusiveTransaction()
            for (statements in sqlStatements) {
                sqLiteDatabase!!.execSQL(statements)
            }
            commit()
        } catch (e: SQLiteException) {
            rollback()
            throw BackingStoreException(SQL_EXECUTION_FAILURE_MESSAGE, e)
        }

    }

    /**
     * Run the given SQL query, with selection argument.
     * @param sql The SQL statement to be executed.
     * @param values Set of String that read the SQL and replace with specific bind data.
     * @return The `selected records`
     * @throws BackingStoreException When the database file is not present or SQL error occurred.
     */
    fun executeQuery(sql: String, vararg values: String): SecureDatabaseResultSet {
        checkDatabaseIsOpen()
        try {
            val cursor = sqLiteDatabase?.rawQuery(sql, values)
                ?: throw SQLiteException("Database is not initialized.")
            return SecureDatabaseResultSet(cursor)
        } catch (e: SQLiteException) {
            throw BackingStoreException("SQL query failed.", e)
        }

    }

    /**
     * Run the given SQL query.
     * @param sql The SQL statement to be executed.
     * @return The `selected records`
     * @throws BackingStoreException When the database file is not present or SQL error occurred.
     */
    fun executeQuery(sql: String): SecureDatabaseResultSet {
        checkDatabaseIsOpen()
        try {
            val cursor = sqLiteDatabase!!.rawQuery(sql, null)
            return SecureDatabaseResultSet(cursor)
        } catch (e: SQLiteException) {
            throw BackingStoreException(SQL_EXECUTION_FAILURE_MESSAGE, e)
        }

    }

    /**
     * Begin a transaction. All query and update statements will be executed within an exclusive transaction.
     */
    fun beginExclusiveTransaction() {
        checkDatabaseIsOpen()
        logger.debug("Begin Transaction.")
        sqLiteDatabase!!.beginTransaction()
    }

    /**
     * Commit the transaction.
     */
    fun commit() {
        checkDatabaseIsOpen()
        try {
            // Marking success right before ending commits everything since
            // beginExclusiveTransaction; with nested transactions only the outermost end commits.
            sqLiteDatabase!!.setTransactionSuccessful()
            sqLiteDatabase!!.endTransaction()
            logger.debug("Committed transaction.")
        } catch (e: IllegalStateException) {
            throw TransactionFailureException("Database Transaction commit failed", e)
        }
    }

    /**
     * Abort the transaction using the rollback option.
     */
    fun rollback() {
        checkDatabaseIsOpen()
        try {
            // Ending without setTransactionSuccessful discards the changes made in the
            // transaction.
            sqLiteDatabase!!.endTransaction()
            logger.debug("Rolled back transaction.")
        } catch (e: IllegalStateException) {
            throw TransactionFailureException("Database Transaction rollback failed", e)
        }
    }

    /**
     * Check whether there has started a database Transaction or not.
     */
    fun isInTransaction(): Boolean {
        checkDatabaseIsOpen()
        val isTransaction = sqLiteDatabase!!.inTransaction()
        logger.debug("Is in transaction: {}.", isTransaction)
        return isTransaction
    }

    /**
     * Get database object to perform transaction with [databaseName] store.
     */
    fun getDatabase(): SQLiteDatabase? {
        // Unlike the other accessors, this one returns null instead of throwing when the store is
        // missing or closed.
        try {
            checkDatabaseIsOpen()
        } catch (e: FileMissingException) {
            logger.error("Failed to get database", e)
            return null
        } catch (e: FileClosedException) {
            logger.error("Failed to get database", e)
            return null
        }

        return sqLiteDatabase
    }

    /**
     * Check whether database file present on local storage or not.
     */
    @Synchronized
    fun storeExists(): Boolean {
        return databaseFile.exists()
    }

    /**
     * Check Database File present or not when performing operations that requires Database file.
     *
     * @throws FileMissingException Database File is not present on device.
     * @throws FileClosedException Database is not open.
     */
    @Synchronized
    private fun checkDatabaseIsOpen() {
        // A deleted file is reported as missing even when the connection object is still set, so a
        // store removed from disk is never treated as open.
        if (sqLiteDatabase == null || !storeExists()) {
            throw FileMissingException("Database does not exist.")
        }
        if (!isOpen()) {
            throw FileClosedException("Secure Database is not yet opened or has been closed")
        }
    }
}
