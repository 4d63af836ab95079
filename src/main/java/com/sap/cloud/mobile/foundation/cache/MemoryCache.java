package com.sap.cloud.mobile.foundation.cache;

import android.content.Context;
import android.util.LruCache;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A memory cache implementation.  Objects in this memory cache can be updated programmatically or
 * automatically depends on the memory usage of the app.  This memory cache is implemented using
 * {@link android.util.LruCache}.
 * <p>
 * The default cache size is defined by how many entries allowed in the cache with the maximum entries
 * passed to the constructor.  The max entries of cache is reserved for a specific key rather than a specific memory block.  If
 * {@link #put(Object, Object, double)} method is used for adding cache entries instead of {@link #put(Object, Object)},
 * a more advanced cache size policy can be applied.  This policy is called cost factor.  Application can use cost factor by
 * associating a per-entry cost value with their entry for their key.
 * <p>
 * When the cost factor policy is used, the capacity of the cache changes as well.  The number of the entries stored
 * in the cache is limited by the maximum number of entries and the maximum cost.
 * <p>
 * If the Cost Factor is not enabled, the memory cache will evict its last Least Recently Used entry
 * in the LruCache whenever the {@link #put(Object, Object)} is called and the size of the cache is equal to the
 * maximum entries configured.
 * <p>
 * When the Cost Factor is enable, the cache will work as follows when the cache is put an entry:
 * <p>
 * <li>1. If the size of the cache is equal to the maximum configured already, the policy is the same as above.
 * <li>2. If the size of the cache is less than the maximum configured, the cost factor operates as follows:
 * <p>    a. If the max-cost configured is not met, the entry is added.
 * <p>    b. If the max-cost configured is exceeded, it will invoke the {@link CacheCostFactor#onExceedMaxCost(List)} callback if
 * the callback is defined by application.  Otherwise, the entry with the highest cost is removed.
 * <p>
 * Updating an existing entry using the same key with the associated cost higher than the defined maximum cost breaks
 * the cost factor first, even though it updates the value of the existing key and does not increase the number of entries.
 * In this case, the call to {@link #put(Object, Object, double)} could
 * lead to the end of lower cost entries or purge the entry with the same key completely.
 * <p>
 * This memory cache is thread-safe.
 * <p>
 * The {@link #clearOnMemoryError}  feature is supported in Android. When enabled, the cache entries are cleared
 * when {@link #onLowMemory()} is called or an OutOfMemoryError occurs in the cache.  Upon the cache cleared, the next invocation of {@link #get(Object)}
 * will then return null and it will be considered as a cache miss.
 * <p>
 * See also the implementation:
 * <p>
 * {@link FileCache}
 */

public final class MemoryCache<K,V> extends CacheBase<K,V> implements CacheBuilder<K,V> {
    private final static Logger logger = LoggerFactory.getLogger(MemoryCache.class);

    private boolean clearOnMemoryWarning = false;

    /**
     * Defines a built-in eviction Listener for client side to handle the specific cached entry.
     */
    private EvictListener evictListener = null;
    private CacheCostFactor<K> costFactor = null;
    private double maximumCost = 0;
    /**
     * Entries are stored under key.hashCode(), not the key. Two distinct keys with equal hashes
     * share one slot: the key put last takes it over, and a lookup with the other key is a miss.
     */
    private LruCacheDecorator<V> lruCache;
    /*
     * A hashmap to keep the mapping between the key and the java Weak Reference of the key object.  This key mapping is used
     * when key recycling is required because the cached entries of a key have been removed due to key object is no
     * longer reachable.
     */
    private HashMap<Integer, WeakReference<K>> keymap;
    /**
     * Entries are sorted by ascending cost. A second key with an identical cost replaces the first
     * key's mapping here, so eviction candidates are taken from keyToCostMap instead.
     */
    private TreeMap<Double, Integer> costMap;
    /**
     * This is the reverse of costMap. It is used to find a key's old cost so it can be removed
     * from costMap and totalCost.
     */
    private HashMap<Integer, Double> keyToCostMap;

    private boolean costFactorEnabled = false;
    private double totalCost = 0;
    private boolean built = false;

    /**
     * Creates a memory cache.
     *
     * @param context The caller context.
     * @param maxEntries The maximum entries.
     */
    public MemoryCache(Context context, int maxEntries) {
        // LruCache rejects a size of 0, so maxEntries of 0 makes build() throw.
        super.init(context, maxEntries);

    }

    /**
     * Completes the configuration of the Memory Cache configuration builder and returns the Memory Cache object
     * to be used by the application.
     */
    public synchronized MemoryCache<K,V> build() {
        // A second build() only logs a warning. Configuration calls after build() throw.
        if (this.lruCache == null) {
            this.lruCache = new LruCacheDecorator<>(getMaxEntries());
            this.keymap = new HashMap<>();
            logger.debug("Building Memory Cache: maximum entries = {}, clear on memory error = {}", this.maxEntries, this.clearOnMemoryWarning);

            // The cost maps exist only if maxCost() was called before build(). Every cost path is
            // guarded by costEnabled() because otherwise these maps stay null.
            if (costEnabled()) {
                logger.debug("Cost Factor enabled, maximum cost = {}", this.maximumCost);

                this.costMap = new TreeMap<>();
                this.keyToCostMap = new HashMap<>();
                if (this.costFactor == null) {
                    this.costFactor = getDefaultCostFactor();
                    logger.debug("Use default onExceedMaxCost handler.");
                }
            }
            this.built = true;
        } else {
            logger.warn("#build() has been called already.");
        }

        return this;
    }

    private CacheCostFactor<K> getDefaultCostFactor() {
        return new CacheCostFactor<K>() {
            @Override
            public List<K> onExceedMaxCost(List<K> keys) {
                // Only the last key, the highest cost, is removed. One removal may leave the total
                // above the maximum, and the new entry is added anyway.
                ArrayList<K> removeKeys = new ArrayList<>();
                if(!keys.isEmpty()) {
                    removeKeys.add(keys.get(keys.size()-1));
                }
                return removeKeys;
            }
        };
    }

    @Override
    protected void checkConfiguration() {
        if (! this.built) {
            throw new IllegalStateException("Memory Cache build() has not been called.");
        }
    }

    /**
     * Enables the Cache Cost Factor and defines the cost limit for this memory cache.
     *
     * @param maxCost The maximum cost defined for this cache.
     */
    public MemoryCache<K, V> maxCost(double maxCost) {
        configurationAllowed();
        // Costs are compared after rounding to two decimals. 0.004 rounds to 0.00 and is rejected,
        // while 0.005 rounds to 0.01 and is accepted.
        if (compare(maxCost, 0.0) <= 0) {
            throw new IllegalArgumentException("Maximum cost must > 0");
        }
        this.maximumCost = maxCost;
        this.costFactorEnabled = true;

        return this;
    }

    /**
     * Adds the custom Cost Factor callback to this Cache.
     *
     * @param costFactor The user defined cost factor.
     */
    public <T extends CacheCostFactor<K>> MemoryCache<K,V> addCostFactor(T costFactor) {
        configurationAllowed();

        // maxCost() must be called before addCostFactor().
        if (!costEnabled()) {
            throw new IllegalStateException("Need to call maxCost() method to enable the Cost Factor mechanism first.");
        }
        this.costFactor = costFactor;
        logger.debug("Installing custom onExceedMaxCost handler.");
        return this;
    }

    /**
     * Notify the memory cache that the system is running low on memory.
     * Call this method in the {@link android.app.Application#onLowMemory()} to clear the cache on memory error warning.
     */
    public void onLowMemory(){
        checkConfiguration();
        // This throws IllegalStateException unless clearOnMemoryError() was configured.
        handleMemoryError(new OutOfMemoryError("Memory Low detected by the device client."));
    }

    /**
     *  Enables the feature to automatically clear all cached entries when the device's clients
     *  call {@link MemoryCache#onLowMemory()} or an OutOfMemoryError exception occurs in the cache.
     *
     * See {@link MemoryCache#onLowMemory()}.
     */
    public MemoryCache<K, V> clearOnMemoryError() {
        configurationAllowed();
        this.clearOnMemoryWarning = true;
        return this;
    }

    /**
     * Gets the maximum cost defined for this memory cache.
     *
     * @return The maximum cost.
     */
    public synchronized double getMaximumCost() {
        return this.maximumCost;
    }

    @Override
    public synchronized double getCostOfEntries() {
        super.getCostOfEntries();
        logger.debug("Current total cost = {}", this.totalCost);
        return this.totalCost;
    }

    @Override
    public int getEntryCount() {
        super.getEntryCount();
        int size = this.lruCache.size();
        logger.debug("Current cache entry count = {}", size);
        return size;
    }

    @Override
    public V put(K key, V value, double cost) {
        super.put(key, value, cost);
        V oldValue;
        if (! costEnabled()) {
            throw new IllegalStateException("Cost Factor is not enabled.");
        } else if (0 > compare(cost, 0.0)) {
            throw new IllegalArgumentException("Cost associated with cache entry must be >= 0.0");
        } else {
            Integer keyHash = key.hashCode();
            synchronized (this) {
                // An existing reference is reused. The entry stays tied to the first key object
                // stored under this hash, and an equal but different key object does not replace
                // it. An unequal key with the same hash gets a new reference.
                WeakReference<K> ref = getReference(key, keyHash);
                if (costEnabled()) {
                    Double existingCost = getExistingCost(keyHash);
                    // Only the change in cost is counted when a key is updated. With total 8, max
                    // 10, old cost 3 and new cost 5, the total becomes 10, which is not exceeded.
                    if (maxCostExceeded(cost, existingCost == null ? 0.0 : existingCost))  {
                        List<K> keysFromCostMap = getKeysFromCostMap();
                        List<K> remove = null;

                        // Eviction runs before the insert, and the new entry is inserted even if
                        // too little cost was freed. Keys whose objects were collected are not
                        // offered as candidates.
                        if (!keysFromCostMap.isEmpty()) {
                            remove = this.costFactor.onExceedMaxCost(keysFromCostMap);
                        }
                        if (remove != null) {
                            for(K removeKey : remove) {
                                remove(removeKey);
                                logger.debug("Exceed maximum cost while adding key[{}], removing key[{}].", keyHash, removeKey);
                            }
                        }
                    }

                }
                try {
                    // When the cache is full, LruCache.put evicts the least recently used entry.
                    // Its entryRemoved call clears that entry's key reference and cost.
                    oldValue = this.lruCache.put(keyHash, value);
                    // This runs after the put, so the eviction callback never sees the new key's
                    // reference.
                    this.keymap.put(keyHash, ref);
                    addCost(keyHash, cost);

                } catch (OutOfMemoryError e) {
                    // Either all entries are cleared and null is returned, or
                    // IllegalStateException is thrown if clearing was not enabled.
                    handleMemoryError(e);
                    oldValue = null;
                }
            }
            logger.debug("Added cache entry: key[{}], cost[{}]", keyHash, cost);
        }
        return oldValue;
    }

    @Override
    public V put(K key, V value) {
        super.put(key, value);
        V oldValue;
        if (costEnabled()) {
            // Once maxCost() is set, every put must carry a cost.
            throw new IllegalStateException("#put: Missing cost when Cost Factor is enabled.");
        } else {
            Integer keyHash = key.hashCode();
            synchronized (this) {
                WeakReference<K> ref = getReference(key, keyHash);
                try {
                    oldValue = this.lruCache.put(keyHash, value);
                    this.keymap.put(keyHash, ref);

                } catch (OutOfMemoryError e) {
                    handleMemoryError(e);
                    oldValue = null;
                }
            }
            logger.debug("Added cache entry: key[{}].", keyHash);
        }
        return oldValue;
    }

    private WeakReference<K> getReference(K key, Integer keyHash) {
        WeakReference<K> ref = this.keymap.get(keyHash);
        if (ref == null || !key.equals(ref.get())) {
            ref = new WeakReference<>(key);
            logger.debug("Created new Reference for key[{}].", keyHash);
        }
        return ref;
    }

    private void handleMemoryError(OutOfMemoryError e){
        logger.debug("#handleMemoryError", e);
        if (!this.clearOnMemoryWarning) {
            logger.error("ClearOnMemoryError flag is not set, no cache entries are cleared.");
            throw new IllegalStateException("Clear On Memory feature is not enabled.");
        } else {
            logger.debug("Clear cache entries on Memory Error.");
            removeAll();
        }
    }

    private void addCost(Integer keyHash, Double cost) {
        synchronized(this) {
            Double existingCost = getExistingCost(keyHash);
            if (existingCost != null) {
                this.costMap.remove(existingCost);
                this.keyToCostMap.remove(keyHash);
                logger.debug("Removed old cost {} associated with key[{}].", existingCost, keyHash);
            }
            this.costMap.put(cost, keyHash);
            this.keyToCostMap.put(keyHash, cost);
            // With total 7, old cost 2 and new cost 4, the new total is 9.
            this.totalCost = totalCost - ((existingCost == null) ? 0 : existingCost) + cost;
            logger.debug("Adding cost {} associated with key[{}].", cost, keyHash);
        }
    }

    private Double getExistingCost(Integer keyHash) {
        return this.keyToCostMap.get(keyHash);
    }

    private List<K> getKeysFromCostMap() {
        ArrayList<K>keys = new ArrayList<>();
        // The snapshot is a copy. It is checked against each cost entry, and a cost entry with no
        // matching cache entry throws.
        Map<Integer, V> keyMap = this.lruCache.snapshot();

        List<Map.Entry<Integer, Double>> costEntries = new ArrayList<>(this.keyToCostMap.entrySet());
        Collections.sort(costEntries, new Comparator<Map.Entry<Integer, Double>>() {
            @Override
            public int compare(Map.Entry<Integer, Double> a, Map.Entry<Integer, Double> b) {
                return a.getValue().compareTo(b.getValue());
            }
        });
        for(Map.Entry<Integer, Double> mapEntry : costEntries) {
            Integer keyHash = mapEntry.getKey();

            if (keyMap.containsKey(keyHash)) {
                WeakReference<K> ref = this.keymap.get(keyHash);
                if (ref != null) {
                    K key = ref.get();
                    if (key != null) {
                        keys.add(key);
                        logger.debug("#getKeysFromCostMap: Added Key[{}] to the key list.", keyHash);
                    }
                }
            } else {
                throw new IllegalStateException("Cost map is not consistent with Key map");
            }
        }
        return keys;
    }

    @Override
    public V get(K key) {
        super.get(key);
        V returnValue = null;

        Integer keyHash = key.hashCode();
        logger.debug("Getting cache value with key[{}].", keyHash);
        synchronized (this) {
            WeakReference<K> ref = this.keymap.get(keyHash);
            // A collected key object drops the entry. The call then returns null, as for a miss.
            if (ref != null && ref.get() == null) {
                // Key no longer valid in the application side.
                remove(keyHash);
                logger.debug("Key[{}] is no longer reachable.", keyHash);
            } else if (ref == null || key.equals(ref.get())) {
                // A slot held by an unequal key with the same hash is a miss.
                returnValue = this.lruCache.get(keyHash);
            }
            logDebug(logger, key, "Value with key[{}] is {}", (returnValue == null ? "not " : "") + "found.");
        }
        return returnValue;
    }

    @Override
    public CacheEntry<K,V> getEntry(K key) {
        super.getEntry(key);
        V value = get(key);
        CacheEntry<K,V> entry = null;
        if (value != null) {
            entry = new CacheEntry<>(key, value);
        }
        return entry;
    }

    @Override
    public List<K> keys() {
        checkConfiguration();
        ArrayList<K> keyList = new ArrayList<>();
        Map<Integer, V> keyMap = this.lruCache.snapshot();
        for (Map.Entry<Integer, V> mapEntry : keyMap.entrySet()) {
            Integer keyHash = mapEntry.getKey();
            // Snapshot order runs from least to most recently used, so the first key is the least
            // recently used. Every cached hash is expected to have a keymap entry. Removing
            // entries here is allowed because the loop iterates over a copy.
            K keyObj = this.keymap.get(keyHash).get();
            if (keyObj != null) {
                keyList.add(keyObj);
            } else {
                remove(keyHash);
            }
        }
        logger.debug("Keys of existing cache entries: {}", keyList);
        return keyList;
    }

    @Override
    public void remove(K key) {
        super.remove(key);
        Integer keyHash;
        synchronized (this) {
            keyHash = key.hashCode();
            WeakReference<K> ref = this.keymap.get(keyHash);
            // A key with no reference is a no-op.
            if (ref != null) {
                remove(keyHash);
                logger.debug("Removed existing entry: key[{}]", keyHash);
            }
        }
    }

    private synchronized void remove(Integer keyHash) {
        // LruCache calls entryRemoved with a null new value. That callback clears the key
        // reference and the cost.
        this.lruCache.remove(keyHash);
    }

    @Override
    public void removeAll() {
        super.removeAll();
        logger.debug("Removing all cache entries.");
        synchronized(this) {
            // evictAll reports each entry as evicted, so the eviction listener runs. The maps are
            // then cleared in case any state remains.
            this.lruCache.evictAll();
            this.keymap.clear();

            if (costEnabled()) {
                this.costMap.clear();
                this.keyToCostMap.clear();
                this.totalCost = 0;
                logger.debug("Cleared cost related states.");
            }
        }
    }

    /**
     * Obtains the number of cache miss on the get() method during the interested period.
     *
     * @return The number of cache miss.
     */
    int missCount(){
        return this.lruCache.missCount();
    }

    /**
     * Obtains the number of cache eviction so far.
     *
     * @return The number of cache eviction so far.
     */
    int evictCount(){
        return this.lruCache.evictionCount();
    }

    /**
     * Gets an entry count of the Java references to the entries' keys.
     *
     * @return The count of entries' keys reference.
     */
     synchronized int keyMapCount(){
        return this.keymap.size();
    }


    private class LruCacheDecorator<V1> extends LruCache<Integer, V1>{
        LruCacheDecorator(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, Integer keyHash, V1 oldValue, V1 newValue) {
            synchronized(MemoryCache.this) {
                // Eviction or explicit removal clears the entry's state. A replacement by put
                // keeps the reference, and its cost is replaced later by addCost.
                if(evicted || newValue == null) {
                    K key = keymap.get(keyHash).get();
                    if(evicted && MemoryCache.this.evictListener != null && key != null) {
                        MemoryCache.this.evictListener.onEvict(key);
                        logger.debug("#entryRemoved: Invoking eviction listener: key[{}]", keyHash);
                    }

                    MemoryCache.this.keymap.remove(keyHash);

                    logger.debug("Entry removed: key[{}]", keyHash);
                    if(MemoryCache.this.costEnabled()) {
                        subtractCost(keyHash);
                    }
                } else {
                    logger.debug("#entryRemoved: Updating an existing entry: key[{}}", keyHash);
                }
            }
        }

        /**
         * This method locks the decorator, not MemoryCache. It is only called while the
         * MemoryCache lock is already held.
         */
        private synchronized  void subtractCost(Integer keyHash) {
            Double keyCost = MemoryCache.this.keyToCostMap.remove(keyHash);
            if(keyCost != null) {
                // This removes whatever key currently holds this cost. That may be a different key
                // that was stored with an identical cost.
                MemoryCache.this.costMap.remove(keyCost);
                logger.debug("Subtracting cost {} associated with key[{}]", keyCost, keyHash);
            }

            MemoryCache.this.totalCost -= (keyCost == null) ? 0 : keyCost;
            logger.debug("Total cost after subtracting cost of key[{}]: {}", keyHash, MemoryCache.this.totalCost);
        }
    }

    /*
     * Defines the eviction listener callback for the client side purpose.
     */
    private interface EvictListener<K>  {
        void onEvict(K key);
    }

    private boolean costEnabled() {
        return this.costFactorEnabled;
    }

    /**
     * This returns 0 when cost is disabled, so the max-cost check never trips.
     */
    private synchronized double getTotalCost(double cost, double existingCost) {
        return costEnabled() ? (this.totalCost + cost) - existingCost : 0;
    }

    private synchronized boolean maxCostExceeded(double cost, double existingCost) {
       return compare(getTotalCost(cost, existingCost),  this.maximumCost) > 0;
    }

      private int compare(double cost, double maxCost) {
         // Both values are rounded to two decimals with HALF_UP. 10.004 against 10.0 compares as
         // equal, so the maximum is not exceeded.
         BigDecimal value = BigDecimal.valueOf(cost).setScale(2, RoundingMode.HALF_UP);
         BigDecimal scaleMax = BigDecimal.valueOf(maxCost).setScale(2, RoundingMode.HALF_UP);
         return value.compareTo(scaleMax);
    }

    private void configurationAllowed() {
        if(this.built) {
            throw new IllegalStateException("Cannot configure after #build().");
        }
    }
}
