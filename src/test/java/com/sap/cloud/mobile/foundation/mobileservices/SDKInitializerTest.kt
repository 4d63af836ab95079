/*
 * Checks SDKInitializer as the point where services receive the application, the API key,
 * lifecycle and readiness events, and where one service is kept per class. Each test starts the
 * SDK afresh with RecordingService instances, which record every state they are told and count
 * their reset calls. Events come from several sources: the process lifecycle, SettingsProvider,
 * ClientProvider and ApplicationStates.fireEvent. All of them end in onStateChange, and idleMain
 * drains the main looper before the recorded list is compared.
 */
package com.sap.cloud.mobile.foundation.mobileservices

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.testing.FoundationTest
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList

class SDKInitializerTest : FoundationTest() {

    /** A service as an app writes one: it keeps what the SDK tells it. */
    open class RecordingService : MobileService() {
        /**
         * Thread-safe list and volatile counter, since the SDK may call back from other threads
         * while the test thread reads them.
         */
        val states = CopyOnWriteArrayList<ApplicationState>()
        @Volatile var resets = 0
        override fun onStateChange(state: ApplicationState) {
            states += state
        }
        override fun reset() {
            resets++
        }
    }

    /**
     * These subclasses add nothing; they only give distinct classes so that lookups by class can
     * be told apart.
     */
    class OtherService : RecordingService()
    class LateService : RecordingService()

    /** S1: a started service receives the application's state changes, the process's included. */
    @Test
    fun s1_startedServiceReceivesStateEvents() {
        val service = RecordingService()
        SDKInitializer.start(app, arrayOf(service), "the-key")
        assertSame(app, service.application)
        assertEquals("the-key", service.apiKey)

        /**
         * The process lifecycle is driven directly as a registry: STARTED then CREATED gives front
         * true, then front false.
         */
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.currentState = Lifecycle.State.STARTED
        process.currentState = Lifecycle.State.CREATED
        /**
         * Setting the settings yields SettingsParameterReady, and setting the client yields
         * HTTPClientReady. The key passed to start then shows up on the settings.
         */
        SettingsProvider.set(SettingsParameters("https://ms.example.com", "app", "device", "1.0"))
        ClientProvider.set(OkHttpClient())
        idleMain()

        // each earlier test's process start left an observer on the process lifecycle too
        assertEquals(
            listOf(
                ApplicationState.OnFrontChange(true),
                ApplicationState.OnFrontChange(false),
                ApplicationState.SettingsParameterReady(),
                ApplicationState.HTTPClientReady()
            ),
            service.states.filter { it !is ApplicationState.NetworkState }.distinct()
        )
        assertEquals("the-key", SettingsProvider.get().apiKey)
    }

    @Test
    fun getService_findsByClass_andOneInstancePerClass() {
        val first = RecordingService()
        // The second RecordingService repeats a class already started, so only first and the
        // OtherService are kept, giving a size of 2.
        SDKInitializer.start(app, first, RecordingService(), OtherService())
        assertEquals(2, SDKInitializer.getServices().size)
        assertSame(first, SDKInitializer.getService<RecordingService>())
        assertTrue(SDKInitializer.getService<OtherService>() is OtherService)
        assertNull(SDKInitializer.getService<LateService>())

        val late = LateService()
        // A service added after start also receives the application and becomes findable by its
        // class.
        SDKInitializer.initializeService(late)
        assertSame(late, SDKInitializer.getService<LateService>())
        assertSame(app, late.application)
    }

    @Test
    fun resetServices_resetsEachUnlessTheHandlerDid() {
        val handled = RecordingService()
        val other = OtherService()
        SDKInitializer.start(app, handled, other)
        // resetServices runs on its own thread while this thread keeps draining the main looper
        // until the call returns, so any work it posts to the main thread can run.
        val thread = Thread { SDKInitializer.resetServices { it === handled } }
        thread.start()
        while (thread.isAlive) {
            idleMain()
            thread.join(10)
        }
        // The handler returned true for handled, so only other had reset called.
        assertEquals(0, handled.resets)
        assertEquals(1, other.resets)
    }

    /** Authentication changes reach the services once per change; a logout always ends it. */
    @Test
    fun authenticationEvents_notifyOnChangeOnly() {
        val service = RecordingService()
        SDKInitializer.start(app, service)
        // Expected trace: the first SessionCreated gives true and the repeat gives nothing.
        // SessionTimeout gives false, and SessionStart and UserLogoutStart add no change.
        // UserLogoutEnded passes through with its user.
        ApplicationStates.fireEvent(SDKEvent.SessionCreated)
        ApplicationStates.fireEvent(SDKEvent.SessionCreated)
        ApplicationStates.fireEvent(SDKEvent.SessionTimeout)
        ApplicationStates.fireEvent(SDKEvent.SessionStart)
        ApplicationStates.fireEvent(SDKEvent.UserLogoutStart)
        ApplicationStates.fireEvent(SDKEvent.UserLogoutEnded("u1"))
        idleMain()
        assertEquals(
            listOf(
                ApplicationState.AuthenticationChange(true),
                ApplicationState.AuthenticationChange(false),
                ApplicationState.UserLogoutEnded("u1")
            ),
            service.states.toList()
        )
    }
}
