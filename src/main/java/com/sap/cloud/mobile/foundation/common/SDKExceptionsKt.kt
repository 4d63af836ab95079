/*
 * Maps any Exception to a ServiceResult.FAILURE with a ServiceErrorCode. Unknown hosts map to
 * no-network, and timeouts and interrupted I/O map to time-out. SDKExceptions keep their own code.
 * Anything else takes the code of the first SDKExceptions in its cause chain, or UNKNOWN if there
 * is none.
 */
@file:JvmName("SDKExceptionsKt")

package com.sap.cloud.mobile.foundation.common

import android.content.Context

import com.sap.cloud.mobile.foundation.R
import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult

import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Maps an [Exception] into a [ServiceResult.FAILURE] with a proper [ServiceErrorCode].
 */
fun <T> Exception.toServiceResultFailure(context: Context? = null): ServiceResult.FAILURE<T> {
    // With no message, the localized unknown-error text is used when a context is given, otherwise
    // a fixed English string.
    val errorMessage = this.message ?: (context?.getString(R.string.sdk_unknown_error) ?: "Unknown error")

    // SocketTimeoutException is a subclass of InterruptedIOException, so its branch must come
    // first to be reached; both give TIME_OUT.
    return when (this) {
        is UnknownHostException,
        -> ServiceResult.FAILURE(errorMessage, ServiceErrorCode.GENERAL_NO_NETWORK)
        is SocketTimeoutException,
        -> ServiceResult.FAILURE(errorMessage, ServiceErrorCode.TIME_OUT)
        is InterruptedIOException -> ServiceResult.FAILURE(errorMessage, ServiceErrorCode.TIME_OUT)
        is SDKExceptions -> ServiceResult.FAILURE(errorMessage, this.code)
        else -> ServiceResult.FAILURE(errorMessage, exceptionToServiceErrorCode(this))
    }
}

private fun exceptionToServiceErrorCode(e: Exception): ServiceErrorCode {
    return if (e is SDKExceptions) {
        e.code
    } else {
        // Walk the cause chain for the first SDK exception
        var cause = e.cause
        // For example, an IOException caused by a WipedByAdminException yields REG_WIPED_BY_ADMIN,
        // while a chain with no SDK exception ends at null and yields UNKNOWN.
        while (cause != null && cause !is SDKExceptions) {
            cause = cause.cause
        }
        (cause as? SDKExceptions)?.code ?: ServiceErrorCode.UNKNOWN
    }
}
