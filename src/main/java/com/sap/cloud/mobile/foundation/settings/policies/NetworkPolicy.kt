/*
 * Holds the network rules of the client policies: a master switch and one optional
 * NetworkPolicyItem per component. An item is null when the JSON names no rule for that component.
 */
package com.sap.cloud.mobile.foundation.settings.policies

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The network settings of the client policies (key "networkPolicy"): for each component, the
 * networks it may use.
 */
@Serializable
data class NetworkPolicy(
    val networkPolicyEnabled: Boolean = false,
    val offlineOData: NetworkPolicyItem? = null,
    val analytics: NetworkPolicyItem? = null,
    val clientResource: NetworkPolicyItem? = null,
    val logs: NetworkPolicyItem? = null,
) : PredefinedPolicy() {

    override fun toString(): String = SDKUtils.getJson().encodeToString(serializer(), this)

    /**
     * Also writes the default false switch and every null item.
     */
    override fun toStringWithDefaultValues(): String =
        Json { encodeDefaults = true }.encodeToString(serializer(), this)
}
