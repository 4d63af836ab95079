/*
 * Exception for an invalid user session, carrying the session-invalid code.
 */
package com.sap.cloud.mobile.foundation.common

import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

class UserSessionInvalidException(msg: String) : SDKExceptions(
    message = msg,
    code = ServiceErrorCode.USER_SESSION_INVALID
)
