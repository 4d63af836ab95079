/*
 * Tests the on-device user registry and the secure store kept for each user. Users are created
 * from User values and one is made current; UserStoreManager then binds a store to a user with
 * initStore before it is opened. Data saved in one user's store must be invisible in another's and
 * must survive closing and reopening. Passcode history is kept per user id and deleted with the
 * user, and a passcode-protected store opens only after the right passcode is verified. Each test
 * runs inside runBlocking, so its calls complete in order.
 */
package com.sap.cloud.mobile.foundation.user

import com.sap.cloud.mobile.foundation.common.EncryptionState
import com.sap.cloud.mobile.foundation.common.PrimaryUserException
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** S23: the users of the device, the current one, their passcode history and a secure store for each. */
class DeviceUserManagerTest : FoundationTest() {

    /**
     * The first user has a separate id, a family and given name and an e-mail; the second uses its
     * e-mail text as the id and has no name.
     */
    private val alice = User("alice-id", "alice", name = User.UserName("Smith", "Alice"), emails = listOf(User.Email("alice@example.com")))
    private val bob = User("bob@example.com", "bob")

    @Test
    fun s23_usersSwitched_andEachHasItsOwnStore() = runBlocking {
        val users = DeviceUserManager(app)
        val a = users.createUser(alice)
        val b = users.createUser(bob)
        users.makeCurrent(a)
        var switched: Pair<DeviceUser, DeviceUser?>? = null
        // The callback receives the new and the previous current user; they are captured so the
        // switch can be checked below.
        users.makeCurrent(b) { new, old -> switched = new to old }

        // Expected pair: the new user is the second one, the previous is the first.
        assertEquals("bob@example.com" to "alice-id", switched!!.first.id to switched!!.second?.id)
        assertEquals("bob@example.com", users.getCurrentUser()!!.id)
        // The expected order puts the second user, created and made current last, first.
        assertEquals(listOf("bob@example.com", "alice-id"), users.getOnBoardedUsers().map { it.id })
        // The search matches part of the family name, and the name is expected as family name,
        // comma, given name.
        assertEquals(listOf("Smith, Alice"), users.getOnBoardedUsers(search = "Smi").map { it.name })
        assertEquals("alice@example.com", users.findUserById("alice-id")!!.email)
        // The primary is expected to be the first user, created and made current first, even
        // though the second is now current.
        assertEquals("alice-id", users.primaryUser()!!.id)
        assertTrue(users.haveOtherOnBoardedUsers(b))

        // Each store is bound to a user by initStore before openStore, so the two managers hold
        // separate stores.
        val aliceStore = UserStoreManager(app).apply { initStore(a); openStore() }
        val bobStore = UserStoreManager(app).apply { initStore(b); openStore() }
        aliceStore.saveData("token", "alice's")
        assertNull(bobStore.getData<String>("token"))
        aliceStore.closeStore()
        // After closing, reads are expected to return null rather than the saved value.
        assertNull(aliceStore.getData<String>("token"))
        // A fresh manager reopening the first user's store finds the value, so it was persisted
        // and not just held by the closed manager.
        UserStoreManager(app).apply { initStore(a); openStore() }.let { assertEquals("alice's", it.getData<String>("token")) }

        users.deleteUserById("bob@example.com")
        assertNull(users.findUserById("bob@example.com"))
        assertEquals(listOf("alice-id"), users.getAllUsers().map { it.id })
    }

    @Test
    fun passcodeHistory_latestFirst_andGoneWithTheUser() = runBlocking {
        val users = DeviceUserManager(app)
        users.createUser(alice)
        for (hash in listOf("h1", "h2", "h3")) {
            users.saveUserPasscodeHistory("alice-id", hash)
            // The short sleep gives each saved hash a distinct time, so their order is fixed.
            Thread.sleep(2)
        }
        // Saving h1 again makes it the newest entry.
        users.saveUserPasscodeHistory("alice-id", "h1")

        // Latest first with a limit of 2: h1, saved last, then h3.
        assertEquals(listOf("h1", "h3"), users.getUserPasscodeHistory("alice-id", 2))
        // A limit of zero returns an empty list.
        assertEquals(emptyList<String>(), users.getUserPasscodeHistory("alice-id", 0))
        users.deleteUserById("alice-id")
        // Deleting the user removes the history too.
        assertEquals(emptyList<String>(), users.getUserPasscodeHistory("alice-id", 5))
    }

    @Test
    fun onlyTheCurrentPrimaryUserMayStayAlone() = runBlocking {
        val users = DeviceUserManager(app)
        val a = users.createUser(alice)
        val b = users.createUser(bob)
        users.makeCurrent(b)
        try {
            // With the non-primary user current, removing everyone but the primary must throw.
            users.removeAllUsersExceptPrimary()
            fail()
        } catch (expected: PrimaryUserException) {
        }
        users.makeCurrent(a)
        // Once the primary is current, the same call succeeds and leaves only the primary.
        users.removeAllUsersExceptPrimary()
        assertEquals(listOf("alice-id"), users.getAllUsers().map { it.id })
    }

    @Test
    fun userStore_withPasscode_opensOnlyWithIt() = runBlocking {
        val user = DeviceUserManager(app).createUser(alice)
        // The store is initialised but not opened; the passcode is enabled first.
        val store = UserStoreManager(app).apply { initStore(user) }
        store.enablePasscode("Secret-1".toCharArray())
        assertEquals(EncryptionState.PASSCODE_ONLY, store.getStoreState())

        assertFalse(store.verifyPasscode("wrong".toCharArray()))
        try {
            // A wrong passcode leaves the store locked, so opening it without the passcode throws.
            store.openStore()
            fail()
        } catch (expected: IllegalStateException) {
        }
        // Verifying the right passcode unlocks the store for writes and reads.
        assertTrue(store.verifyPasscode("Secret-1".toCharArray()))
        store.saveData("k", 1)

        try {
            // Changing the passcode with only the new one throws; the call below also passes the
            // old one.
            store.enablePasscode("Secret-2".toCharArray())
            fail("changing the passcode needs the old one")
        } catch (expected: IllegalStateException) {
        }
        store.enablePasscode("Secret-2".toCharArray(), "Secret-1".toCharArray())
        assertFalse(store.verifyPasscode("Secret-1".toCharArray()))
        assertTrue(store.verifyPasscode("Secret-2".toCharArray()))
        // The value saved before the change can still be read, so the data survives the new
        // passcode.
        assertEquals(1, store.getData<Int>("k"))
    }
}
