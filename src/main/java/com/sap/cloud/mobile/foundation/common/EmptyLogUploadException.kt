/*
 * Shared exception for a log upload with nothing to send, tagged with the empty-log code.
 */
package com.sap.cloud.mobile.foundation.common

import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

object EmptyLogUploadException : SDKExceptions(
    message = "Empty log",
    code = ServiceErrorCode.LOGGING_SERVICE_UPLOAD_EMPTY_LOG
)
