/*
 * A singleton keeps flags for whether settings, the HTTP client and authentication are ready,
 * along with network, lock, foreground, custom tabs and logout progress. fireEvent turns each
 * SDKEvent into an ApplicationState and updates the matching flags. When a state results, the
 * registered event handlers get the raw event first, and then the state listeners get the derived
 * state. Events that change nothing produce no state and notify nobody: repeated session events,
 * logout start and unmatched events.
 */
package com.sap.cloud.mobile.foundation.mobileservices

import java.util.Observer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A singleton holding states of the application
 */
object ApplicationStates {
    var settingsParametersReady = false
    var httpClientReady = false
    var authenticated = false
    internal var customTabsVisible: Boolean? = null
        private set
    var applicationLocked = false
    /**
     * Only NetworkState events passed to fireEvent write this, and it is read through
     * isNetworkAvailable.
     */
    private var networkAvailable = false
    fun isNetworkAvailable() = networkAvailable

    @JvmStatic
    var onFront = true

    /**
     * UserLogoutStart sets this and UserLogoutEnded clears it; volatile so that reads on other
     * threads see the latest write.
     */
    @Volatile
    internal var logoutInProcess = false

    private val eventHandlers = mutableListOf<(SDKEvent) -> Unit>()
    /**
     * A copy-on-write list lets a listener add or remove listeners while a notification loop is
     * iterating.
     */
    private val stateListeners = CopyOnWriteArrayList<(state: ApplicationState) -> Unit>()

    /**
     * This sets the flag directly, without going through fireEvent, so no handler or listener
     * hears about it.
     */
    fun setCustomTabsVisible(customTabsVisible: Boolean?) {
        this.customTabsVisible = customTabsVisible
    }

    /**
     * @param listener called with every application state change.
     * @return this instance.
     */
    fun addStateListener(listener: (state: ApplicationState) -> Unit) = apply {
        // Returns ApplicationStates itself through apply, so calls can be chained.
        stateListeners.add(listener)
    }

    /**
     * Returns true only if an equal listener was found in the list and removed.
     */
    fun removeStateListener(listener: (state: ApplicationState) -> Unit) =
        stateListeners.remove(listener)

    /**
     * @param eventHandle called with every fired SDKEvent that changes an application state.
     */
    @JvmStatic
    fun addEventHandler(eventHandle: (SDKEvent) -> Unit) {
        eventHandlers.add(eventHandle)
    }

    /**
     * @param o observer, not used anymore.
     */
    @Deprecated(
        message = "Deprecated in SDK 7.0",
        replaceWith = ReplaceWith(expression = "addStateListener")
    )
    /**
     * The body is empty, so the passed observer is never stored or called.
     */
    fun addStateObserver(o: Observer) {
    }

    /**
     * @param event SDKEvent
     */
    @JvmStatic
    fun fireEvent(event: SDKEvent) {
        // A null state means nothing changed enough to notify anyone.
        val state: ApplicationState? = when (event) {
            SDKEvent.SettingsProviderSet -> {
                settingsParametersReady = true
                ApplicationState.SettingsParameterReady()
            }
            SDKEvent.ClientProviderSet -> {
                httpClientReady = true
                ApplicationState.HTTPClientReady()
            }
            // These only report a change. If authenticated is already false, both events give
            // null. SessionCreated followed by SessionCreated yields a single
            // AuthenticationChange(true).
            SDKEvent.SessionStart, SDKEvent.SessionTimeout -> {
                if (authenticated) {
                    authenticated = false
                    ApplicationState.AuthenticationChange(false)
                } else
                    null
            }
            SDKEvent.SessionCreated -> {
                if (!authenticated) {
                    authenticated = true
                    ApplicationState.AuthenticationChange(true)
                } else
                    null
            }
            SDKEvent.OnFront -> {
                onFront = true
                ApplicationState.OnFrontChange(true)
            }
            SDKEvent.OnBackground -> {
                onFront = false
                ApplicationState.OnFrontChange(false)
            }
            is SDKEvent.OnActivityResumed -> {
                ApplicationState.OnActivityResumed(event.currentActivity)
            }
            is SDKEvent.OnUserSwitch -> {
                ApplicationState.OnUserSwitch(event.newUser, event.oldUser)
            }
            is SDKEvent.NetworkState -> {
                networkAvailable = event.isNetworkAvailable
                ApplicationState.NetworkState(event.isNetworkAvailable)
            }
            is SDKEvent.ApplicationLock -> {
                applicationLocked = event.locked
                ApplicationState.ApplicationLock(event.locked)
            }
            is SDKEvent.ApplicationInactive ->
                ApplicationState.ApplicationInactive(event.activeVersions)
            is SDKEvent.UserLogoutEnded -> {
                logoutInProcess = false
                authenticated = false
                ApplicationState.UserLogoutEnded(event.userId)
            }
            is SDKEvent.UserLogoutStart -> {
                // No state is produced, so the start of a logout is recorded but not announced.
                logoutInProcess = true
                null
            }
            is SDKEvent.CustomTabsVisible -> {
                customTabsVisible = event.visible
                ApplicationState.CustomTabsVisibility(event.visible)
            }
            is SDKEvent.HostTokenRenewed -> {
                ApplicationState.HostTokenRenewed
            }
            is SDKEvent.ReadonlyTokenGot -> {
                ApplicationState.ReadonlyTokenGot(event.readonlyToken)
            }
            else -> null
        }

        // Handlers receive the event before listeners receive the state, in registration order
        // within each list.
        if (null != state) {
            eventHandlers.map {
                it.invoke(event)
            }
            stateListeners.map {
                it.invoke(state)
            }
        }
    }


}
