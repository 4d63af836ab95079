package com.sap.cloud.mobile.foundation.networking

import com.sap.jdsr.util.ConvertHelper
import java.util.UUID

/**
 * Manages SAP Passport when network operations are performed.
 */
object PassportManager {

  /**
   * Client generates a new and unique transaction identifier per each transaction,
   * if the value is absent, if the value is provided by the preceding component.
   * - Required Length: 64
   */
  private var transactionID: String? = null

  /**
   * Client generates the hexadecimal byte array of a length of 6 characters uniquely identifying the network connection.
   */
  private var connectionID: ByteArray? = null

  /**
   * Client generates a hexadecimal byte array of a length of 4 characters.
   */
  private var connectionCounter = 0

  /**
   * clear() raises this flag instead of nulling passport, so the property stays non-null and the
   * next read restores the default lazily.
   */
  private var passportIsNull = false

  /**
   * Dynamic field where default values for the SAP passport are stored and updated according to the current context.
   */
  private val defaultPassport = MeteringPassportBuilder()
      .setAction("HTTP_Request")
      .setComponentName(componentName)
      .setComponentType(ComponentType.TRACELIB)
      .setPrevComponentName(componentName)
      .build()

  /**
   * Field where the SAP Passport is stored and can be overridden by a custom value.
   * By default the [PassportManager] provides a reasonable value.
   */
  var passport = defaultPassport
    get() {
      // Reset happens on read, so any access after clear(), not only getPassportHeader, brings
      // back the default.
      if (passportIsNull) {
        field = defaultPassport
        passportIsNull = false
      }
      return field
    }
    set(value) {
      field = value
      // Setting a custom passport cancels a pending clear().
      passportIsNull = false
    }

  /**
   * Clears the [passport].
   * When [getPassportHeader] is called again, the [passport] is set again to its default value.
   */
  fun clear() {
    passportIsNull = true
  }

  /**
   * Generate a String representing a SAP Passport.
   *
   * @return a String representing a SAP Passport. Default values and fields with null are provided if no SAP Passport is set to [passport].
   */
  fun getPassportHeader(): String {
    // A new transaction ID per call, 16 UUID bytes as 32 hex characters, so each request header is
    // distinct; the ID is kept for getHeaderForTest.
    transactionID = ConvertHelper.byteArrayToHex(Passport.getBytesFromUUID(UUID.randomUUID()))
    return passport.getHeaderValue(transactionID, connectionID, connectionCounter)
  }

  /**
   * Generate a String representing a SAP Passport.
   * This function is internal to the module and does not create a new transaction ID.
   *
   * @return a String representing a SAP Passport. Default values and fields with null are provided if no SAP Passport is set to [passport].
   */
  internal fun getHeaderForTest(): String {
    // Reuses the last transaction ID, which is null until getPassportHeader has run once.
    return passport.getHeaderValue(transactionID, connectionID, connectionCounter)
  }

  /**
   * Returns a string in format APPNAME-VERSION
   */
  internal val componentName: String
    get() {
      // Anything after the first '-' is dropped, so a suffixed version still yields just the
      // numeric part.
      val versionCode = "24.12.0".split('-')[0]
      return "SAPCPSDKFORADR-$versionCode"
    }
}
