package com.sap.cloud.mobile.foundation.mobileservices

import android.app.Activity
import com.sap.cloud.mobile.foundation.authentication.OAuth2Token
import com.sap.cloud.mobile.foundation.settings.policies.ClientPolicies
import com.sap.cloud.mobile.foundation.user.DeviceUser

/**
 * An application state to dispatch when there is state change. This is used by MobileService to subscribe to specific events for taking appropriate action.
 */
sealed class ApplicationState {

    /**
     * Event is sent when the parameters from settings service are ready and available.
     *
     * @property [ready] when ready it returns true, otherwise false.
     */
    data class SettingsParameterReady(val ready: Boolean = true) : ApplicationState()

    /**
     * Event is sent when HTTP client is ready for use.
     *
     * @property [ready] when ready it returns true, otherwise false.
     */
    data class HTTPClientReady(val ready: Boolean = true) : ApplicationState()

    /**
     * Event is sent to indicate user is signed-in or out.
     *
     * @property [authenticated] when user is authenticated it returns true, otherwise false.
     */
    data class AuthenticationChange(val authenticated: Boolean) : ApplicationState()

    /**
     * Application is brought to front if [onFront] is true, otherwise sent to back.
     *
     * @property [onFront] is true when app comes to front.
     */
    data class OnFrontChange(val onFront: Boolean) : ApplicationState()

    /**
     * Triggered when app version is deemed inactive by backend.
     *
     * @property [activeVersions] currently active version numbers.
     */
    data class ApplicationInactive(val activeVersions: String?) : ApplicationState()

    /**
     * The client policy is retrieved from the backend service.
     *
     * @property [policy] returned from client policy service.
     */
    data class ClientPolicyRetrieved(val policy: ClientPolicies) : ApplicationState()

    /**
     * Event is sent when network availability changes.
     *
     * @property [isNetworkAvailable] when network is connected it returns true, otherwise false.
     */
    data class NetworkState(val isNetworkAvailable: Boolean) : ApplicationState()

    /**
     * Application is locked when [locked] is true. If false, it means the lock is released.
     *
     * @property [locked] is true when app is locked.
     */
    data class ApplicationLock(val locked: Boolean) : ApplicationState()

    /**
     * A readonly token is granted from authorization server.
     *
     * @property [readonlyToken] the readonly token details in OAuth2Token.
     */
    data class ReadonlyTokenGot(val readonlyToken: OAuth2Token) : ApplicationState()

    /**
     * Custom Tabs browser is shown or hidden.
     *
     * @property [visible] when browser is visible it returns true.
     */
    data class CustomTabsVisibility(val visible: Boolean) : ApplicationState()

    /**
     * Event when an activity is resumed.
     *
     * @property [currentActivity] the current activity
     */
    data class OnActivityResumed(val currentActivity: Activity) : ApplicationState()

    /**
     * Event is sent when there is device user switch.
     *
     * @property [newUser] the new device user after the switch.
     * @property [oldUser] the old device user before the switch
     */
    data class OnUserSwitch(val newUser: DeviceUser, val oldUser: DeviceUser?) : ApplicationState()

    /**
     * Event when a host token is renewed.
     */
    object HostTokenRenewed : ApplicationState()

    /**
     * Event sent when logout process ends.
     *
     * @property [userId] user id if provided in logout operation. Otherwise it is null.
     */
    data class UserLogoutEnded(val userId: String?) : ApplicationState()
}
