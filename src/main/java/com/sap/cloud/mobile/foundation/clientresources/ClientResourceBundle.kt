/*
 * Maps one resource bundle to its JSON keys with kotlinx.serialization through the SDK-wide Json.
 * A single bundle is read on its own, while a bundle list is read through the private BundleList
 * wrapper, which matches the list response's outer object. Unknown keys are skipped when reading.
 */
package com.sap.cloud.mobile.foundation.clientresources

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A client resource bundle of the server's Bundle Manager: a named and versioned collection of
 * resources, with the JSON keys of the bundle list that [ClientResources] reads.
 *
 * [toString] gives the JSON that [createResourceBundleFromString] reads back.
 */
@Serializable
data class ClientResourceBundle(
    @SerialName("BundleName") val bundleName: String,
    @SerialName("BundleVersion") val bundleVersion: String,
    @SerialName("BundleExtension") val bundleExtension: String? = null,
    @SerialName("IsDefault") val isDefault: Boolean = false,
) {
    /**
     * The list response nests the bundles under "ResourceBundles", so this wrapper is decoded
     * first and only its list is returned.
     */
    @Serializable
    private class BundleList(@SerialName("ResourceBundles") val bundles: List<ClientResourceBundle>)

    /**
     * The SDK Json leaves default values out, so a bundle with no extension and isDefault false is
     * written as only {"BundleName":…,"BundleVersion":…}; reading that back restores the defaults.
     */
    override fun toString(): String = SDKUtils.getJson().encodeToString(serializer(), this)

    companion object {
        /**
         * Reads one bundle from its JSON.
         */
        @JvmStatic
        fun createResourceBundleFromString(jsonString: String): ClientResourceBundle =
            SDKUtils.getJson().decodeFromString(serializer(), jsonString)

        /**
         * Reads the bundles of the JSON the bundle list endpoint returns.
         */
        @JvmStatic
        fun createResourceBundlesFromJsonString(jsonString: String): List<ClientResourceBundle> =
            SDKUtils.getJson().decodeFromString(BundleList.serializer(), jsonString).bundles
    }
}
