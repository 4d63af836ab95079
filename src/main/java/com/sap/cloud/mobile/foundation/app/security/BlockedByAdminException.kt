/*
 * Exception for registration blocked by an administrator, carrying REG_BLOCKED_BY_ADMIN;
 * deprecated in favour of the common-package class.
 */
package com.sap.cloud.mobile.foundation.app.security

import com.sap.cloud.mobile.foundation.common.SDKExceptions
import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

@Deprecated(
  message = "Deprecated in 24.4.0",
  replaceWith = ReplaceWith("com.sap.cloud.mobile.foundation.common.BlockedByAdminException")
)
class BlockedByAdminException(msg: String)
  : SDKExceptions(msg, ServiceErrorCode.REG_BLOCKED_BY_ADMIN)
