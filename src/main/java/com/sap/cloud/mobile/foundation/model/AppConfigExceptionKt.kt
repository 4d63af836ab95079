/*
 * Top-level helpers that each throw one AppConfigException case and return Nothing, so a caller
 * can end an expression with one, as in `map[key] ?: propertyMissing(key)`.
 */
@file:JvmName("AppConfigExceptionKt")

package com.sap.cloud.mobile.foundation.model

fun formatNotSupport() : Nothing = throw AppConfigException.FormatNotSupported

@Throws(AppConfigException.SignatureVerificationFail::class)
fun signatureVerificationFail() : Nothing = throw AppConfigException.SignatureVerificationFail

@Throws(AppConfigException.InvalidPublicKey::class)
fun invalidPublicKey() : Nothing = throw AppConfigException.InvalidPublicKey

/**
 * The exception message is the property name itself.
 */
fun propertyMissing(property: String) : Nothing = throw AppConfigException.PropertyMissing(property)

fun propertyValueNotValid(property: String, value: Any) : Nothing = throw AppConfigException.InvalidPropertyValue(property, value)
