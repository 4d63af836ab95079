package com.sap.cloud.mobile.foundation.model

import androidx.annotation.Keep

/**
 * Abstract class used to define the specific type of authentication supported by
 * an [AppConfig] object
 */
@Keep
abstract class Auth {
    /**
     * Each subclass maps its serialized type string onto one fixed enum value, independent of the
     * stored string.
     */
    abstract val authMethod: AuthMethod

    /**
     * Internal constants
     */
    companion object {
        /**
         * These strings are the wire values read from and written to the "type" attribute of
         * serialized config.
         */
        const val ATTR_TYPE = "type"
        const val ATTR_CONFIG = "config"
        const val BASIC_TYPE = "basic"
        /**
         * A second accepted spelling for basic authentication alongside "basic".
         */
        const val BASIC_DEFAULT_TYPE = "basic.default"
        const val SAML_TYPE = "saml2.web.post"
        const val OAUTH_TYPE = "oauth2"
        const val CERTS_TYPE = "certs"
        // For non-auth SAP cloud platform MDS apps, they only have apikey and no auth type associated
        const val AUTH_NONE_TYPE = "none"
        // For CP apps using API key for authentication without much awareness (with credential Alias and one of Plain/existing Crypto/Cose)
        const val AUTH_API_KEY_ONLY = "apikeyonly"
    }
}
