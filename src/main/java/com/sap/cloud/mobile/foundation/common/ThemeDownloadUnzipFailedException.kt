/*
 * Exception for a downloaded theme that could not be unzipped, with its code.
 */
package com.sap.cloud.mobile.foundation.common

import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

class ThemeDownloadUnzipFailedException(msg: String) : SDKExceptions(
    message = msg,
    code = ServiceErrorCode.THEME_DOWNLOAD_SERVICE_UNZIP_FAILURE
)
