/*
 * Lists the disabled features of the client policies. When the key is absent from the JSON, the
 * list is empty rather than null.
 */
package com.sap.cloud.mobile.foundation.settings.policies

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The feature restrictions of the client policies (key "featureVectorPolicies"): the features the
 * administrator has disabled.
 */
@Serializable
data class FeatureRestrictionPolicy(
    val restrictedFeatures: List<RestrictedFeature> = emptyList(),
) : PredefinedPolicy() {

    override fun toString(): String = SDKUtils.getJson().encodeToString(serializer(), this)

    /**
     * Writes restrictedFeatures even when it is the empty default, as [].
     */
    override fun toStringWithDefaultValues(): String =
        Json { encodeDefaults = true }.encodeToString(serializer(), this)
}
