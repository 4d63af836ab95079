/*
 * Holds the context and entry limit shared by the cache implementations, and gives every Cache
 * operation a default that first calls checkConfiguration and then returns an empty result.
 * Subclasses call these super methods to run the readiness check before their own work. logDebug
 * puts the key's hash in front of the log arguments.
 */
package com.sap.cloud.mobile.foundation.cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Defines the base class of the {@code Cache}.
 * <p>
 * There are three subclasses based on this class:
 *
 * <li> {@link FileCache},
 * <li> {@link MemoryCache},
 * <li> {@link CompositeCache}
 */

public abstract class CacheBase<K, V> implements Cache<K, V> {
    /**
     * Default maximum number of cache entries allowed.
     */
    static public final int DEFAULT_MAX_ENTRIES = 16;
    private Context context= null;
    int maxEntries = 0;

    public void init(Context context, int maxEntries) {
        this.context = context;
        // A negative limit becomes 16, while zero is kept, so init(ctx, -1) yields 16 and
        // init(ctx, 0) yields 0.
        this.maxEntries = (maxEntries < 0) ? DEFAULT_MAX_ENTRIES :maxEntries;
    }

    /**
     * Leaves maxEntries unchanged, so it stays 0 unless set earlier.
     */
    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public int getMaxEntries() {
        return maxEntries;
    }

    /**
     * Implementations throw when the cache is not ready.
     */
    protected abstract void checkConfiguration();

    @Override
    public V put(K key, V value, double cost) {
        // Returns null only so that subclasses can call this purely for the check.
        checkConfiguration();
        return null;
    }

    @Override
    public V put(K key, V value) {
        checkConfiguration();
        return null;
    }

    @Override
    public V get(K key) {
        checkConfiguration();
        return null;
    }

    @Override
    public CacheEntry getEntry(K key) {
        checkConfiguration();
        return null;
    }

    @Override
    public double getCostOfEntries() {
        checkConfiguration();
        return 0.0;
    }

    @Override
    public int getEntryCount() {
        checkConfiguration();
        return 0;
    }

    @Override
    public List<K> keys() {
        checkConfiguration();
        return new ArrayList<>();
    }

    @Override
    public void remove(K key) {
        checkConfiguration();
    }

    @Override
    public void removeAll() {
        checkConfiguration();
    }

    void logDebug(final Logger logger, final K key, final String format, Object... args) {
        if (logger.isDebugEnabled()) {
            // The key must be non-null whenever debug logging is enabled.
            final Integer keyHash = key.hashCode();
            if (args != null) {
                // The key hash becomes the first format argument.
                Object[] newarg = new Object[args.length + 1];
                // Shifts the arguments right by one, so {a, b} becomes {hash, a, b}.
                System.arraycopy(args, 0, newarg, 1, args.length);
                newarg[0] = keyHash;
                logger.debug(format, newarg);
            } else {
                // Calling with no varargs passes an empty array, which takes the branch above;
                // this branch runs only for an explicit null.
                logger.debug(format, keyHash);
            }
        }
    }
}
