/*
 * Checks SecureKeyValueStore, an encrypted store of typed values. Every supported type survives
 * close and reopen, and changing the key makes only the new key open the store. A null key leaves
 * the store to manage its own key. Wrong types and unsupported values are refused, and calls on a
 * missing or closed store throw. Each test uses its own store name so files don't collide, and
 * key() makes a repeatable 32-byte key from a seed so the same key can be built again to reopen.
 */
package com.sap.cloud.mobile.foundation.securestore;

import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.testing.FoundationTest;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.*;

public class SecureKeyValueStoreTest extends FoundationTest {

    private static byte[] key(int seed) {
        byte[] key = new byte[32];
        // A seeded Random gives the same bytes for the same seed, so key(1) called twice gives one
        // key.
        new java.util.Random(seed).nextBytes(key);
        return key;
    }

    /** S10: open with a key, put each supported type, close, reopen and read them back. */
    @Test
    public void s10_keyValueStore_eachTypeSurvivesReopen() throws Exception {
        SecureKeyValueStore store = new SecureKeyValueStore(app, "s10kv");
        store.open(key(1));
        HashMap<String, String> map = new HashMap<>();
        map.put("k", "v");
        store.put("bool", true);
        store.put("byte", (byte) -5);
        store.put("short", (short) 7);
        store.put("int", 42);
        // 1L << 40 is beyond the int range, so reading it back checks that all 64 bits are kept.
        store.put("long", 1L << 40);
        store.put("float", 2.5f);
        store.put("double", 1.5d);
        store.put("string", "text");
        store.put("bytes", new byte[]{1, 2, 3});
        // The HashMap is stored as a Serializable and must come back equal.
        store.put("serializable", map);
        store.close();

        store = new SecureKeyValueStore(app, "s10kv");
        assertTrue(store.storeExists());
        store.open(key(1));
        assertEquals(Boolean.TRUE, store.getBoolean("bool"));
        // Types without a typed getter are read through get() and keep their boxed type.
        assertEquals(Byte.valueOf((byte) -5), store.get("byte"));
        assertEquals(Short.valueOf((short) 7), store.get("short"));
        assertEquals(Integer.valueOf(42), store.getInt("int"));
        assertEquals(Long.valueOf(1L << 40), store.getInt64("long"));
        assertEquals(Float.valueOf(2.5f), store.getFloat("float"));
        assertEquals(Double.valueOf(1.5d), store.get("double"));
        assertEquals("text", store.getString("string"));
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) store.get("bytes"));
        assertEquals(map, store.getSerializable("serializable"));
        // Ten puts under ten distinct keys give ten keys.
        assertEquals(10, store.keys().size());
    }

    @Test
    public void wrongKeyIsRefused_andChangedKeyOpens() throws Exception {
        SecureKeyValueStore store = new SecureKeyValueStore(app, "s10key");
        store.open(key(1));
        store.put("a", "b");
        // Re-encrypts the open store in place, and values stay readable at once.
        store.changeEncryptionKey(key(2));
        assertEquals("b", store.getString("a"));
        store.close();

        try {
            // After the change, the old key can no longer open the store.
            new SecureKeyValueStore(app, "s10key").open(key(1));
            fail("the old key opened the store");
        } catch (OpenFailureException expected) {
        }
        SecureKeyValueStore reopened = new SecureKeyValueStore(app, "s10key");
        reopened.open(key(2));
        assertEquals("b", reopened.getString("a"));
    }

    /** Without a key the store keeps its own key in the device key store, and finds it again. */
    @Test
    public void autoEncryptionKey_reopens() throws Exception {
        SecureKeyValueStore store = new SecureKeyValueStore(app, "s10auto");
        store.open(null);
        store.put("a", 1);
        store.close();
        store.open(null);
        assertEquals(Integer.valueOf(1), store.getInt("a"));
    }

    @Test
    public void valuesOfAnotherType_missingKeys_removal() throws Exception {
        SecureKeyValueStore store = new SecureKeyValueStore(app, "s10rules");
        store.open(key(3));
        store.put("s", "text");
        // A stored null reads back as null, the same as a key that was never put.
        store.put("n", null);
        try {
            // Reading text as an int throws TypeConversionException rather than returning null.
            store.getInt("s");
            fail();
        } catch (TypeConversionException expected) {
        }
        try {
            // A plain Object is not a supported value type.
            store.put("o", new Object());
            fail();
        } catch (TypeConversionException expected) {
        }
        assertNull(store.getString("n"));
        assertNull(store.getInt("missing"));
        // Putting an existing key replaces its value.
        store.put("s", "replaced");
        assertEquals("replaced", store.getString("s"));
        store.remove("s");
        assertNull(store.getString("s"));
        store.removeAll();
        assertTrue(store.keys().isEmpty());
        // Deleting the store removes its file and leaves the instance closed.
        store.deleteStore(app);
        assertFalse(store.storeExists());
        assertFalse(store.isOpen());
    }

    @Test
    public void closedOrMissingStore_refusesCalls() throws Exception {
        SecureKeyValueStore store = new SecureKeyValueStore(app, "s10closed");
        try {
            // Before any open the store's file does not exist, so the call throws
            // FileMissingException. After a close, calls throw FileClosedException instead.
            store.put("a", "b");
            fail();
        } catch (FileMissingException expected) {
        }
        store.open(key(4));
        store.close();
        try {
            store.getString("a");
            fail();
        } catch (FileClosedException expected) {
        }
    }
}
