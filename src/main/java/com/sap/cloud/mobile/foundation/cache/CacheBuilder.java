package com.sap.cloud.mobile.foundation.cache;

/**
 * Defines cache builder interface to be implemented by the non-composite cache classes.
 */

interface CacheBuilder<K,V> {
    /**
     * The caller's assignment decides the return type, so no cast is needed.
     */
    public <T extends Cache<K,V>>  T build();
}
