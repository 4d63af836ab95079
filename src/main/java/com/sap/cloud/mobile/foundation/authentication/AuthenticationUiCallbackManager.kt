package com.sap.cloud.mobile.foundation.authentication

import android.app.Activity
import android.net.Uri

/**
 * A singleton to manage an implementation of `AuthenticationUiCallback`.
 */
object AuthenticationUiCallbackManager {
    private var authenticationUiCallback: AuthenticationUiCallback? = null

    /**
     * Sets or clears the `AuthenticationUiCallback`.
     *
     * @param authenticationUiCallback An implementation of `AuthenticationUiCallback` to allow or prevent UI showing,
     * or `null` to clear one that has been set.
     * @see [AuthenticationUiCallback]
     */
    @ConsumerProp
    @JvmStatic
    fun setAuthenticationUiCallback(authenticationUiCallback: AuthenticationUiCallback?) {
        this.authenticationUiCallback = authenticationUiCallback
    }

    /**
     * Check if an implementation of `AuthenticationUiCallback` allows showing UI to authenticate.
     *
     * @return `true` if the `AuthenticationUiCallback` is set and allows showing UI to authenticate,
     * or if `AuthenticationUiCallback` is not implemented. `false` if `AuthenticationUiCallback` is
     * set and prevents showing UI to authenticate.
     * @see [AuthenticationUiCallback.allowShowingUiToAuthenticate]
     */
    @JvmStatic
    fun allowShowingUiToAuthenticate(): Boolean {
        // A missing callback means no restriction, so UI is allowed by default.
        return when (authenticationUiCallback == null) {
            true -> true // If not implemented.
            else -> authenticationUiCallback!!.allowShowingUiToAuthenticate()
        }
    }

    /**
     * Gets consent to authenticate via a showed UI using an implementation of `AuthenticationUiConsentCallback`.
     *
     * @param [activity] @see [AuthenticationUiConsentCallback.getConsentToAuthenticate]
     * @param [uri] @see [AuthenticationUiConsentCallback.getConsentToAuthenticate]
     * @return `true` if the `AuthenticationUiConsentCallback` allows authenticating or if it is not implemented.
     */
    @JvmStatic
    suspend fun getConsentToAuthenticate(activity: Activity?, uri: Uri?): Boolean {
        // Only a callback that also implements AuthenticationUiConsentCallback is asked; a plain
        // AuthenticationUiCallback or none gives consent.
        return when (authenticationUiCallback is AuthenticationUiConsentCallback) {
            true -> (authenticationUiCallback as AuthenticationUiConsentCallback).getConsentToAuthenticate(activity, uri)
            else -> true // If not implemented.
        }
    }
}
