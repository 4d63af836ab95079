package com.sap.cloud.mobile.foundation.cache;

import java.util.List;

/**
 * Defines the Cache cost mechanism operated through the Cost Factor.
 * <p></p>
 * The Mobile SDK {@link MemoryCache} implementation can associate a cost with an entry
 * which is a numeric value whose metrics is defined by the caller.  Developers can specify the maximum
 * cost for the cache.  The cost mechanism regulates the memory resource usage by the cache apart from the
 * size management of specifying the maximum entries allowed in the cache.
 */

public interface CacheCostFactor<K>  {

    /**
     * Invoked when the maximum cost is exceeded.  An implementation of this method must return a list
     * of keys of the entries to be purged from the cache for reducing and maintaining the total cost below
     * the maximum cost.
     *
     * @param keys The list of keys for the entries which are candidates for removal.  The keys in the list are
     *             ordered by the associated costs.  The keys with the higher costs are placed towards the end
     *             of the list.
     * @return The keys for the entries to be removed from the cache.
     */
    public List<K> onExceedMaxCost(List<K> keys);
}
