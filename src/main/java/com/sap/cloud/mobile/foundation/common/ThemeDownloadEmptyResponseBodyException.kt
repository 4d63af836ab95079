/*
 * Exception for a theme download whose response body was empty, tagged with the matching code.
 */
package com.sap.cloud.mobile.foundation.common

import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

class ThemeDownloadEmptyResponseBodyException(msg: String) : SDKExceptions(
    message = msg,
    code = ServiceErrorCode.THEME_DOWNLOAD_SERVICE_EMPTY_RESPONSE_BODY
)
