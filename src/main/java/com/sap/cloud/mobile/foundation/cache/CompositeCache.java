package com.sap.cloud.mobile.foundation.cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The composite cache lets developers to configure levels of cache as a cache chain.  The front level cache
 * designated in the configuration sequence of cache chain can be accessed first and faster than the later
 * level caches.
 * <p>
 * Read miss happens when the value of the specific key is not found in the current level cache.
 * In the case of read miss, the read is then fulfilled by the cache interrogation started from
 * the first level cache afterwards.  Read miss results in much slower operation and impacts performance.
 * Reading from the composite cache returns the first value found and stops advancing to other levels of the cache.
 * <p>
 * Write-through style is applied when adding entries to the composite cache.
 * <p>
 * The composite cache does not support the cost factor.  <code>UnsupportedOperationException</code> is thrown
 * when its <code>put()</code> method is called with a cost, and when its <code>keys()</code> or
 * <code>getEntryCount()</code> method is called.
 * <p>
 * A simple usage example can be:
 * <pre>
 * {@code
 *   CompositeCache<Integer,String> cache = new CompositeCache<Integer,String>(context)
 *           .add(new MemoryCache<Integer,String>(context, maxEntries).build())
 *           .add(secondLevelCache)
 *           .build();
 *   cache.put (key, value1);
 *   String value = cache.get(key);
 *   cache.remove (key);
 * }
 * </pre>
 */
public final class CompositeCache<K,V> extends CacheBase<K,V> implements CacheBuilder<K,V> {

    private final static Logger logger = LoggerFactory.getLogger(CompositeCache.class);

    /**
     * This stays null until build(). Every public operation passes checkConfiguration first, which
     * throws before it is read.
     */
    private List<Cache<K,V>> cacheChain;
    private boolean built;
    private Builder<K,V> builder;

    /**
     * Gets an instance of the <code>CompositeCache</code>.
     *
     * @param context The caller context.
     */
    public CompositeCache(Context context) {
        super.init(context);
        this.builder = new Builder<>();
    }

    @Override
    protected void checkConfiguration() {
        if (! this.built) {
            throw new IllegalStateException("Composite cache configuration is not completed.");
        }
    }

    /**
     * Allows adding the next level of cache to this composite cache.  The cache added by this method defines the new
     * level, with the previously added caches being at the one-level-upper in the cache chain.
     *
     * @param levelCache The designed cache for the next level.
     * @return Returns the composite cache Configuration instance.
     * @exception IllegalStateException is thrown when this method is called after {@link #build()}.
     */
     public <T extends Cache<K,V>> CompositeCache<K,V> add(T levelCache) {
        if (this.built) {
            throw new IllegalStateException("Can no longer add cache level after build().");
        }

        this.builder.add(levelCache);
        logger.debug("Added cache level: {}", levelCache.getClass().getSimpleName());
        return this;
    }

    /**
     * Completes the configuration of the composite cache and returns the composite cache object
     * to be used by the application.  Configuration of at least 2 levels of caches is required
     * when building the composite cache.
     *
     * @return Returns the configured composite cache.
     * @exception  IllegalStateException is thrown when the number of levels of the caches is less than 2.
     */
     public CompositeCache<K,V> build()  {
        // On failure the cache stays unbuilt, so add() can still be called.
        if (this.builder.cacheChain.size() < 2) {
            throw new IllegalStateException("Composite Cache requires at least 2 caches.");
        }
        this.cacheChain = this.builder.cacheChain;
        this.built = true;
        logger.debug("Cache configuration done.");
        return this;
    }

    /**
     * Levels are written front to back. If a level throws, the exception is rethrown and the
     * earlier levels already hold the new value.
     */
    private void writeThrough(K key, V value) {
        for(Cache<K, V> cache : this.cacheChain) {
            try {
                cache.put(key, value);
            } catch(RuntimeException e) {
                logger.error("Failed to write through cache level {}", cache, e);
                throw e;
            }
        }
    }

