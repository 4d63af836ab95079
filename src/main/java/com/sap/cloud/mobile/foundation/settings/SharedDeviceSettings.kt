/*
 * Holds the server's shared device response and converts it to and from JSON with the shared
 * SDKUtils Json instance, so both directions follow one configuration. A missing encryptionKey
 * decodes as null.
 */
package com.sap.cloud.mobile.foundation.settings

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable

/**
 * What the shared device API of the server returns.
 *
 * @param encryptionKey the encryption key of the device, from the fetch-encryption-key call
 */
@Serializable
data class SharedDeviceSettings(
    val encryptionKey: String? = null,
) {
    override fun toString(): String = SDKUtils.getJson().encodeToString(serializer(), this)

    companion object {
        @JvmStatic
        fun createFromJsonString(jsonString: String): SharedDeviceSettings =
            SDKUtils.getJson().decodeFromString(serializer(), jsonString)
    }
}
