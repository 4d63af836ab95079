package com.sap.cloud.mobile.foundation.securestore;

import android.content.Context;

import androidx.preference.PreferenceDataStore;

import com.sap.cloud.mobile.foundation.common.EncryptionError;

import java.util.Set;

/**
 * Class that provides a preference data store that stores preferences securely.
 */
public final class SecurePreferenceDataStore extends PreferenceDataStore {

    private final SecureKeyValueStore store;

    /**
     * Opens the store at construction time, so a bad key or open error surfaces here as
     * OpenFailureException.
     */
    public SecurePreferenceDataStore(final Context context, final String name, byte[] encryptionKey)
            throws OpenFailureException {

        // Construction and open happen in this order; if open throws, this object is never handed
        // to the caller.
        this.store = new SecureKeyValueStore(context, name);
        store.open(encryptionKey);
    }

    public void changeEncryptionKey(byte[] newKey) throws EncryptionError {
        store.changeEncryptionKey(newKey);
    }

    public void deleteStore(Context context) {
        store.deleteStore(context);
    }

    /**
     * Put string for given key into the persisted store
     *
     * @param key         store key associated with the value
     * @param value value to store
     */
    @Override
    public void putString(String key, String value) {
        store.put(key, value);
    }

    /**
     * Put set of string for given key into the persisted store
     *
     * @param key         store key associated with the value
     * @param values value to store
     */
    @Override
    public void putStringSet(String key, Set<String> values) {
        // The set is passed through to the store's put, and getStringSet later reads it back with
        // getSerializable.
        store.put(key, values);
    }

    /**
     * Put int for given key into the persisted store
     *
     * @param key    store key associated with an int
     * @param value value to store
     */
    @Override
    public void putInt(String key, int value) {
        store.put(key, value);
    }

    /**
     * Put long for given key into the persisted store
     *
     * @param key    store key associated with a long
     * @param value value to store
     */
    @Override
    public void putLong(String key, long value) {
        store.put(key, value);
    }

    /**
     * Put float for given key into the persisted store
     *
     * @param key    store key associated with a float
     * @param value value to store
     */
    @Override
    public void putFloat(String key, float value) {
        store.put(key, value);
    }

    /**
     * Put boolean for given key into the persisted store
     *
     * @param key    store key associated with a boolean
     * @param value value to store
     */
    @Override
    public void putBoolean(String key, boolean value) {
        store.put(key, value);
    }

    /**
     * Get string for given key from the persisted store
     * If the key does not exist, return defValue
     *
     * @param key         store key associated with a string
     * @param defaultValue string to return for key not found
     * @return the value of key from store or defValue if key not found
     */
    @Override
    public String getString(String key, String defaultValue) {
        // A missing key and a stored null both fall back to defaultValue here.
        String value = store.getString(key);
        return null != value ? value : defaultValue;
    }

    /**
     * Get set of string for given key from the persisted store
     * if the key does not exist, return defValues
     *
     * @param key          store key associated with the set of strings
     * @param defaultValues set of strings to return for unknown key
     * @return the value for key from store or defValues if key not found
     * @throws ClassCastException the persisted value is not a set.
     */
    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        Set<String> set;
        Object value = store.getSerializable(key);
        // An unchecked cast: a stored non-Set value throws ClassCastException here, while a Set
        // holding other element types fails only later, when it is used.
        set = (value != null) ? (Set<String>) value : defaultValues;
        return set;
    }

    /**
     * Get int for given key from the persisted store
     * if key does not exist, return defValue
     *
     * @param key          store key associated with an int
     * @param defaultValue int value to return for un-known key
     * @return the value for key from store or defValue if key not found
     */
    @Override
    public int getInt(String key, int defaultValue) {
        int value;
        Integer num = store.getInt(key);
        // The default is used only when the store returns null, which is taken to mean the key is
        // not found.
        value = (num != null) ? num.intValue() : defaultValue;
        return value;
    }

    /**
     * Get long for given key from the persisted store
     * if key does not exist, return defValue
     *
     * @param key          store key associated with a long
     * @param defaultValue long value to return for un-known key
     * @return the value for key from store or defValue if key not found
     */
    @Override
    public long getLong(String key, long defaultValue) {
        long value;
        // Longs are read back through getInt64 to match the way putLong stores them.
        Long num = store.getInt64(key);
        value = (num != null) ? num.longValue() : defaultValue;
        return value;
    }

    /**
     * Get float for given key from the persisted store
     * if key does not exist, return defValue
     *
     * @param key          store key associated with a float
     * @param defaultValue float value to return for un-known key
     * @return the value for key from store or defValue if key not found
     */
    @Override
    public float getFloat(String key, float defaultValue) {
        float val;
        Float fval = store.getFloat(key);
        // A float stored under this key is read back as written; there is no cross-type conversion
        // from other stored numbers.
        val = (fval != null) ? fval.floatValue() : defaultValue;
        return val;
    }

    /**
     * Get boolean for given key from the persisted store
     * if key does not exist, return defValue
     *
     * @param key          store key associated with a boolean
     * @param defaultValue boolean value to return for un-known key
     * @return the value for key from store or defValue if key not found
     */
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = store.getBoolean(key);
        // Unboxing happens only after the null check, so a missing key never throws here.
        return null != value ? value : defaultValue;
    }

    /**
     * Removes the mapping for given key.
     *
     * @param key store key associated with a string
     */
    public void remove(String key) {
        store.remove(key);
    }

    /**
     * Removes all the mapping for this instance.
     */
    public void removeAll() {
        store.removeAll();
    }

    /**
     * Close the secure store
     */
    public void close() {
        // After this call the accessors above go to a closed store; to use it again, a new
        // instance must be created.
        store.close();
    }

    /**
     * Package-private and used only for state checks within this package.
     */
    boolean isOpen() {
        return store.isOpen();
    }

    boolean storeExists() {
        return store.storeExists();
    }
}
