package com.sap.cloud.mobile.foundation.networking

import com.sap.jdsr.passport.DSRPassport
import com.sap.jdsr.util.ConvertHelper
import java.nio.ByteBuffer
import java.util.UUID

/**
 * SAP Passport, according to the System Monitoring (SM) Passport Spec and the DSR Passport Spec.
 *
 * @param traceFlag The server's sampling priority. 1 means to sample; this should be honored by the application server.
 * Other TraceFlag values are not relevant at the moment. See the TrcLvl parameter.
 * @param componentName The name of the client application that is part of the distributed system.
 * @param userID User name of the SAP logon user.
 * @param action User transaction name or URL of the HTTP request.
 * @param prevComponentName Name of the communication partner from where the SAP Passport request is coming.
 * @param componentType Component type of client application.
 */
data class Passport(
    val traceFlag: TraceFlag = TraceFlag.TRCLVL_LOW,
    val componentName: String = PassportManager.componentName,
    val userID: String = "dummy",
    val action: String = "HTTP_Request",
    val prevComponentName: String = componentName,
    val componentType: ComponentType = ComponentType.TRACELIB,
) {
    init {
        // Every constructor call and every copy runs these checks, so builders fail fast at the
        // setter that broke the limit rather than at build().
        require(componentName.length <= 32) { "Component Name should contain no more than 32 characters!" }
        require(userID.length <= 32) { "User ID should contain no more than 32 characters!" }
        require(action.length <= 40) { "Action should contain no more than 40 characters!" }
        require(prevComponentName.length <= 32) { "Previous Component Name should contain no more than 32 characters!" }
    }

    /**
     * Generate a SAP Passport in string format.
     *
     * @param transactionID The transaction identifier for this request.
     * @param connectionID Connection identifier, a byte array of 6 bytes. An integer, which is set locally at the client-side,
     * uniquely identifies a network connection. The field is set as a hexadecimal byte array. The method to create this identifier is implementation specific.
     * @param connectionCounter Connection counter, and is a value that is incremented for each individual communication request,
     * i.e. if the client reuses an existing network connection.
     *
     * @return a SAP Passport Header in string format.
     */
    fun getHeaderValue(transactionID: String?, connectionID: ByteArray?, connectionCounter: Int): String {
        // Field order is positional for the DSRPassport constructor; reordering arguments silently
        // corrupts the header. connectionID and transactionID may be null.
        val passport = DSRPassport(
            3,
            traceFlag.value,
            componentName,
            0,
            userID,
            action,
            11,
            prevComponentName,
            transactionID,
            "",
            componentType.value,
            rootContextID,
            connectionID,
            connectionCounter,
        )
        // The header value is the hex text of the binary passport, so it is twice the byte length.
        return ConvertHelper.byteArrayToHex(passport.netPassport)
    }

    companion object {

        /**
         * Random Root Context ID, generated once and shared by all SAP Passports.
         */
        private val rootContextID: ByteArray = getBytesFromUUID(UUID.randomUUID())

        /**
         * @return a byte array from a UUID
         */
        @JvmStatic
        fun getBytesFromUUID(uuid: UUID): ByteArray {
            // 16 bytes hold the two 64-bit halves, most significant first (big-endian, the
            // ByteBuffer default), giving the UUID's canonical byte order.
            val buffer = ByteBuffer.wrap(ByteArray(16))
            buffer.putLong(uuid.mostSignificantBits)
            buffer.putLong(uuid.leastSignificantBits)

            return buffer.array()
        }
    }
}
