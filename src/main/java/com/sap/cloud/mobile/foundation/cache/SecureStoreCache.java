/*
 * Keeps Serializable values in one encrypted SQL table keyed by string, with a millisecond
 * timestamp per row that drives least-recently-used eviction. The constructor only builds the
 * store and its table-creation callback, and open must succeed before isOpen reports true. Each
 * public data method first calls the matching CacheBase method, then runs SQL against the store.
 * Values are Java-serialized to BLOBs on put and deserialized on get. The public get refreshes an
 * entry's timestamp, so keys() lists entries from least to most recently used, and put evicts the
 * oldest row when a new key would exceed capacity.
 */
package com.sap.cloud.mobile.foundation.cache;

import android.content.ContentValues;
import android.content.Context;

import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.securestore.CreateDatabaseCallback;
import com.sap.cloud.mobile.foundation.securestore.OpenFailureException;
import com.sap.cloud.mobile.foundation.securestore.SecureDatabaseResultSet;
import com.sap.cloud.mobile.foundation.securestore.SecureDatabaseStore;
import com.sap.cloud.mobile.foundation.securestore.TypeConversionException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/// Cache for Serializable values backed by a SecureDatabaseStore.
public final class SecureStoreCache<V extends Serializable> extends CacheBase<String, V> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SecureStoreCache.class);
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "secure_store_cache";
    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_VALUE = "value";
    /**
     * Set from System.currentTimeMillis on insert, update and every public read; the row with the
     * smallest value is the next one evicted.
     */
    private static final String COLUMN_TIMESTAMP = "time_stamp";
    private static final String FROM = " FROM ";
    private static final String SELECT = "SELECT ";
    private static final String WHERE = " WHERE ";

    private final SecureDatabaseStore store;
    /**
     * Becomes true only after store.open returns without throwing, and close clears it;
     * checkConfiguration reads it through isOpen.
     */
    private boolean storeOpened;

    /**
     * @param context The Android context
     * @param maximumCapacity The cache's maximum number of entries.
     * @param storeName The name of the store
     */
    public SecureStoreCache(final Context context, final int maximumCapacity, final String storeName) {
        super.init(context, maximumCapacity);
        // super.init has already run at this point, and a null name throws NullPointerException
        // here rather than this IllegalArgumentException.
        if (storeName.isEmpty()) {
            throw new IllegalArgumentException("Empty or invalid store name.");
        }

        final CreateDatabaseCallback callback = new CreateDatabaseCallback() {
            @Override
            public void onCreate(SecureDatabaseStore store) {
                // The primary key allows at most one row per key, and IF NOT EXISTS lets the
                // callback run against an existing table without failing.
                String s = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_KEY + " TEXT PRIMARY KEY, " +
                    COLUMN_VALUE + " BLOB, " +
                    COLUMN_TIMESTAMP + " INTEGER);";
                store.executeUpdate(s);
                LOGGER.debug("Creating cache persistence store.");
            }

            @Override
            public void onUpgrade(SecureDatabaseStore store, int oldVersion, int newVersion) {
            }
        };

        this.store = new SecureDatabaseStore(context, storeName, DATABASE_VERSION, callback);
    }

    /**
     * Opens the store using the provided encryption key.
     *
     * @param encryptionKey The encryption key to be used by the store.
     */
    public void open(final byte[] encryptionKey) throws OpenFailureException {
        // If store.open throws, the flag stays false and the cache still reports closed.
        this.store.open(encryptionKey);
        this.storeOpened = true;
    }

    /**
     * @return {@code true} if the store is open; {@code false} otherwise.
     */
    public boolean isOpen() {
        return this.storeOpened;
    }

    /**
     * Changes the encryption key used by the store after opening the store with the provided encryptionKey.
     *
     * @param encryptionKey The new encryption key to be used for the store.
     */
    public void changeEncryptionKey(final byte[] encryptionKey) throws EncryptionError {
        // Throws IllegalStateException unless open has succeeded, so the store's key can only be
        // changed after it is unlocked.
        checkConfiguration();
        try {
            this.store.changeEncryptionKey(encryptionKey);
        } catch (final EncryptionError e) {
            // The error is logged and rethrown unchanged, so callers still see the original
            // EncryptionError.
            LOGGER.error("Failed to generate auto-encryption key", e);
            throw e;
        }
    }

    @Override
    protected void checkConfiguration() {
        if (!isOpen()) {
            throw new IllegalStateException();
        }
    }

    @Override
    public V put(String key, V value, double factor) {
        throw new UnsupportedOperationException("Cost factor is not supported.");
    }

    @Override
    public V put(final String key, final V value) {
        super.put(key, value);

        long timestamp = System.currentTimeMillis();
        // The lookup, the eviction and the write share one exclusive transaction, so the existence
        // check and the insert or update that follows act on the same state.
        store.beginExclusiveTransaction(); // prevent concurrency issues
        try {

        // Passing false skips the timestamp refresh, because both branches below write a new
        // timestamp anyway.
        V oldValue = get(key, false);

        byte[] byteValue = serialize(value);

        if (oldValue != null) {
            // update value and timestamp
            store.executeUpdate("UPDATE " + TABLE_NAME +
                    " SET " + COLUMN_VALUE + " = ?, " +
                    COLUMN_TIMESTAMP + " = ?" +
                    WHERE + COLUMN_KEY + " = ?",
                byteValue, timestamp, key);

            logDebug(key, "Updated entry[{}].");
        } else {
            // Only new keys can grow the table. For example, with a maximum of 3 and 3 rows
            // stored, a new key gives 3 + 1 > 3, so the oldest row is removed before the insert,
            // leaving 3 rows.
            evict();

            ContentValues values = new ContentValues();
            values.put(COLUMN_KEY, key);
            values.put(COLUMN_VALUE, byteValue);
            values.put(COLUMN_TIMESTAMP, timestamp);

            store.executeInsert(TABLE_NAME, values);
            logDebug(key, "Added new entry[{}].");
        }
        // The commit sits inside the try, so a RuntimeException from serialization, SQL or the
        // commit itself rolls back and is rethrown. The method returns the previous value, which
        // is null for a new key.
        store.commit(); // closing transaction

        return oldValue;
        } catch (final RuntimeException e) {
            store.rollback();
            throw e;
        }
    }

    @Override
    public V get(String key) {
        return get(key, true);
    }

    private V get(final String key, boolean updateTStamp) {
        super.get(key);

        V value = null;
        String sql = SELECT + COLUMN_VALUE + FROM + TABLE_NAME +
            WHERE + COLUMN_KEY + " = ?";

        try (SecureDatabaseResultSet resultSet = store.executeQuery(sql, key)) {
            // A missing key leaves value null and does not touch any timestamp.
            if (resultSet.next()) {
                value = deserialize(resultSet.getBlob(0));
                logDebug(key, "Retrieved entry[{}].");

                if (updateTStamp) {
                    // Each public read is also a write, moving the entry to the most recently used
                    // end.
                    updateTimeStamp(key);
                }
            }
        }

        return value;
    }

    @Override
    public CacheEntry<String, V> getEntry(String key) {
        super.getEntry(key);

        // This goes through the public get, so it also refreshes the timestamp, and it returns
        // null when get yields null.
        V v = get(key);
        return v != null ? new CacheEntry<>(key, v) : null;
    }

    @Override
    public double getCostOfEntries() {
        throw new UnsupportedOperationException("getCostOfEntries is not supported.");
    }

    @Override
    public int getEntryCount() {
        super.getEntryCount();

        int count = 0;
        // COUNT always yields one row, so the default of 0 only stands if the query returns
        // nothing.
        String sql = SELECT + "COUNT(1)" + FROM + TABLE_NAME;

        try (SecureDatabaseResultSet resultSet = store.executeQuery(sql)) {
            if (resultSet.next()) {
                count = resultSet.getInt(0);
            }
        }
        LOGGER.debug("Entry count: {}.", count);
        return count;
    }

    @Override
    public List<String> keys() {
        super.keys();

        List<String> keys = new ArrayList<>();

        // Ascending order puts the least recently used key first, which is the row evict would
        // pick next.
        String sql = SELECT + COLUMN_KEY + FROM + TABLE_NAME
            + " ORDER BY " + COLUMN_TIMESTAMP + " ASC";

        try (SecureDatabaseResultSet resultSet = store.executeQuery(sql)) {
            while (resultSet.next()) {
                String key = resultSet.getString(0);
                keys.add(key);

                logDebug(key, "Added entry[{}] to list.");
            }
        }
        return keys;
    }

    @Override
    public void remove(String key) {
        super.remove(key);

        String sql = "DELETE FROM " + TABLE_NAME +
            WHERE + COLUMN_KEY + " = ?";
        // Deleting a key that has no row changes nothing.
        store.executeUpdate(sql, key);

        logDebug(key, "Removed entry[{}].");
    }

    @Override
    public void removeAll() {
        super.removeAll();

        String sql = "DELETE FROM " + TABLE_NAME;
        store.executeUpdate(sql);

        LOGGER.debug("Removed all entries.");
    }

    /**
     * isOpen reports false after this, and changeEncryptionKey throws until open succeeds again.
     */
    public void close() {
        this.store.close();
        this.storeOpened = false;
        LOGGER.debug("Cache closed.");
    }

    public void deleteStore(final Context context) {
        this.store.deleteStore(context);
    }

    private void updateTimeStamp(final String key) {
        long date = System.currentTimeMillis();

        store.executeUpdate("UPDATE " + TABLE_NAME +
            " SET " + COLUMN_TIMESTAMP + " = ? WHERE " + COLUMN_KEY + " = ?", date, key);

        logDebug(key, "Entry[{}]: new time = {}.", date);
    }

    private void evict() {
        // At most one row is removed per call. For example, with 5 rows and a maximum of 3, 6 > 3
        // removes one row and the insert restores 5, so an over-full table shrinks by only one per
        // insert.
        if (getEntryCount() + 1 > getMaxEntries()) {
            String sql = SELECT + COLUMN_KEY + FROM + TABLE_NAME +
                    WHERE + COLUMN_TIMESTAMP + " = (" +
                        SELECT + "MIN(" + COLUMN_TIMESTAMP + ")" + FROM + TABLE_NAME + ") LIMIT 1;";
            try (SecureDatabaseResultSet resultSet = store.executeQuery(sql)) {
                if (resultSet.next()) {
                    String key = resultSet.getString(0);
                    if (key != null && !key.isEmpty()) {
                        logDebug(key, "Evicting entry[{}].");
                        // The public remove is used here, so the CacheBase remove runs too, inside
                        // the transaction that put opened.
                        remove(key);
                    }
                }
            }
        }
    }

    private void logDebug(String key, String message, Object ... args) {
        // Routes through CacheBase with this class's logger, so messages carry the key.
        super.logDebug(LOGGER, key, message, args);
    }

    /**
     * Deserializes a Serializable object from the given bytes.
     *
     * @param data a serialized Serializable
     * @return a Serializable object or null
     * @throws TypeConversionException when the data cannot be deserialized
     */
    @SuppressWarnings({ "unchecked", "TypeParameterExtendsFinalClass", "SameParameterValue" })
    private static <T extends Serializable> T deserialize(final byte[] data) {

        try (final ByteArrayInputStream bis = new ByteArrayInputStream(data);
             final ObjectInputStream ois = new ObjectInputStream(bis)) {

                // The cast is unchecked because of erasure, so a stored object of a different
                // class fails only where the caller uses it. IOException and
                // ClassNotFoundException both become the unchecked TypeConversionException.
                return (T)ois.readObject();

        } catch (final IOException ioe) {
            throw new TypeConversionException("Unable to retrieve Serializable object", ioe);
        } catch (final ClassNotFoundException cnfe) {
            throw new TypeConversionException("Unable to retrieve Serializable object", cnfe);
        }
    }

    /**
     * Serializes the given object to bytes.
     *
     * @param obj the object or null
     * @throws TypeConversionException when the Serializable cannot be serialized
     */
    @SuppressWarnings("SameParameterValue")
    private static <T extends Serializable> byte[] serialize(final T obj) {
        byte[] out;
        try (final ByteArrayOutputStream bos = new ByteArrayOutputStream();
             final ObjectOutputStream ois = new ObjectOutputStream(bos)) {

                ois.writeObject(obj);
                // The flush pushes any buffered object-stream data into bos before the bytes are
                // copied out. A null obj is written as a null marker and reads back as null.
                ois.flush();
                out = bos.toByteArray();

        } catch (final IOException ioe) {
            throw new TypeConversionException("Error serializing column value", ioe);
        }
        return out;
    }

    @SuppressWarnings("WeakerAccess")
    boolean storeExists() {
        // This is package-private and delegates to the store's own existence check, which works
        // whether or not open has been called.
        return this.store.storeExists();
    }
}
