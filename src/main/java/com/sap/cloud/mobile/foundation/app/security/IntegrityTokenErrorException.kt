package com.sap.cloud.mobile.foundation.app.security

import com.sap.cloud.mobile.foundation.common.SDKExceptions
import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

/**
 * Represents an exception that is raised to indicate that the integrity token is error.
 *
 * @param msg user friendly error message.
 */
class IntegrityTokenErrorException(msg: String) : SDKExceptions(msg, ServiceErrorCode.INTEGRITY_SERVICE_TOKEN_ERROR)
