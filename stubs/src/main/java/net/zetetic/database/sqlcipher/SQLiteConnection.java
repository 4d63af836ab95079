/*
 * Stand-in for SQLCipher for Android (net.zetetic:sqlcipher-android), whose native library is built
 * for Android devices only and cannot load in the JVM host. Only the members the project calls;
 * the database work is handed on to android.database.sqlite (Robolectric's SQLite).
 */
package net.zetetic.database.sqlcipher;

import android.database.Cursor;
import android.os.CancellationSignal;

/**
 * The connection a {@link SQLiteDatabaseHook} is given while a database is keyed.
 */
public final class SQLiteConnection {

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteConnection(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Runs a statement, stepping through any rows it returns and ignoring them.
     *
     * @param sql The statement.
     * @param bindArgs The arguments bound, as text, to its placeholders, or null.
     * @param cancellationSignal A signal to cancel the statement, or null.
     */
    public void executeRaw(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        String[] args = null;
        if (bindArgs != null) {
            args = new String[bindArgs.length];
            for (int i = 0; i < bindArgs.length; i++) {
                // Every argument is bound as text, and a null one becomes the string "null".
                // SQLCipher instead binds each value by its type: null, number or blob.
                args[i] = String.valueOf(bindArgs[i]);
            }
        }
        try (Cursor cursor = database.rawQuery(sql, args, cancellationSignal)) {
            while (cursor.moveToNext()) {
                // rows are not used
            }
        }
    }
}
