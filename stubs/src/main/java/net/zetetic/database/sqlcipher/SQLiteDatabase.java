/*
 * Stand-in for SQLCipher for Android (net.zetetic:sqlcipher-android), whose native library is built
 * for Android devices only and cannot load in the JVM host. Only the members the project calls;
 * the database work is handed on to android.database.sqlite (Robolectric's SQLite).
 *
 * The file is not encrypted. The key still guards it as SQLCipher's does: a key id (the first four
 * bytes of the key's SHA-256) is kept in the database header's application_id, written when a new
 * file is keyed and by changePassword; opening with another key fails with SQLCipher's
 * "file is not a database" error.
 */
package net.zetetic.database.sqlcipher;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An open, keyed database.
 */
public final class SQLiteDatabase {

    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens the database file at the path, creating it if it does not exist, and keys it.
     *
     * @param path The database file.
     * @param password The key.
     * @param factory The cursor factory, or null.
     * @param errorHandler The handler of corruption, or null.
     * @param databaseHook The hook run around the keying, or null.
     * @return The open database.
     * @throws SQLiteException when the file cannot be opened or the key does not fit it
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, byte[] password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler,
            SQLiteDatabaseHook databaseHook) {
        android.database.sqlite.SQLiteDatabase database = android.database.sqlite.SQLiteDatabase.openDatabase(
                path, factory, android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY, errorHandler);
        try {
            key(database, password, databaseHook);
        } catch (RuntimeException e) {
            database.close();
            throw e;
        }
        return new SQLiteDatabase(database);
    }

    /**
     * Keys an open connection: runs the hook's preKey, checks the key against the file (a file
     * that has no key id yet takes this key's), then runs the hook's postKey.
     */
    static void key(android.database.sqlite.SQLiteDatabase database, byte[] password, SQLiteDatabaseHook hook) {
        SQLiteConnection connection = new SQLiteConnection(database);
        if (hook != null) {
            hook.preKey(connection);
        }
        int keyId = keyId(password);
        int storedKeyId;
        try (Cursor cursor = database.rawQuery("PRAGMA application_id", null)) {
            storedKeyId = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
        if (storedKeyId == 0) {
            // A file with no key id takes whichever key opens it first, so an existing unkeyed
            // file opens under any key. SQLCipher fails on a plain file opened with a key.
            setKeyId(database, keyId);
        } else if (storedKeyId != keyId) {
            throw new SQLiteException("file is not a database");
        }
        if (hook != null) {
            hook.postKey(connection);
        }
    }

    /**
     * The chars of a String key stand for the key's bytes (ISO-8859-1), as SecureDatabaseStore
     * builds them.
     */
    static byte[] toBytes(String password) {
        return password.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static int keyId(byte[] password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password);
            int id = ((digest[0] & 0xff) << 24) | ((digest[1] & 0xff) << 16) | ((digest[2] & 0xff) << 8) | (digest[3] & 0xff);
            // 0 stands for a file without a key id.
            return id == 0 ? 1 : id;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setKeyId(android.database.sqlite.SQLiteDatabase database, int keyId) {
        // A pragma takes no bound parameters; the value is an int computed here.
        database.execSQL("PRAGMA application_id = " + keyId);
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    /**
     * Re-keys the database with a new key.
     *
     * @param password The new key.
     */
    public void changePassword(String password) {
        // Only the stored key id changes. SQLCipher's rekey re-encrypts the whole file, which here
        // is never encrypted.
        setKeyId(database, keyId(toBytes(password)));
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues,
            int conflictAlgorithm) {
        return database.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public boolean inTransaction() {
        return database.inTransaction();
    }

    public void close() {
        database.close();
    }
}
