/*
 * Holds a user id, a timestamp in epoch milliseconds, a current flag and an optional block-wipe
 * policy. toString encodes the entry as JSON, and createFromJson decodes that same form back.
 */
package com.sap.cloud.mobile.foundation.app.security

import androidx.annotation.RestrictTo

import com.sap.cloud.mobile.foundation.settings.policies.BlockWipingPolicy

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Serializable
data class UserTimeEntry(
    val userId: String,
    val time: Long = System.currentTimeMillis(),
    val current: Boolean = false,
    val policy: BlockWipingPolicy? = null
) {
    override fun toString(): String {
        return Json.encodeToString(UserTimeEntry.serializer(), this)
    }

    companion object {
        /**
         * Throws when the text is not JSON of this shape.
         */
        fun createFromJson(str: String): UserTimeEntry {
            return Json.decodeFromString(UserTimeEntry.serializer(), str)
        }
    }
}
