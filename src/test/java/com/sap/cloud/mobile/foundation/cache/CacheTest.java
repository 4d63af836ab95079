/*
 * JUnit tests of the cache classes. They cover MemoryCache's least-recently-used and cost-based
 * eviction, and CompositeCache writing through to every level and refilling an emptied upper
 * level. They also check configuration errors and SecureStoreCache's eviction by read order and
 * its data surviving a close and reopen. Each cache is configured and then built (or opened)
 * before use, and the configuration tests check what is refused before that.
 */
package com.sap.cloud.mobile.foundation.cache;

import android.os.SystemClock;

import com.sap.cloud.mobile.foundation.testing.FoundationTest;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

public class CacheTest extends FoundationTest {

    /** S11: a memory level in front of a secure store level, as an app chains them. */
    @Test
    public void s11_compositeCache_writesThroughAndRefillsUpperLevel() throws Exception {
        MemoryCache<String, String> memory = new MemoryCache<String, String>(app, 4).build();
        SecureStoreCache<String> stored = new SecureStoreCache<>(app, 4, "s11cache");
        // The secure store level must be opened before it can be read or written.
        stored.open(null);
        CompositeCache<String, String> cache = new CompositeCache<String, String>(app).add(memory).add(stored).build();

        // A new key has no earlier value, so put returns null; the write reaches both levels.
        assertNull(cache.put("k", "v"));
        assertEquals("v", memory.get("k"));
        assertEquals("v", stored.get("k"));

        // Once the memory level is emptied, get falls through to the stored level and copies the
        // value back up.
        memory.removeAll();
        assertEquals("v", cache.get("k"));
        assertEquals("v", memory.get("k"));
        // Removing through the composite also clears the lower level.
        cache.remove("k");
        assertNull(stored.get("k"));
    }

    @Test
    public void memoryCache_evictsLeastRecentlyUsed() {
        // Capacity 2: reading "a" makes "b" least recently used, so adding "c" evicts "b".
        MemoryCache<String, String> cache = new MemoryCache<String, String>(app, 2).build();
        cache.put("a", "1");
        cache.put("b", "2");
        cache.get("a");
        cache.put("c", "3");
        assertNull(cache.get("b"));
        assertEquals("1", cache.get("a"));
        assertEquals(2, cache.getEntryCount());
    }

    @Test
    public void memoryCache_costRules() {
        MemoryCache<String, String> cache = new MemoryCache<String, String>(app, 10).maxCost(10).build();
        cache.put("a", "1", 4);
        cache.put("b", "2", 5);
        cache.put("c", "3", 3); // 12 > 10: the costliest entry goes
        assertNull(cache.get("b"));
        // After "b" (cost 5) goes, 4 + 3 = 7 remains.
        assertEquals(7, cache.getCostOfEntries(), 0.001);
        cache.put("a", "1", 6); // only the change counts: 9
        assertEquals("1", cache.get("a"));
        assertEquals(9, cache.getCostOfEntries(), 0.001);
        try {
            // With a maximum cost set, a put without a cost is refused with IllegalStateException.
            cache.put("d", "4");
            fail("a put without cost was taken");
        } catch (IllegalStateException expected) {
        }

        // x, y and z cost 1 + 3 + 2 = 6, which exceeds 5; the cost factor picks the first key it
        // is given, and dropping x (cost 1) leaves 5.
        MemoryCache<String, String> custom = new MemoryCache<String, String>(app, 10).maxCost(5)
                .addCostFactor(keys -> Collections.singletonList(keys.get(0))).build();
        custom.put("x", "1", 1);
        custom.put("y", "2", 3);
        custom.put("z", "3", 2);
        assertNull(custom.get("x"));
        // The keys are sorted first, because only the set of remaining keys is checked, not its
        // order.
        assertEquals(Arrays.asList("y", "z"), sorted(custom.keys()));
    }

    @Test
    public void memoryCache_equalCostsStayEvictable() {
        MemoryCache<String, String> cache = new MemoryCache<String, String>(app, 10).maxCost(5).build();
        cache.put("a", "1", 2);
        cache.put("b", "2", 2);
        // Removing "b" must also take its cost off, leaving "a" (cost 2) to be evicted when "c"
        // (cost 4) arrives.
        cache.remove("b");
        cache.put("c", "3", 4); // 6 > 5: "a" must go
        assertNull(cache.get("a"));
        assertEquals(4, cache.getCostOfEntries(), 0.001);
    }

    @Test
    public void memoryCache_keysWithEqualHashesDoNotShareValues() {
        MemoryCache<String, String> cache = new MemoryCache<String, String>(app, 4).build();
        cache.put("Aa", "1");
        cache.put("BB", "2"); // same hash code as "Aa": the later key takes the slot
        // Equal hash codes make "BB" replace "Aa" instead of the two sharing a value.
        assertNull(cache.get("Aa"));
        assertEquals("2", cache.get("BB"));
    }

    @Test
    public void configurationRules() {
        try {
            // Using a cache before build() is refused.
            new MemoryCache<String, String>(app, 2).get("a");
            fail("an unbuilt cache was used");
        } catch (IllegalStateException expected) {
        }
        try {
            // A maximum cost of 0 is rejected when it is set.
            new MemoryCache<String, String>(app, 2).maxCost(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A composite cache needs more than one level to build.
            new CompositeCache<String, String>(app).add(new MemoryCache<String, String>(app, 2).build()).build();
            fail("a one-level composite was built");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void secureStoreCache_evictsLeastRecentlyReadAndSurvivesReopen() throws Exception {
        SecureStoreCache<String> cache = new SecureStoreCache<>(app, 2, "s11lru");
        cache.open(null);
        cache.put("a", "1");
        // The sleeps separate the access times, so reading "a" leaves "b" least recently read and
        // adding "c" evicts "b".
        SystemClock.sleep(5);
        cache.put("b", "2");
        SystemClock.sleep(5);
        cache.get("a");
        SystemClock.sleep(5);
        cache.put("c", "3");
        assertEquals(Arrays.asList("a", "c"), cache.keys());
        // Closing and reopening under the same name must keep the stored entries.
        cache.close();

        SecureStoreCache<String> reopened = new SecureStoreCache<>(app, 2, "s11lru");
        reopened.open(null);
        assertEquals("3", reopened.get("c"));
    }

    /**
     * Sorts a copy, so the list the cache returned is left unchanged.
     */
    private static java.util.List<String> sorted(java.util.List<String> keys) {
        java.util.List<String> copy = new java.util.ArrayList<>(keys);
        Collections.sort(copy);
        return copy;
    }
}
