/*
 * Holds the outcome of NotificationUtil's checks: validity, notification text and force-change
 * flag.
 */
package com.sap.cloud.mobile.flowv2.notification

internal data class PolicyValidateStatus(
    val valid: Boolean,
    val message: String? = null,
    val forceChangeNextTime: Boolean = true
)
