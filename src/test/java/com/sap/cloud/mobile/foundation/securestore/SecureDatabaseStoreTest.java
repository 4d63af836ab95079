/*
 * Checks SecureDatabaseStore as an encrypted SQL store. A CreateDatabaseCallback creates the table
 * on first open and is told the old and new versions on upgrade. Statements run with bound
 * arguments, a statement group is all-or-nothing, explicit transactions roll back, and bad names
 * or versions are refused. open() builds a store and opens it with one fixed 16-byte key, so
 * reopening under the same name reads the same file.
 */
package com.sap.cloud.mobile.foundation.securestore;

import com.sap.cloud.mobile.foundation.testing.FoundationTest;

import org.junit.Test;

import static org.junit.Assert.*;

public class SecureDatabaseStoreTest extends FoundationTest {

    private SecureDatabaseStore open(String name, int version, CreateDatabaseCallback callback) throws Exception {
        SecureDatabaseStore store = new SecureDatabaseStore(app, name, version, callback);
        store.open("0123456789abcdef".getBytes());
        return store;
    }

    /**
     * The array lets the anonymous callback report back: slot 0 gets the old version and slot 1
     * the new one.
     */
    private static CreateDatabaseCallback table(int[] upgrades) {
        return new CreateDatabaseCallback() {
            @Override
            public void onCreate(SecureDatabaseStore store) {
                store.executeUpdate("CREATE TABLE t (name TEXT, n INTEGER)");
            }

            @Override
            public void onUpgrade(SecureDatabaseStore store, int oldVersion, int newVersion) {
                upgrades[0] = oldVersion;
                upgrades[1] = newVersion;
            }
        };
    }

    /** S10: a caller's table created on open, rows written with bound values and queried back. */
    @Test
    public void s10_databaseStore_sqlRoundTrip() throws Exception {
        SecureDatabaseStore store = open("s10db", 1, table(new int[2]));
        // With bound arguments, the quote inside "a'b" needs no escaping.
        store.executeUpdate("INSERT INTO t VALUES (?, ?)", "a'b", 1);
        store.executeStatements("INSERT INTO t VALUES ('c', 2)", "INSERT INTO t VALUES ('d', 3)");
        // The bound "1" is passed as text against the integer column; rows 1, 2 and 3 all match,
        // giving a count of 3.
        try (SecureDatabaseResultSet rs = store.executeQuery("SELECT name, n FROM t WHERE n >= ? ORDER BY n", "1")) {
            assertEquals(3, rs.count());
            assertTrue(rs.next());
            assertEquals("a'b", rs.getString("name"));
            // Index 1 is the second selected column, n, so positions here count from zero.
            assertEquals(Integer.valueOf(1), rs.getInt(1));
        }
    }

    @Test
    public void failingStatementGroup_rollsBackWhole_andTransactionRollback() throws Exception {
        SecureDatabaseStore store = open("s10tx", 1, table(new int[2]));
        try {
            // The second statement fails on a missing table. The first insert must not survive, as
            // the empty count below shows.
            store.executeStatements("INSERT INTO t VALUES ('x', 1)", "INSERT INTO missing VALUES (1)");
            fail();
        } catch (BackingStoreException expected) {
        }
        store.beginExclusiveTransaction();
        assertTrue(store.isInTransaction());
        store.executeUpdate("INSERT INTO t VALUES ('y', 2)");
        store.rollback();
        try (SecureDatabaseResultSet rs = store.executeQuery("SELECT * FROM t")) {
            // Zero rows show that both the failed group and the rolled-back insert left nothing
            // behind.
            assertEquals(0, rs.count());
        }
    }

    @Test
    public void newerVersion_callsUpgrade() throws Exception {
        open("s10up", 1, table(new int[2])).close();
        int[] upgrades = new int[2];
        // Reopening at version 3 over a version-1 file gives the callback 1 and 3, so one upgrade
        // call spans both steps.
        open("s10up", 3, table(upgrades));
        assertArrayEquals(new int[]{1, 3}, upgrades);
    }

    @Test
    public void invalidNameOrVersion_refused() {
        try {
            // A path separator in the name, and below a version of 0, are both refused when the
            // store is built.
            new SecureDatabaseStore(app, "a/b", 1, table(new int[2]));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new SecureDatabaseStore(app, "ok", 0, table(new int[2]));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
