/*
 * Holds the usage data settings of the client policies, which default to collection off and an
 * upload interval of 0, and renders them as JSON.
 */
package com.sap.cloud.mobile.foundation.settings.policies

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The usage settings of the client policies (key "usagePolicy").
 *
 * @param dataCollectionEnabled usage data may be collected
 * @param uploadDataAfterDays days to wait between two usage uploads
 */
@Serializable
data class UsagePolicy(
    val dataCollectionEnabled: Boolean = false,
    val uploadDataAfterDays: Int = 0,
) : PredefinedPolicy() {

    override fun toString(): String = SDKUtils.getJson().encodeToString(serializer(), this)

    /**
     * Writes defaults too: UsagePolicy() gives dataCollectionEnabled false and uploadDataAfterDays
     * 0.
     */
    override fun toStringWithDefaultValues(): String =
        Json { encodeDefaults = true }.encodeToString(serializer(), this)
}
