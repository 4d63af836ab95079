/*
 * Base type for settings entities, each naming a key path; toJsonString just returns the
 * subclass's toString output.
 */
package com.sap.cloud.mobile.foundation.settings.policies

import kotlinx.serialization.Serializable

@Serializable
abstract class AbstractSettingsEntity {
    abstract val keyPath: String

    fun toJsonString(): String = this.toString()

    companion object {
        const val MOBILE_SERVICE_SETTINGS = "mobileservices/settingsExchange"
    }
}
