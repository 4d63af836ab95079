/*
 * Models the attestation part of the client policies, with an optional Play Integrity block, and
 * renders it as JSON in two ways.
 */
package com.sap.cloud.mobile.foundation.settings.policies

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The attestation settings of the client policies (key "attestationSettings").
 */
@Serializable
data class AttestationPolicy(
    val playIntegrity: PlayIntegrity? = null,
) : PredefinedPolicy() {

    /**
     * @param enabled the Play Integrity check is on
     * @param googleProjectNumber the Google Cloud project number to request tokens for
     */
    @Serializable
    data class PlayIntegrity(
        val enabled: Boolean = false,
        val googleProjectNumber: String? = null,
    )

    override fun toString(): String = SDKUtils.getJson().encodeToString(serializer(), this)

    /**
     * Uses its own Json with encodeDefaults on, so default values are written too. For example, a
     * policy holding PlayIntegrity() gives enabled false and googleProjectNumber null in the
     * output.
     */
    override fun toStringWithDefaultValues(): String =
        Json { encodeDefaults = true }.encodeToString(serializer(), this)
}
