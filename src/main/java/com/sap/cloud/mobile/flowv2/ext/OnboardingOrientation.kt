package com.sap.cloud.mobile.flowv2.ext

/**
 * Defines the various orientations of the device to be used for onboarding.
 */
enum class OnboardingOrientation {
    /**
     * If set, onboarding will be done only in vertical orientation
     */
    PORTRAIT,

    /**
     * If set, onboarding will be done only in horizontal orientation
     */
    LANDSCAPE,

    /**
     * If set, onboarding will be done in both vertical and horizontal orientations depending on the user's device
     * settings
     */
    UNSPECIFIED
}
