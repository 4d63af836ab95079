/*
 * Each constant's type field is the Auth constant it is built from, so a change to an Auth type
 * string changes it here too.
 */
package com.sap.cloud.mobile.foundation.model.sqr

import com.sap.cloud.mobile.foundation.model.Auth

/**
 * The authentication types a well-known app config can name, with the "type" string each is
 * written with (the same strings as the app config's authentication types).
 */
enum class WellKnownAuthTypes(val type: String) {
    OAUTH2(Auth.OAUTH_TYPE),
    SAML(Auth.SAML_TYPE),
    BASIC(Auth.BASIC_TYPE),
    API_KEY_ONLY(Auth.AUTH_API_KEY_ONLY),
}
