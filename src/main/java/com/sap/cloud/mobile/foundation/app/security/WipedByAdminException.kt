/*
 * Defines an SDK exception that carries the registration-wiped-by-admin error code. It is
 * deprecated in favour of the class in the common package.
 */
package com.sap.cloud.mobile.foundation.app.security

import com.sap.cloud.mobile.foundation.common.SDKExceptions
import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

@Deprecated(
    "Deprecated in 24.4.0",
    ReplaceWith("com.sap.cloud.mobile.foundation.common.WipedByAdminException")
)
class WipedByAdminException(msg: String) : SDKExceptions(msg, ServiceErrorCode.REG_WIPED_BY_ADMIN)
