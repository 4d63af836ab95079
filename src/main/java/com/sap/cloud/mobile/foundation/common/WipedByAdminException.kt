/*
 * Exception for a registration wiped by an administrator, with its code.
 */
package com.sap.cloud.mobile.foundation.common

import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

class WipedByAdminException(msg: String) : SDKExceptions(
    message = msg,
    code = ServiceErrorCode.REG_WIPED_BY_ADMIN
)
