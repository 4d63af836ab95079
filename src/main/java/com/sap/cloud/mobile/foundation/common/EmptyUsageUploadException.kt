/*
 * Shared exception for a usage upload with no data, tagged with its empty-upload code.
 */
package com.sap.cloud.mobile.foundation.common

import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

object EmptyUsageUploadException : SDKExceptions(
    message = "No usage data to be uploaded.",
    code = ServiceErrorCode.USAGE_SERVICE_UPLOAD_EMPTY
)
