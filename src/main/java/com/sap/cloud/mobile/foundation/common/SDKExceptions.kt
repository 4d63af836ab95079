/*
 * Base for SDK exceptions, pairing a message with a ServiceErrorCode that defaults to UNKNOWN.
 */
package com.sap.cloud.mobile.foundation.common

import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

abstract class SDKExceptions(
    override val message: String,
    val code: ServiceErrorCode = ServiceErrorCode.UNKNOWN,
) : Exception(message)
