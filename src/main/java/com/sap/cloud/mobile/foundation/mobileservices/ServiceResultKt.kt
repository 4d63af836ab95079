/*
 * Maps an Int to the first ServiceErrorCode declared with that code, else UNKNOWN.
 */
@file:JvmName("ServiceResultKt")

package com.sap.cloud.mobile.foundation.mobileservices

fun Int.toServiceErrorCode(): ServiceErrorCode {
    val codes = ServiceErrorCode.entries.filter { it.code == this }
    return if (codes.isEmpty()) ServiceErrorCode.UNKNOWN else codes.first()
}
