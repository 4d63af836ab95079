package com.sap.cloud.mobile.foundation.common

import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

/**
 * The BlockedByNetworkPolicy exception can be used when the error is caused by network connectivity issues.
 *
 * @constructor
 *
 * @param msg The error message.
 */
class BlockedByNetworkPolicy(msg: String) : SDKExceptions(msg, ServiceErrorCode.REG_BLOCKED_BY_NETWORK_POLICY)
