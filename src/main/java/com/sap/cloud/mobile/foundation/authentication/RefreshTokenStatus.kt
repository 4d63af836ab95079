package com.sap.cloud.mobile.foundation.authentication

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

/**
 * Parameters
 *
 * @property active -- Used to indicate whether the token evaluated is still active
 * @property exp -- Unix timestamp when the token expires
 */

@Serializable
data class RefreshTokenStatus(
        val active: Boolean? = false,
        val exp: Long? = -1L
) {
    /**
     * Serialized with the shared SDK Json settings, so the output is JSON and not the data-class
     * form.
     */
    override fun toString(): String = SDKUtils.json.encodeToString(serializer(), this)

    companion object {
        /**
         *  This function extracts the information from a serialized JSON object
         *
         * @param string the token status information to import into the [RefreshTokenStatus] object
         * @return [RefreshTokenStatus] object parsed from the JSON string
         */
        @JvmStatic
        fun createTokenInfoFromJsonString(string: String): RefreshTokenStatus = SDKUtils.json.decodeFromString(string)
    }
}
