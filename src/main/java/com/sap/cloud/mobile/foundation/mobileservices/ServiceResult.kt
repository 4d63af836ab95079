package com.sap.cloud.mobile.foundation.mobileservices

/**
 * Sealed class for wrapping service call results.
 */
sealed class ServiceResult<out T> {
    /**
     * Result object if a call with data of type T is successful.
     */
    data class SUCCESS<T>(val data: T) : ServiceResult<T>()

    /**
     * Result object if a call fails. Includes an error message and, optionally, a [ServiceErrorCode] and/or an HTTP code.
     */
    data class FAILURE<T>(
        val message: String,
        val code: ServiceErrorCode = ServiceErrorCode.UNKNOWN,
        val httpErrorCode: Int = -1
    ) : ServiceResult<T>()
}
