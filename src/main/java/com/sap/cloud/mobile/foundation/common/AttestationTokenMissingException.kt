package com.sap.cloud.mobile.foundation.common

import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode

/**
 * This is a exception thrown when the attestation token is missing.
 */
@Deprecated("Deprecated with AttestationService.")
object AttestationTokenMissingException :
    SDKExceptions("Attestation token is missing", ServiceErrorCode.ATTESTATION_SERVICE_TOKEN_MISSING)
