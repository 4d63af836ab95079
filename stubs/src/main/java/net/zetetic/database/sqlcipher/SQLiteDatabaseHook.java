/*
 * Stand-in for SQLCipher for Android (net.zetetic:sqlcipher-android), whose native library is built
 * for Android devices only and cannot load in the JVM host. Only the members the project calls;
 * the database work is handed on to android.database.sqlite (Robolectric's SQLite).
 */
package net.zetetic.database.sqlcipher;

/**
 * Callbacks around the keying of a database connection: {@link #preKey} runs before the key is
 * applied, {@link #postKey} right after it.
 */
public interface SQLiteDatabaseHook {

    void preKey(SQLiteConnection connection);

    void postKey(SQLiteConnection connection);
}
