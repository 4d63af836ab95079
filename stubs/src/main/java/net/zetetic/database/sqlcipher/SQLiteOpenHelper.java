/*
 * Stand-in for SQLCipher for Android (net.zetetic:sqlcipher-android), whose native library is built
 * for Android devices only and cannot load in the JVM host. Only the members the project calls;
 * the database work is handed on to android.database.sqlite (Robolectric's SQLite).
 */
package net.zetetic.database.sqlcipher;

import android.content.Context;
import android.database.DatabaseErrorHandler;

/**
 * Opens a keyed database, creating or upgrading it through {@link #onCreate} and
 * {@link #onUpgrade}, with Android's SQLiteOpenHelper doing the version handling.
 */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;

    /**
     * @param context The context.
     * @param name The database name or file path.
     * @param password The key.
     * @param factory The cursor factory, or null.
     * @param version The version of the database schema.
     * @param minimumSupportedVersion Older databases than this are deleted and created anew; 0 for none.
     * @param errorHandler The handler of corruption, or null.
     * @param databaseHook The hook run around the keying, or null.
     * @param enableWriteAheadLogging Whether the database uses write-ahead logging.
     */
    public SQLiteOpenHelper(Context context, String name, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version, int minimumSupportedVersion,
            DatabaseErrorHandler errorHandler, SQLiteDatabaseHook databaseHook, boolean enableWriteAheadLogging) {
        final byte[] key = SQLiteDatabase.toBytes(password);
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version, minimumSupportedVersion,
                errorHandler) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                // Runs on every open, before the version check, as SQLCipher keys each connection.
                SQLiteDatabase.key(db, key, databaseHook);
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
        helper.setWriteAheadLoggingEnabled(enableWriteAheadLogging);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * @return The open database, opened (and created or upgraded) on the first call.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Each call wraps the Android database in a new object. SQLCipher's helper returns the
        // same SQLiteDatabase instance for as long as it stays open.
        return new SQLiteDatabase(helper.getWritableDatabase());
    }

    public synchronized void close() {
        helper.close();
    }
}
