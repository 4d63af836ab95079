package com.sap.cloud.mobile.foundation.common

import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

/**
 * This is the exception thrown when the user can't be onboarded for a mobile app configuration as the user's account is
 * blocked by Admin.
 *
 * @constructor Constructor for the BlockedByAdminException.
 *
 * @param msg The error message.
 */
class BlockedByAdminException(msg: String) : SDKExceptions(msg, ServiceErrorCode.REG_BLOCKED_BY_ADMIN)
