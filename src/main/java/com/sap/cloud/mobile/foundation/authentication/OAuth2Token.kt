/*
 * Holds an OAuth2 token's access token, its optional refresh token and lifetime, and the time it
 * was received, and converts between that state and JSON. createOAuth2TokenFromJsonString is the
 * only path into the private constructor, used directly and by Builder for a response stream.
 * toString writes the JSON back out, created_time included, so a round trip keeps the original
 * receive time. accessExp is derived on each read: a createdTime of 1,000,000 ms and an expiresIn
 * of 3599 give an Instant at 4,599,000 ms.
 */
package com.sap.cloud.mobile.foundation.authentication

import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.time.Instant
import org.json.JSONException
import org.json.JSONObject

/**
 * An OAuth2 token as the token endpoint returns it:
 *
 * {
 *     "access_token": "...",
 *     "token_type": "bearer",
 *     "expires_in": 3599,
 *     "refresh_token": "..."
 * }
 *
 * Only the access token, the refresh token and the lifetime are kept, with the time the token was
 * received. [toString] gives the same JSON form, with that time added, and
 * [createOAuth2TokenFromJsonString] reads it back.
 */
class OAuth2Token private constructor(
    /**
     * The token sent as bearer in the Authorization header.
     */
    val accessToken: String,
    /**
     * The token for getting a new access token from the token endpoint, `null` if none was issued.
     */
    val refreshToken: String?,
    /**
     * Seconds the access token is valid for from [createdTime], `null` if the server did not say.
     */
    val expiresIn: Long?,
    /**
     * When the token was received, in milliseconds since the epoch.
     */
    var createdTime: Long
) : Serializable {

    /**
     * When the access token expires: [createdTime] plus [expiresIn], `null` without a lifetime.
     */
    val accessExp: Instant?
        get() = expiresIn?.let { Instant.ofEpochMilli(createdTime).plusSeconds(it) }

    /**
     * Writing created_time makes the string read back to the same receive time instead of the
     * moment of reading.
     */
    override fun toString(): String {
        // JSONObject.put with a null value leaves the key out, so absent values stay absent.
        return JSONObject()
            .put(ATTR_ACCESS_TOKEN, accessToken)
            .put(ATTR_REFRESH_TOKEN, refreshToken)
            .put(ATTR_EXPIRES_IN, expiresIn)
            .put(ATTR_CREATED_TIME, createdTime)
            .toString()
    }

    /**
     * Two tokens are equal only when all four fields match, so the same response parsed twice
     * without created_time usually differs in createdTime.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OAuth2Token) return false
        return accessToken == other.accessToken &&
            refreshToken == other.refreshToken &&
            expiresIn == other.expiresIn &&
            createdTime == other.createdTime
    }

    /**
     * Uses the same four fields as equals, combined with the usual multiplier 31, with 0 for an
     * absent value.
     */
    override fun hashCode(): Int {
        var result = accessToken.hashCode()
        result = 31 * result + (refreshToken?.hashCode() ?: 0)
        result = 31 * result + (expiresIn?.hashCode() ?: 0)
        result = 31 * result + createdTime.hashCode()
        return result
    }

    /**
     * Creates a token from the body of a token response.
     *
     * @param stream The response body, read to its end by [build].
     */
    class Builder(private val stream: InputStream) {
        /**
         * The body is read in full as UTF-8 text and then parsed like any token JSON.
         */
        @Throws(IOException::class)
        fun build(): OAuth2Token = createOAuth2TokenFromJsonString(stream.bufferedReader().readText())
    }

    companion object {
        /**
         * A fixed version keeps serialized tokens readable as long as the fields stay the same.
         */
        private const val serialVersionUID = 1L

        private const val ATTR_ACCESS_TOKEN = "access_token"
        private const val ATTR_REFRESH_TOKEN = "refresh_token"
        private const val ATTR_EXPIRES_IN = "expires_in"
        /**
         * created_time is not part of a token response; only toString writes it.
         */
        private const val ATTR_CREATED_TIME = "created_time"

        /**
         * Creates a token from a token response's JSON or from the JSON [toString] gives. Without
         * a creation time in the JSON, the token counts as received now.
         *
         * @param str The JSON object of the token.
         * @throws IOException if the JSON is malformed or has no access token.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun createOAuth2TokenFromJsonString(str: String): OAuth2Token {
            try {
                // isNull is true both for a missing key and for a JSON null, so either gives a
                // null value or the current time. For example,
                // {"access_token":"a","expires_in":3599} gives no refresh token, a 3599-second
                // lifetime and a createdTime of now.
                val json = JSONObject(str)
                return OAuth2Token(
                    json.getString(ATTR_ACCESS_TOKEN),
                    if (json.isNull(ATTR_REFRESH_TOKEN)) null else json.getString(ATTR_REFRESH_TOKEN),
                    if (json.isNull(ATTR_EXPIRES_IN)) null else json.getLong(ATTR_EXPIRES_IN),
                    if (json.isNull(ATTR_CREATED_TIME)) System.currentTimeMillis() else json.getLong(ATTR_CREATED_TIME)
                )
            } catch (e: JSONException) {
                // A missing access token or unparsable text both arrive here as a JSONException
                // and leave as an IOException.
                throw IOException("Not a valid OAuth2 token: ${e.message}", e)
            }
        }
    }
}
