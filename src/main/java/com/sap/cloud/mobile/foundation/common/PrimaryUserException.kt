/*
 * Shared exception for a missing primary user, or a primary user other than the onboarded one.
 */
package com.sap.cloud.mobile.foundation.common

import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

object PrimaryUserException : SDKExceptions(
    message = "No primary user or the primary user is not the current onboarded user.",
    code = ServiceErrorCode.USER_SERVICE_NOT_PRIMARY_USER
)
