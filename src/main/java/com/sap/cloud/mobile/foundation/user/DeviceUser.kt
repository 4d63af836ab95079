package com.sap.cloud.mobile.foundation.user

import com.sap.cloud.mobile.foundation.common.SDKUtils
import java.security.MessageDigest
import java.util.Base64
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

/**
 * The device user
 *
 * @property user Returns the OpenID user of this device user
 * @property current Returns true if this is the current user
 * @property onBoarded Returns true if the user has been onboarded
 * @property updateTime Returns the epoch time in milliseconds when the record was updated.
 * @constructor Creates a device user for the specified [user]
 * @property name fullName of [user] if it exists; else its userName
 * @property id the id of [user] that uniquely identifies this user
 * @property email the first email address of the user, or an empty string
 * @property creationTime Returns the epoch time in milliseconds when the record was created.
 * @property secureStoreName the [id] with every character other than ASCII letters and digits mapped to '_'
 */
@Serializable
data class DeviceUser(
    val user: User,
    val current: Boolean = false,
    val onBoarded: Boolean = false,
    val creationTime: Long = System.currentTimeMillis(),
    val updateTime: Long = System.currentTimeMillis()
) {
    /** @suppress{ For KDoc } */
    override fun toString() = SDKUtils.getJson().encodeToString(serializer(), this)

    /** the last name of user. */
    val familyName: String? = user.name?.familyName
    /** first given name of user */
    val givenName: String? = user.name?.givenName
    /**
     * the id that uniquely identifies this user
     * @return id of [user]
     */
    val id: String
        get() = user.id

    /**
     * a value the user can use to identify their account
     * @return user fullName or userName
     */
    val name: String
        get() = user.fullName() ?: user.userName
    /**
     * the first email address of the user
     * @return value of the user's first email or an empty string
     */
    val email: String
        get() { return if(user.emails.isEmpty()) "" else user.emails.get(0).value  ?: "" }

    /**
     * the [id] with every character other than ASCII letters and digits mapped to '_'
     */
    val secureStoreName: String
        get() {
            val resultName = StringBuilder("")
            return id.forEach {
                resultName.append(if (it in 'a'..'z' || it in 'A'..'Z' || it in '0' .. '9') it else '_')
            }.run {
                resultName.toString()
            }
        }

    /**
     * the SHA-256 hash of [id], Base64 encoded, with the characters matched by the pattern replaced by '_'
     */
    val secureStoreName2: String
        get() {
            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest((id + "").toByteArray())
            return Base64.getEncoder().encodeToString(hash).replace("[+/=]".toRegex(), "_")
        }

    companion object {
        private fun obfuscateDomainName(domain: String): String {
            val sb = StringBuilder()
            domain.split(*charArrayOf()).forEachIndexed { i, sub ->
                if (i==0) {
                    sb.append(sub.substring(0,1)).append("_____")
                }
                else {
                    sb.append( "." + sub)
                }
            }
            return sb.toString()
        }

        @JvmStatic
        fun obfuscateEmail(str: String?): String {
            var result: String = ""
            str?.let {
                if (it.contains('@')) {
                    val emailParts : List<String> = it.split(*charArrayOf())
                    result = obfuscateName(emailParts[0]) + '@' + obfuscateDomainName(emailParts[1])
                } else {
                    result = obfuscateName(it)
                }
            }
            return result
        }

        /**
         * this will take the first two characters of name (only the first one if name has two or fewer)
         * and pad them with underscores to six characters to return obfuscated name.
         */
        @JvmStatic
        fun obfuscateName(name: String): String {
            return if (name.isEmpty()) name else ((if (name.length > 2) name.substring(0, 2) else name.substring(0, 1)) + "________").substring(0, 6)
        }

        fun createDeviceUserFromJsonString(str: String): DeviceUser {
            val json = SDKUtils.getJson()
            return json.decodeFromString<DeviceUser>(str)
        }
    }
}
