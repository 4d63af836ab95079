package com.sap.cloud.mobile.foundation.clientresources

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * A client resource bundle of the server's Bundle Manager: a named and versioned collection of
 * resources.
 *
 * [toString] gives the JSON that [createResourceBundleFromString] reads back.
 */
@Serializable
data class ClientResourceBundle(
    val bundleName: String,
    val bundleVersion: String,
    val bundleExtension: String? = null,
    val isDefault: Boolean = false,
) {
    override fun toString(): String = SDKUtils.getJson().encodeToString(serializer(), this)

    companion object {
        /**
         * Reads one bundle from its JSON.
         */
        @JvmStatic
        fun createResourceBundleFromString(jsonString: String): ClientResourceBundle =
            SDKUtils.getJson().decodeFromString(serializer(), jsonString)

        /**
         * Reads the JSON array of bundles the bundle list endpoint returns.
         */
        @JvmStatic
        fun createResourceBundlesFromJsonString(jsonString: String): List<ClientResourceBundle> =
            SDKUtils.getJson().decodeFromString(ListSerializer(serializer()), jsonString)
    }
}
