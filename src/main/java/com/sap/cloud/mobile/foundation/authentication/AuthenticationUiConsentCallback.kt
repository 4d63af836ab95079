package com.sap.cloud.mobile.foundation.authentication

import android.app.Activity
import android.net.Uri

/**
 * A callback that extends and adds to `AuthenticationUiCallback` by allowing/disallowing authenticating via
 * a showed UI each time it's initiated.
 */
@ConsumerProp
interface AuthenticationUiConsentCallback : AuthenticationUiCallback {
    /**
     * Allows showing UI to authenticate unless overridden.
     */
    override fun allowShowingUiToAuthenticate(): Boolean {
        // Lets consent implementations decide per request through getConsentToAuthenticate while
        // still allowing UI overall.
        return true
    }

    /**
     * Indicates whether authentication using an application-provided UI should proceed.
     *
     * The `AuthenticationUiCallbackManager` singleton declared in this package is used to set the implementation.
     *
     * @param activity The activity from which the UI would be shown.
     * @param uri The URI for which authentication is requested.
     * @return `true` to allow authentication and allow showing of an application-provided UI, `false` to
     * prevent both.
     */
    @ConsumerProp
    suspend fun getConsentToAuthenticate(activity: Activity?, uri: Uri?): Boolean
}
