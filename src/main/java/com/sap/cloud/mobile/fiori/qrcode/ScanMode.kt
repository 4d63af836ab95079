/*
 * Lists the two scan modes, TIME_INTERVAL and PREFIX_SUFFIX, with no behaviour attached here.
 */
package com.sap.cloud.mobile.fiori.qrcode

enum class ScanMode {
    TIME_INTERVAL,
    PREFIX_SUFFIX
}
