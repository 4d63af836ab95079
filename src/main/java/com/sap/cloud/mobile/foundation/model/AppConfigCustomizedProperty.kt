/*
 * Models one typed custom configuration entry: each nested variant pairs a key with content of one
 * type, passes both to the sealed base as name and value, and prints itself as a JSON member
 * fragment.
 */
package com.sap.cloud.mobile.foundation.model

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/**
 * Customized property
 * @property value as it is provided by caller
 * @property name as it is provided by caller
 */
sealed class AppConfigCustomizedProperty private constructor(val name: String, val value: Any) {
    data class BooleanProperty(val key: String, val content: Boolean) :
        AppConfigCustomizedProperty(key, content) {
        /**
         * For example, BooleanProperty("enabled", true) prints "enabled":true, with no surrounding
         * braces.
         */
        override fun toString() = "\"$key\":$content"
    }

    data class DoubleProperty(val key: String, val content: Double) :
        AppConfigCustomizedProperty(key, content) {
        override fun toString() = "\"$key\":$content"
    }

    data class IntProperty(val key: String, val content: Int) :
        AppConfigCustomizedProperty(key, content) {
        override fun toString() = "\"$key\":$content"
    }

    data class JsonArrayProperty(val key: String, val content: JsonArray) :
        AppConfigCustomizedProperty(key, content) {
        /**
         * JsonArray and JsonObject print as JSON text, so the fragment embeds the nested structure
         * directly.
         */
        override fun toString() = "\"$key\":$content"
    }

    data class JsonObjectProperty(val key: String, val content: JsonObject) :
        AppConfigCustomizedProperty(key, content) {
        override fun toString() = "\"$key\":$content"
    }

    data class LongProperty(val key: String, val content: Long) :
        AppConfigCustomizedProperty(key, content) {
        override fun toString() = "\"$key\":$content"
    }

    data class StringProperty(val key: String, val content: String) :
        AppConfigCustomizedProperty(key, content) {
        /**
         * Only this variant wraps content in quotes: StringProperty("mode", "dark") prints
         * "mode":"dark".
         */
        override fun toString() = "\"$key\":\"$content\""
    }
}
