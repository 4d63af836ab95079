package com.sap.cloud.mobile.foundation.model

import androidx.annotation.Keep

/*
 * The authentication method supported by the backend.
 */
@Keep
enum class AuthMethod {
    /*
     * The backend supports basic authentication.
     */
    BASIC,

    /*
     * The backend supports OAuth based single sign-on.
     */
    OAUTH,

    /*
     * The backend supports SAML based single sign-on.
     */
    SAML,

    /*
     * The backend supports X.509 certificate based authentication.
     */
    CERTS,

    /**
     * The backend supports none authentication type along.
     */
    NONE,

    /**
     * The backend supports API key along for authentication without much awareness.
     */
    CF_API_KEY_ONLY
}
