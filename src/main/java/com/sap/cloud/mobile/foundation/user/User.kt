package com.sap.cloud.mobile.foundation.user

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * Represents a retrieved user object.
 */
@kotlinx.serialization.Serializable
data class User(
    /**
     * Uniquely identifies the user.
     */
    val id: String,
    /**
     * Human-readable and unique authentication name.
     */
    val userName: String,
    /**
     * List of the user roles.
     */
    val roles: List<String> = emptyList(),
    /**
     * The name of user.
     */
    val name: UserName? = null,
    val emails: List<Email> = emptyList(),
    val detail: JsonElement? = null
) {

    /**
     * The attribute keys match the property names, which are the JSON keys the serializer reads.
     */
    companion object {
        // user attribute keys
        const val ATTR_ID = "id"
        const val ATTR_USER_NAME = "userName"
        const val ATTR_ROLES = "roles"
        const val ATTR_NAME = "name"
        const val ATTR_GIVEN_NAME = "givenName"
        const val ATTR_FAMILY_NAME = "familyName"
        const val ATTR_EMAILS = "emails"
        const val ATTR_EMAIL_VALUE = "value"
        const val ATTR_DETAIL = "detail"

        private const val SEP = ", "

        /**
         * Creates [User] object from the provided json string.
         *
         * @param jsonString The json string containing user attributes.
         * @returns The created [User] object.
         */
        @JvmStatic
        fun createUserFromJsonString(jsonString: String): User = SDKUtils.getJson().decodeFromString(serializer(), jsonString)
    }
    @kotlinx.serialization.Serializable
    data class UserName(
        /**
         * Family name of the user.
         */
        val familyName: String? = null,
        /**
         * Given name of the user.
         */
        val givenName: String? = null
    ) {
        /**
         * Uses the default Json instance rather than SDKUtils.getJson(), so the output follows the
         * default encoding settings.
         */
        override fun toString(): String = Json.encodeToString(serializer(), this)
    }
    @kotlinx.serialization.Serializable
    data class Email(
        /**
         * String representation of the email address of the user.
         */
        val value: String? = ""
    ) {
        override fun toString(): String = Json.encodeToString(serializer(), this)
    }
    /**
     * Nested name, emails and detail are encoded as JSON too, so the result is a full JSON object
     * rather than the data class form.
     */
    override fun toString(): String = Json.encodeToString(serializer(), this)
    internal fun fullName(): String? {
        return name?.let {
            // Null is returned when both parts are null or empty, so callers never get an empty
            // string; a null name also gives null.
            if (it.familyName.isNullOrEmpty() && it.givenName.isNullOrEmpty()) {
                null
            } else {
                // The order is family name first, then given name, joined by SEP; {familyName
                // "Doe", givenName "Ann"} gives "Doe, Ann".
                StringBuilder().apply {
                    it.familyName?.takeIf { name -> name.isNotEmpty() }?.let { familyName ->
                        append(familyName).append(SEP)
                    }
                    it.givenName?.takeIf { name -> name.isNotEmpty() }?.let { givenName ->
                        append(givenName)
                    }
                }
                    .toString().let { name ->
                        if (name.endsWith(SEP)) {
                            // Reached only when the given name is null or empty, so the trailing
                            // ", " after the family name is removed; {familyName "Doe", givenName
                            // ""} gives "Doe", not "Doe, ".
                            name.substring(0, name.length - SEP.length)
                        } else {
                            name
                        }
                    }
            }
        }
    }
}