    @Override
    public synchronized V put(K key, V value, double cost) {
        throw new UnsupportedOperationException("Cost Factor is not supported.");
    }

    @Override
    public V put(K key, V value) {
        super.put(key, value);
        // This lookup also copies a value found lower down into the upper levels. The returned
        // previous value is the first hit in chain order.
        V previousValue = get(key);

        // A null value throws NullPointerException here. A value equal to the one found is not
        // written again.
        if (!value.equals(previousValue)) {
            writeThrough(key, value);
        }
        logDebug(key, "Added cache entry: key[{}], {} previous value.", (previousValue == null) ? "no" : "has");
        return previousValue;
    }

    @Override
    public synchronized V get(K key) {
        super.get(key);
        int levelSize = this.cacheChain.size();
        V returnedValue = null;
        // There is one slot per level except the last. Slot i holds i when level i missed and -1
        // otherwise. The last level is never a copy target, because a miss there means no value
        // was found.
        int[] readMissIndex = new int[levelSize - 1];
        Arrays.fill(readMissIndex,-1);
        logDebug(key, "Getting cache value with key[{}].");
        for(int i = 0; i < this.cacheChain.size(); i++) {
            returnedValue = this.cacheChain.get(i).get(key);
            if (returnedValue == null) {
                // This bound is needed because the array is one shorter than the chain.
                if (i < this.cacheChain.size()-1) {
                    readMissIndex[i] = i;
                }
            } else {
                logDebug(key, "Got value with key[{}] at cache level {}", i);
                break;
            }
        }
        if (returnedValue != null) {
            // Copy the found value into the upper levels that missed it.
            for(int i = levelSize -2; i >= 0; i--) {
                if (readMissIndex[i] != -1) {
                    logDebug(key, "Propagating cache entry for key[{}] to level {}", i);
                    V value = returnedValue;
                    // Each level must accept put without a cost. A MemoryCache with maxCost() set
                    // throws IllegalStateException here.
                    this.cacheChain.get(i).put(key, value);
                }
            }
        }
        logDebug(key, "Value with key[{}] is {}", (returnedValue == null ? "not " : "") + "found.");
        return returnedValue;
    }

    @Override
    public synchronized CacheEntry<K,V> getEntry(K key) {
        super.getEntry(key);
        // Like get(), this may copy the value into upper levels as a side effect.
        V value = get(key);
        if (value != null) {
            return new CacheEntry<>(key, value);
        }
        return null;
    }

    @Override
    public void remove(K key) {
        super.remove(key);
        logDebug(key, "Removing entry: key[{}]");

        // The key is removed from every level, whether or not a level held it.
        for(int i = 0; i < this.cacheChain.size(); i++) {
            this.cacheChain.get(i).remove(key);
            logDebug(key, "Removed entry: key[{}] from cache level {}", i);
        }
    }

    @Override
    public void removeAll() {
        super.removeAll();
        logger.debug("Removing all cache entries.");

        for (int i = 0; i < this.cacheChain.size(); i++) {
            this.cacheChain.get(i).removeAll();
            logger.debug("Removed all cache entries at cache level {}.", i);
        }
    }

    @Override
    public synchronized int getEntryCount() {
        logger.debug("#getEntryCount is not supported.");
        throw new UnsupportedOperationException("#getEntryCount() is not supported.");
    }

    @Override
    public synchronized List<K> keys() {
        logger.debug("#keys is not supported.");
        throw new UnsupportedOperationException("keys() method is not supported.");
    }

    /**
     * The builder collects levels until build() takes over its list.
     */
    private static class Builder<K1,V1> {
        ArrayList<Cache<K1,V1>> cacheChain;

        Builder() {
            this.cacheChain = new ArrayList<>();
        }

        void add(Cache<K1,V1> levelCache) {
            this.cacheChain.add(levelCache);
        }
    }

    private void logDebug(K key, String format, Object...args) {
        super.logDebug(logger, key, format, args);
    }
}
