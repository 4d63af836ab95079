package com.sap.cloud.mobile.foundation.safetynet

import com.sap.cloud.mobile.foundation.common.SDKUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

/**
 * This class is deprecated from SDK 7.0. Alternatives are available for Android and iOS.
 *
 * Internal model class to model the JSON payload containing nonce for server attestation (MobileAce).
 *
 * @property nonce A nonce string. The format is implementation specific.
 * @property expiredTime The expired time in epoch seconds.
 * @property error A nullable error message string. If the value is not null, it indicates there is an error.
 * Its value is implementation specific.
 */
@Deprecated("Deprecated in SDK 7.0", ReplaceWith("IntegrityNonce"))
@Serializable
internal data class AttestationNonce(val nonce: String, val expiredTime: Long, val error: String?) {
    companion object {
        /**
         * Creates an [AttestationNonce] instances from the given JSON string.
         *
         * @return the [AttestationNonce] instance created from the given JSON string.
         */

        @JvmStatic
        fun createFromJsonString(jsonString: String): AttestationNonce {
            // Throws on malformed JSON or missing fields. Unknown keys are accepted or rejected
            // depending on how SDKUtils.json is configured. error is nullable but has no default,
            // so it must still be present in the input unless the decoder treats missing nullable
            // fields as null.
            return SDKUtils.json.decodeFromString(jsonString)
        }
    }

    /**
     * Override `toString` to serialize this [AttestationNonce] instance to its JSON string representation.
     *
     * @return the JSON string representation of this [AttestationNonce] instance.
     */
    override fun toString(): String {
        // Produces JSON rather than the data class form, so logging an instance writes out the
        // nonce value itself.
        return SDKUtils.json.encodeToString(serializer(), this)
    }
}
