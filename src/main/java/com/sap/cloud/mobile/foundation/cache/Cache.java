package com.sap.cloud.mobile.foundation.cache;

import java.util.List;

/**
 * Cache interface
 */

public interface Cache<K, V> {

    /**
     * Puts a new value associated with its cost for a key.
     *
     * @param key The entry's key.
     * @param value The value for an entry.
     * @param cost The cost for an entry.
     * @return Returns the old value associated with a key or null.
     */
    public V put(K key, V value, double cost);

    /**
     * Puts a new value associated with an entry.
     *
     * @param key The entry's key.
     * @param value The entry's value.
     * @return Returns the old value associated with a key or null.
     */
    public V put(K key, V value);

    /**
     * Get the value associated with a key.
     *
     * @param key The entry's key.
     * @return Returns the entry's value or null.
     */
    public V get(K key);

    /**
     * Get an entry for a key.
     *
     * @param key The entry's key.
     * @return Returns the entry associated with a key or null.
     */
    public CacheEntry getEntry(K key);

    /**
     * Get a total cost associated with the cache entries.
     *
     * @return Returns a total cost.
     */
    public double getCostOfEntries();

    /**
     * Get the total number of entries the cache holds.
     *
     * @return Returns the total number of entries.
     */
    public int getEntryCount();

    /**
     * Get the keys for the entries cached by the cache.  The list of keys will be ordered
     * by an eviction policy implemented by the cache.The first key is the least recently used
     * key.
     *
     * @return Returns a list of the keys.
     */
    public List<K> keys();

    /**
     * Remove a cache entry by key.
     *
     * @param key The entry's key.
     */
    public void remove(K key);

    /**
     * Remove all the entries from the cache.
     *
     */
    public void removeAll();
}
