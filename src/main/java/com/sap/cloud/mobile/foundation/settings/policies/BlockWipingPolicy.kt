/*
 * Carries the lock and wipe periods of the client policies. It renders them as JSON either through
 * the shared SDKUtils configuration or with every default written out.
 */
package com.sap.cloud.mobile.foundation.settings.policies

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The block and wipe settings of the client policies (key "blockWipingPolicy").
 *
 * @param blockWipeEnabled the lock and wipe checks apply
 * @param blockDisconnectedPeriod days without a server connection after which the app is locked; 0 never
 * @param wipeDisconnectedPeriod days without a server connection after which the app is wiped; 0 never
 */
@Serializable
data class BlockWipingPolicy(
    val blockWipeEnabled: Boolean = false,
    val blockDisconnectedPeriod: Int = 0,
    val wipeDisconnectedPeriod: Int = 0,
) : PredefinedPolicy() {

    override fun toString(): String = SDKUtils.getJson().encodeToString(serializer(), this)

    /**
     * With encodeDefaults on, BlockWipingPolicy() yields all three keys, with false, 0 and 0, even
     * though none was set.
     */
    override fun toStringWithDefaultValues(): String =
        Json { encodeDefaults = true }.encodeToString(serializer(), this)
}
