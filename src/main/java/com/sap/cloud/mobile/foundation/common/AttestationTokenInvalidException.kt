package com.sap.cloud.mobile.foundation.common

import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

/**
 * This is a exception thrown when the attestation token is invalid.
 */
@Deprecated("Deprecated with AttestationService.")
object AttestationTokenInvalidException :
    SDKExceptions("Attestation token is expired or invalid", ServiceErrorCode.ATTESTATION_SERVICE_TOKEN_INVALID)
