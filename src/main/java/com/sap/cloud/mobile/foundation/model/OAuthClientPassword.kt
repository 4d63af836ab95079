/*
 * Describes an OAuth client for the password grant, built and parsed the same way as OAuthClient
 * but with a required passcode and an optional readonly passcode. createClientFromJsonString
 * parses one JSON object, feeds each present value into a Builder and calls build. build first
 * runs the shared AbstractOAuthClient.checkProperties on the three common values and then checks
 * the passcode itself. The common keys come from OAuthClient, so both classes read the same names.
 */
package com.sap.cloud.mobile.foundation.model

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * An OAuth client with the password grant: beside the common values it carries the passcode sent
 * to the token endpoint and, optionally, a passcode for a readonly token.
 *
 * {
 *     "clientID": "...",
 *     "redirectURL": "https://.../oauth2/callback",
 *     "grantType": "password",
 *     "passcode": "...",
 *     "readonlypasscode": "..."
 * }
 */
@Serializable
class OAuthClientPassword private constructor(
    override val clientID: String,
    override val redirectURL: String,
    override val grantType: String,
    val passcode: String,
    val readonlypasscode: String? = null,
) : AbstractOAuthClient {

    /**
     * The JSON form above, which [createClientFromJsonString] reads back.
     */
    override fun toString(): String = SDKUtils.json.encodeToString(serializer(), this)

    /**
     * Builder for creating a new instance of [OAuthClientPassword]; only the readonly passcode is
     * optional.
     */
    class Builder : OAuthClientBuilder {
        override var clientID: String? = null
            private set
        override var redirectURL: String? = null
            private set
        override var grantType: String? = null
            private set
        // The passcodes are not part of OAuthClientBuilder, so checkProperties never sees them and
        // build checks the passcode on its own.
        private var passcode: String? = null
        private var readonlyPasscode: String? = null

        fun clientID(clientID: String) = apply { this.clientID = clientID }

        fun redirectURL(redirectURL: String) = apply { this.redirectURL = redirectURL }

        fun grantType(grantType: String) = apply { this.grantType = grantType }

        fun passcode(passcode: String) = apply { this.passcode = passcode }

        // Takes null, so a value set earlier can be cleared; the JSON reader passes null when the
        // key is absent.
        fun readonlyPasscode(readonlyPasscode: String?) = apply { this.readonlyPasscode = readonlyPasscode }

        /**
         * Builds the [OAuthClientPassword]; a required value not set fails with
         * [AppConfigException.PropertyMissing], the common ones first.
         */
        fun build(): OAuthClientPassword {
            AbstractOAuthClient.checkProperties(this)
            // Because checkProperties runs first, an object lacking both clientID and passcode
            // fails on a common value; propertyMissing(ATTR_PASSCODE) is evaluated only when every
            // common value is set and the passcode is null.
            return OAuthClientPassword(
                clientID!!,
                redirectURL!!,
                grantType!!,
                passcode ?: propertyMissing(ATTR_PASSCODE),
                readonlyPasscode
            )
        }
    }

    companion object {
        private const val ATTR_PASSCODE = "passcode"
        /**
         * The JSON key is all lower case, matching the constructor property, while the builder
         * method is named readonlyPasscode.
         */
        private const val ATTR_READONLY_PASSCODE = "readonlypasscode"

        /**
         * Creates an [OAuthClientPassword] from its JSON form; other keys of the object are ignored.
         *
         * @param str The JSON object of one OAuth client with the password grant.
         */
        @JvmStatic
        fun createClientFromJsonString(str: String): OAuthClientPassword {
            val json = SDKUtils.json.parseToJsonElement(str).jsonObject
            return Builder().apply {
                json[OAuthClient.ATTR_CLIENT_ID]?.jsonPrimitive?.contentOrNull?.let { clientID(it) }
                json[OAuthClient.ATTR_REDIRECT_URL]?.jsonPrimitive?.contentOrNull?.let { redirectURL(it) }
                json[OAuthClient.ATTR_GRANT_TYPE]?.jsonPrimitive?.contentOrNull?.let { grantType(it) }
                json[ATTR_PASSCODE]?.jsonPrimitive?.contentOrNull?.let { passcode(it) }
                // Called without a null check, unlike the lines above, since the readonly passcode
                // may stay null and build accepts that.
                readonlyPasscode(json[ATTR_READONLY_PASSCODE]?.jsonPrimitive?.contentOrNull)
            }.build()
        }
    }
}
