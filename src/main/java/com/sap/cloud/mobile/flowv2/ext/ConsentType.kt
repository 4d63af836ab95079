package com.sap.cloud.mobile.flowv2.ext

/**
 *
 * Consent information type enumeration.
 *
 * @property USAGE data protection and privacy analytics consent for usage based information.
 * @property CRASH_REPORT data protection and privacy analytics consent for crash report information.
 *
 */
enum class ConsentType {
    /**
     * The declaration order fixes ordinals, so append new constants at the end.
     */
    USAGE,
    CRASH_REPORT
}
