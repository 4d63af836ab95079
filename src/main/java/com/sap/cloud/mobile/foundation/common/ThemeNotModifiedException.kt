/*
 * Exception for a theme that was not modified since the last download.
 */
package com.sap.cloud.mobile.foundation.common

import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

class ThemeNotModifiedException(msg: String) : SDKExceptions(
    message = msg,
    code = ServiceErrorCode.THEME_DOWNLOAD_SERVICE_THEME_NOT_MODIFIED
)
