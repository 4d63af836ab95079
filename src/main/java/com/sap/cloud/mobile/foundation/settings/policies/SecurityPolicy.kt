/*
 * Holds the security settings of the client policies as free-form strings, each null when the JSON
 * omits it, and renders them as JSON.
 */
package com.sap.cloud.mobile.foundation.settings.policies

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The security settings of the client policies (key "securityPolicy").
 *
 * @param jailbrokenDevices "report" to report a rooted device to the server
 * @param clipboard "blocked" to protect the clipboard
 * @param openingURLs "blocked" to block opening URLs
 * @param print "blocked" to block printing
 */
@Serializable
data class SecurityPolicy(
    val jailbrokenDevices: String? = null,
    val clipboard: String? = null,
    val openingURLs: String? = null,
    val print: String? = null,
) : PredefinedPolicy() {

    override fun toString(): String = SDKUtils.getJson().encodeToString(serializer(), this)

    /**
     * Writes every key, so SecurityPolicy() yields four nulls. Any string other than the
     * documented ones is kept exactly as given.
     */
    override fun toStringWithDefaultValues(): String =
        Json { encodeDefaults = true }.encodeToString(serializer(), this)
}
