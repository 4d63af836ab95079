/*
 * Pairs a key with its cached value in an object whose two references are final and set only by
 * the constructor, so the pairing cannot change after the entry is handed out.
 */
package com.sap.cloud.mobile.foundation.cache;

/**
 * A cache entry: a key and the value cached for it, as {@link Cache#getEntry} returns it.
 *
 * @param <K> The key's type.
 * @param <V> The value's type.
 */
public class CacheEntry<K, V> {

    private final K key;
    private final V value;

    /**
     * @param key The entry's key.
     * @param value The entry's value.
     */
    public CacheEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    /**
     * @return The entry's key.
     */
    public K getKey() {
        return key;
    }

    /**
     * @return The entry's value.
     */
    public V getValue() {
        return value;
    }
}
