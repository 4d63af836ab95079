/*
 * Tests the user service against a stub server holding one signed-in user with a name. A listener
 * on the application states is added before each test and removed after it, collecting every state
 * into a thread-safe list, so a logout running on another thread can be checked. The first test
 * makes the service's calls in sequence, from reading the user to deleting the registration, and
 * checks the server's request log and registrations. The second test follows a logout that goes
 * through a logout page: each screen is built from the intent the previous one started, and the
 * pending logout completes only when the redirect arrives.
 */
package com.sap.cloud.mobile.foundation.user

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.sap.cloud.mobile.foundation.R
import com.sap.cloud.mobile.foundation.authentication.OAuth2RedirectActivity
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.testing.Device
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import com.sap.cloud.mobile.foundation.testing.MobileServicesApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import stubs.server.MobileServicesServer
import java.util.concurrent.CopyOnWriteArrayList

/** S22: the user service: the signed-in user, the session check, logout and deleting the registration. */
class UserServiceTest : FoundationTest() {

    private val server = MobileServicesServer("com.example.app")
    private val service = UserService()
    /**
     * A CopyOnWriteArrayList, since states can be added from the thread running a call while the
     * test reads them.
     */
    private val states = CopyOnWriteArrayList<ApplicationState>()
    private val listener: (ApplicationState) -> Unit = { states += it }
    private lateinit var client: MobileServicesApp

    @Before
    fun start() {
        server.signIn().addUser(MobileServicesApp.USER, "secret").name("Alice", "Smith")
        client = MobileServicesApp(app, server).start(service)
        ApplicationStates.addStateListener(listener)
    }

    @After
    fun stop() {
        ApplicationStates.removeStateListener(listener)
        server.stop()
    }

    /**
     * A getter, so the id is read from the server each time it is used.
     */
    private val aliceId get() = server.signIn().user(MobileServicesApp.USER).id

    @Test
    fun s22_retrieveUser_checkSession_logout_deleteRegistration() = runBlocking {
        // Expected to carry the server user's id and user name, plus the family name set in start.
        val user = (service.retrieveUser() as ServiceResult.SUCCESS).data!!
        assertEquals(aliceId to "alice", user.id to user.userName)
        assertEquals("Smith", user.name?.familyName)

        assertEquals(ServiceResult.SUCCESS(true), service.checkUserSession(aliceId))
        // Any other id is expected to fail with the session-mismatch message.
        assertEquals(app.getString(R.string.user_session_not_match), (service.checkUserSession("someone-else") as ServiceResult.FAILURE).message)

        assertEquals(ServiceResult.SUCCESS(true), service.logoutUser(aliceId))
        // The request log entry gives method, path and status of the logout call.
        assertTrue(server.requests().contains("POST /mobileservices/sessions/v2/logout 200"))
        // The listener is expected to have received the end-of-logout state for this user.
        assertTrue(states.contains(ApplicationState.UserLogoutEnded(aliceId)))

        // One registration exists after start; deleting it is expected to leave none.
        assertEquals(1, server.registrations().size)
        assertEquals(ServiceResult.SUCCESS(true), service.deleteRegistration(aliceId))
        assertTrue(server.registrations().isEmpty())
    }

    @Test
    fun logoutRedirectedToLogoutPage_isFinishedInTheBrowser() {
        val logoutPage = server.baseUrl() + "/idp/logout"
        // The test expects the app to open this page when the logout runs.
        server.setLogoutPage(logoutPage)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // The logout is not expected to finish until the redirect arrives, so it runs on a worker
        // while this thread drives the screens.
        val logout = Device.onWorker { runBlocking { service.logoutUser(aliceId) } }
        // the logout page opens in the browser from the logout activity
        val logoutActivity = Robolectric.buildActivity(UserLogoutActivity::class.java, Device.nextStarted(host)).setup()
        // The logout activity's next started intent must carry the logout page as its data.
        assertEquals(Uri.parse(logoutPage), Device.nextStarted(logoutActivity.get()).data)

        // the page redirects to the app when the browser's session is ended
        val redirect = Robolectric.buildActivity(OAuth2RedirectActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("com.sap.appgyver.standalone.release://oauth2redirect?logoutComplete=true"))).create()
        // The intent the redirect activity starts is delivered to the logout activity as a new
        // intent.
        logoutActivity.newIntent(Device.nextStarted(redirect.get()))

        // Only now does the logout on the worker complete, with success.
        assertEquals(ServiceResult.SUCCESS(true), Device.await(logout))
        // The logout activity is expected to finish itself after the redirect.
        assertTrue(logoutActivity.get().isFinishing)
    }
}
