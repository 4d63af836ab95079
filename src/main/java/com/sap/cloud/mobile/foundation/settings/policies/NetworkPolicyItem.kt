/*
 * Holds three network-type flags, each false unless set. It converts them to and from JSON through
 * the shared SDKUtils Json instance under fixed field names.
 */
package com.sap.cloud.mobile.foundation.settings.policies

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

@Serializable
public data class NetworkPolicyItem(
    @SerialName(WIFI)
    val wifi: Boolean = false,
    @SerialName(ROAMING)
    val roaming: Boolean = false,
    @SerialName(MOBILE)
    val mobileNetwork: Boolean = false
) {
    companion object {
        private const val WIFI = "wifi"
        private const val ROAMING = "roaming"
        private const val MOBILE = "mobileNetwork"

        /**
         * Decodes with the same Json instance that toString encodes with, so a toString result
         * parses back into an equal item.
         */
        @JvmStatic
        public fun createFromJsonString(jsonString: String): NetworkPolicyItem =
            SDKUtils.getJson().decodeFromString<NetworkPolicyItem>(jsonString)
    }

    /**
     * Replaces the data-class toString, so any string use of an item gives its JSON form.
     */
    override fun toString(): String = SDKUtils.getJson().encodeToString(serializer(), this)
}
