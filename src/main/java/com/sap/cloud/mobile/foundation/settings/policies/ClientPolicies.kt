/*
 * Maps client policy JSON to nullable policy fields and back, with one encoder that writes every
 * field, nulls included.
 */
package com.sap.cloud.mobile.foundation.settings.policies

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlin.jvm.JvmStatic

/**
 * Holds the set of client policies
 */
@Serializable
data class ClientPolicies(
        @SerialName("passwordPolicy") val passcodePolicy: PasscodePolicy? = null,
        @SerialName("logSettings") val logPolicy: LogPolicy? = null,
        val usagePolicy: UsagePolicy? = null,
        @SerialName("featureVectorPolicies") val featureRestrictionPolices: FeatureRestrictionPolicy? = null,
        val blockWipingPolicy: BlockWipingPolicy? = null,
        val networkPolicy: NetworkPolicy? = null,
        val telemetryUploadKey: String? = null,
        val securityPolicy: SecurityPolicy? = null,
        @SerialName("attestationSettings") val attestationPolicy: AttestationPolicy? = null
): PredefinedPolicy() {
    companion object {
        @JvmStatic
        fun createFromJsonString(jsonString: String): ClientPolicies {
            // Malformed input makes decodeFromString throw; absent keys leave their field null,
            // and keys use the SerialName spellings, so passwordPolicy fills passcodePolicy.
            return SDKUtils.getJson().run { decodeFromString(serializer(), jsonString) }
        }
    }

    override fun toString(): String {
        // Encodes with the same SDK Json that createFromJsonString decodes with.
        return SDKUtils.getJson().encodeToString(serializer(), this)
    }

    override fun toStringWithDefaultValues(): String {
        // This fresh Json sets only encodeDefaults, so null policies are written as explicit nulls
        // and no other setting from SDKUtils.getJson() applies.
        val encodeDefaultValueJson = Json { encodeDefaults = true }
        return encodeDefaultValueJson.encodeToString(serializer(), this)
    }
}
