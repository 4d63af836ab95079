package com.sap.cloud.mobile.foundation.model

/**
 * SDK exceptions related to QR Provisioning activity
 *
 */
sealed class AppConfigException (message: String) : Exception(message) {
  /// invalid authentication type string when decoding App parameters
  object FormatNotSupported: AppConfigException("")
  /// public key passed in not valid
  object InvalidPublicKey: AppConfigException("")
  /// signature is not verified
  object SignatureVerificationFail: AppConfigException("")
  /// Property missing when deserializing
  data class PropertyMissing(val property: String): AppConfigException(property)
  /// Property value not valid when deserializing
  data class InvalidPropertyValue(val property: String, val value: Any): AppConfigException("$property: $value")
  /// Shorten/simplified les config with the given error message
  data class SimplifiedQRException(val msg: String?): AppConfigException( if (msg.isNullOrEmpty()) "" else msg)
}
