package com.sap.cloud.mobile.foundation.mobileservices

import android.app.Activity
import com.sap.cloud.mobile.foundation.authentication.OAuth2Token
import com.sap.cloud.mobile.foundation.user.DeviceUser

/**
 * Important events emitted by Mobile Services SDK.
 */
sealed class SDKEvent {

    /**
     * Signals that the user logout has started.
     */
    data object UserLogoutStart : SDKEvent()
    /**
     * userId defaults to null, so this event can be sent without naming the user who logged out.
     */
    data class UserLogoutEnded(val userId: String? = null) : SDKEvent()

    /**
     * Signals that the application came to the foreground
     */
    data object OnFront : SDKEvent()
    /**
     * Counterpart of OnFront. Because the class is sealed, adding an event breaks any exhaustive
     * when over SDKEvent until it handles the new case.
     */
    data object OnBackground : SDKEvent()
    data object SessionStart : SDKEvent()
    data object SessionCreated : SDKEvent()
    data object SessionTimeout : SDKEvent()
    data object HostTokenRenewed : SDKEvent()
    data object ClientProviderSet : SDKEvent()
    data object SettingsProviderSet : SDKEvent()

    /**
     * Signals network state changes
     * @isNetworkAvailable is true when we have network connectivity and false otherwise
     */
    data class NetworkState(val isNetworkAvailable: Boolean) : SDKEvent()

    /**
     * Signals custom tabs visibility changes
     * @visible is false when the custom tabs are not visible
     */
    data class CustomTabsVisible(val visible: Boolean) : SDKEvent()

    data class ApplicationLock(val locked: Boolean) : SDKEvent()

    /**
     * Signals that a read-only token has been obtained.
     * @readonlyToken the obtained read-only token
     */
    data class ReadonlyTokenGot(val readonlyToken: OAuth2Token) : SDKEvent()

    /**
     * oldUser may be null while newUser is always given, so handlers must cope with a switch that
     * has no previous user.
     */
    data class OnUserSwitch(val newUser: DeviceUser, val oldUser: DeviceUser?) : SDKEvent()

    /** On Activity resumed */
    data class OnActivityResumed(val currentActivity: Activity) : SDKEvent()

    /**
     * activeVersions is nullable and kept as one raw string; nothing here parses it.
     */
    data class ApplicationInactive(val activeVersions: String?) : SDKEvent()
}
