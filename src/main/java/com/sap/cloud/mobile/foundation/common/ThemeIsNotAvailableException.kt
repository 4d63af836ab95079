/*
 * Exception for a requested theme that is not available, tagged with the matching code.
 */
package com.sap.cloud.mobile.foundation.common

import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

class ThemeIsNotAvailableException(msg: String) : SDKExceptions(
    message = msg,
    code = ServiceErrorCode.THEME_DOWNLOAD_SERVICE_THEME_IS_NOT_AVAILABLE
)
