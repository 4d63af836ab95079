package com.sap.cloud.mobile.foundation.settings.policies

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/***
 * The RestrictedFeature data class represents the features of some services that can be disabled by the administrator. Three levels of definition are needed:
 * "name" for the name of the service as in Android
 * "id" for the id of the API specified in the JSON file
 * "jsModule" for the name used to reference the particular API in JavaScript
 */
@Serializable
data class RestrictedFeature(
    @SerialName(PLUGIN_NAME) val pluginName: String,       // the plugin name  this API plugin belongs to
    @SerialName(DISPLAY_NAME) val displayName: String,     // the display purpose name for this service
    @SerialName(NAME) val name: String,                    // the name of the API
    @SerialName(ID) val id: String,                        // the id of the API
    @SerialName(JS_MODULE) val jsModule: String,           // the JS module name for this API
    @SerialName(VERSION) val version: String = "",         // version this feature is added
    @SerialName(WHITE_LIST) val whitelist: String = "*",   // default to all environments
    @SerialName(DESCRIPTION) val description: String? = ""
) {
    override fun toString(): String {
        // Encodes with the SDK's shared Json instance, so the string is JSON and the keys are the
        // SerialName constants below, not the Kotlin property names.
        return SDKUtils.getJson().encodeToString(serializer(), this)
    }

    companion object {
        /**
         * These strings are the JSON keys; renaming one changes the wire format and breaks parsing
         * of stored or received features.
         */
        private const val PLUGIN_NAME = "pluginName"
        private const val DESCRIPTION = "description"
        private const val DISPLAY_NAME = "displayName"
        private const val NAME = "name"
        private const val ID = "id"
        private const val JS_MODULE = "jsModule"
        private const val VERSION = "version"
        private const val WHITE_LIST = "whitelist"

        // Creates a RestrictedFeature from the json string
        fun createFromJsonString(jsonString: String): RestrictedFeature {
            // Uses the default Json configuration rather than SDKUtils.getJson(), so decoding
            // follows library defaults: an unknown key or a missing required field (pluginName,
            // displayName, name, id, jsModule) throws instead of being skipped.
            return Json.decodeFromString(serializer(), jsonString)
        }
    }
}
