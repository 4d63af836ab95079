package com.sap.cloud.mobile.flowv2.ext

/**
 * Defines the behavior of how QR codes should be handled during onboarding
 */
enum class SignedQRCodeOption {
    /**
     * If set, onboarding will only accept signed QR codes. Unsigned QR codes will not be accepted
     */
    SIGNED_ONLY,

    /**
     * If set, onboarding will only accept unsigned QR codes. Signed QR codes will not be accepted
     */
    UNSIGNED_ONLY,

    /**
     * If set, onboarding will accept both signed and unsigned QR codes
     */
    UNSPECIFIED
}
