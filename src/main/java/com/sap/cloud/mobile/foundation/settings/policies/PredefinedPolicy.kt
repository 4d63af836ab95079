/*
 * Base for built-in policies whose key path comes from the concrete runtime class. Each known
 * policy type maps to the settings-exchange root plus its own segment name, and ClientPolicies
 * maps to the root itself. Subclasses must also render themselves with default values filled in.
 */
package com.sap.cloud.mobile.foundation.settings.policies

import kotlin.reflect.KClass

public abstract class PredefinedPolicy : AbstractSettingsEntity() {
    public abstract fun toStringWithDefaultValues(): String

    /**
     * Looks up the runtime class, so a subclass not listed in getKeyPath throws
     * IllegalStateException when this is read.
     */
    final override val keyPath: String
        get() = getKeyPath(this::class)

    public companion object {
        // Segment names appended to the root path; some, such as attestationSettings, differ from
        // their policy class names.
        public const val LOG_SETTINGS: String = "logSettings"
        public const val PASS_CODE_POLICY: String = "passwordPolicy"
        public const val TELEMETRY_UPLOAD_KEY: String = "telemetryUploadKey"
        public const val USAGE_POLICY: String = "usagePolicy"
        public const val FEATURE_RESTRICTION_POLICY: String = "featureVectorPolicies"
        public const val BLOCK_WIPING_POLICY: String = "blockWipingPolicy"
        public const val NETWORK_POLICY: String = "networkPolicy"
        public const val SECURITY_POLICY: String = "securityPolicy"
        public const val ATTESTATION_POLICY: String = "attestationSettings"

        // Matches exact classes, not subtypes; for example NetworkPolicy yields
        // mobileservices/settingsExchange/networkPolicy.
        internal fun <T : AbstractSettingsEntity> getKeyPath(clazz: KClass<T>): String = when (clazz) {
            LogPolicy::class -> "$MOBILE_SERVICE_SETTINGS/$LOG_SETTINGS"
            PasscodePolicy::class -> "$MOBILE_SERVICE_SETTINGS/$PASS_CODE_POLICY"
            UsagePolicy::class -> "$MOBILE_SERVICE_SETTINGS/$USAGE_POLICY"
            FeatureRestrictionPolicy::class -> "$MOBILE_SERVICE_SETTINGS/$FEATURE_RESTRICTION_POLICY"
            BlockWipingPolicy::class -> "$MOBILE_SERVICE_SETTINGS/$BLOCK_WIPING_POLICY"
            NetworkPolicy::class -> "$MOBILE_SERVICE_SETTINGS/$NETWORK_POLICY"
            SecurityPolicy::class -> "$MOBILE_SERVICE_SETTINGS/$SECURITY_POLICY"
            AttestationPolicy::class -> "$MOBILE_SERVICE_SETTINGS/$ATTESTATION_POLICY"
            ClientPolicies::class -> MOBILE_SERVICE_SETTINGS
            else -> throw IllegalStateException("key path of ${clazz.simpleName} is missed")
        }
    }
}
