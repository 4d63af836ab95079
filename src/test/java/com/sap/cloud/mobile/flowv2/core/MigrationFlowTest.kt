/*
 * Checks that a migration flow, given a model of an older app's configuration, passcode, basic
 * credentials and client secure data, onboards that same user, and that a later sign-in with the
 * migrated passcode opens a store holding the migrated data. A second test checks that signing in
 * upgrades a user store kept under the first-version database name: the store ends up under its
 * current name and is open. Both tests rely on OnboardedFlowTestBase for the server, the
 * onboarding screens and the dialog answers.
 */
package com.sap.cloud.mobile.flowv2.core

import android.app.Activity
import com.sap.cloud.mobile.flowv2.ext.MigrationFlow
import com.sap.cloud.mobile.flowv2.securestore.UserSecureStoreDelegate
import com.sap.cloud.mobile.flowv2.util.MigrationModel
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.user.DeviceUserManager
import kotlinx.coroutines.runBlocking
import okhttp3.Credentials
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** F10: migration from the older stores. */
class MigrationFlowTest : OnboardedFlowTestBase() {

    @Test
    fun f10_migrationFlow_takesOverTheOlderAppsUserPasscodeAndData() {
        startServer("alice" to "secret")
        val config = appConfig()
        // The older app's own HTTP client and settings, with the credentials it kept.
        SettingsProvider.set(SettingsParameters(app, config))
        // The authenticator answers every challenge with basic credentials for alice, the same
        // user the server was started with.
        ClientProvider.set(OkHttpClient.Builder().authenticator { _, response ->
            response.request.newBuilder().header("Authorization", Credentials.basic("alice", "secret")).build()
        }.build())
        val model = MigrationModel.Builder().setAppConfig(config).setPasscode("abcd1234")
            .setBasicCredential("alice", "secret").addClientSecureData("legacy.key", "kept").build()

        val result = FlowResult()
        // The flow shows a dialog before it can finish, and answer taps that dialog's positive
        // button.
        answer(startFlow(FlowContextBuilder().setApplication(config).setFlowOptions(options().build())
            .setFlow(MigrationFlow(app, model)).build(), result))
        assertEquals(Activity.RESULT_OK, waitForResult(result))
        val alice = runBlocking { DeviceUserManager(app).getCurrentUser() }!!
        assertEquals("alice", alice.name)
        assertTrue(alice.onBoarded)

        // The migrated passcode opens the user's store and the migrated credentials sign in.
        val restored = FlowResult()
        // A flow started with the default onboarding type reaches the sign-in screen here, because
        // signIn waits for that step now that the device has an onboarded user.
        signIn(startFlow(contextOf(), restored), "abcd1234")
        assertEquals(Activity.RESULT_OK, waitForResult(restored))
        assertEquals("kept", UserSecureStoreDelegate.getInstance().getData<String>("legacy.key"))
    }

    @Test
    fun f10_restore_upgradesAUserStoreOfTheFirstVersion() {
        startServer("alice" to "secret")
        val alice = onboard("alice", "secret", "abcd1234")
        // The device kept the user's store under the first version's name.
        runBlocking { FlowContextRegistry.userStoreManager.closeStore() }
        // renameTo returns false when the source file is missing, so the assertion also proves
        // onboarding created the file under secureStoreName2.
        assertTrue(app.getDatabasePath(alice.secureStoreName2).renameTo(app.getDatabasePath(alice.secureStoreName)))

        val result = FlowResult()
        signIn(startFlow(contextOf(), result), "abcd1234")
        assertEquals(Activity.RESULT_OK, waitForResult(result))
        // The old name is gone and the new one exists, so signing in moved the store back to
        // secureStoreName2 before opening it.
        assertFalse(app.getDatabasePath(alice.secureStoreName).exists())
        assertTrue(app.getDatabasePath(alice.secureStoreName2).exists())
        assertTrue(UserSecureStoreDelegate.getInstance().isUserStoreOpen())
    }
}
