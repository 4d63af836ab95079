/*
 * Settings entity whose key path is the given configuration name, which @Transient keeps out of
 * serialized output.
 */
package com.sap.cloud.mobile.foundation.settings.policies

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
abstract class CustomSettingsEntity(@Transient val configurationName: String = "") : AbstractSettingsEntity() {
    final override val keyPath: String
        get() = configurationName
}
