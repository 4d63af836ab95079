/*
 * Receives broadcasts from DataWedge, ProGlove and Qwedge and turns them into two listener
 * callbacks: scanner availability and decoded barcode text. Status broadcasts report a connected
 * or disconnected flag. Barcode broadcasts go to displayScanResult, which picks the data extra by
 * device maker and connected type. The action checks are separate ifs, so an intentOutputAction
 * equal to one of the fixed actions runs both branches.
 */
package com.sap.cloud.mobile.fiori.qrcode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

class ScannerReceiver(
    var listener: OnResultReceivedListener,
    private val intentOutputAction: String,
) : BroadcastReceiver() {

    /**
     * Every broadcast is checked against each action in turn rather than stopping at the first
     * match.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (((action ?: "") == "com.symbol.datawedge.api.RESULT_ACTION")) {
            //Handle ZEBRA Scanners's details here

            if ((intent.hasExtra("com.symbol.datawedge.api.RESULT_ENUMERATE_SCANNERS"))) {
                val datawedgeScannerList =
                    intent.getSerializableExtra("com.symbol.datawedge.api.RESULT_ENUMERATE_SCANNERS") as ArrayList<*>?
                var connectedState = false
                if (datawedgeScannerList != null && datawedgeScannerList.size > 0) {
                    // Scanning stops at the first entry whose identifier matches INTERNAL_IMAGER
                    // case-insensitively and is connected. For example, [INTERNAL_IMAGER
                    // disconnected, internal_imager connected] reports true, and a null or empty
                    // list reports false.
                    for (scanner in datawedgeScannerList) {
                        val item = scanner as Bundle
                        val connectionState: Boolean = item.getBoolean("SCANNER_CONNECTION_STATE")
                        val identifier: String = item.getString("SCANNER_IDENTIFIER") ?: ""
                        if (identifier.equals(
                                "INTERNAL_IMAGER",
                                ignoreCase = true
                            ) && connectionState
                        ) {
                            connectedState = true
                            //break the loop here as we've got what we need
                            break
                        }

                    }
                }

                listener.onScannerDetected(connectedState)
            }
        }

        if (action == "com.proglove.api.SCANNER_STATE") {
            // Handle ProGlove Scanner details here
            val state = intent.getStringExtra("com.proglove.api.extra.SCANNER_STATE")
            // Any state other than the exact string CONNECTED, including a missing extra, reports
            // false.
            listener.onScannerDetected(state == "CONNECTED")

        }

        if ((action == "com.proglove.api.BARCODE")) {
            displayScanResult(intent, context, ConnectedType.PROGLOVE)
        }


        if (action == (intentOutputAction)) {
            //Handle Qwedge here
            if ((intent.hasExtra("com.ipc.qwedge.intent.connectionState"))) {
                val state = intent.getStringExtra("com.ipc.qwedge.intent.connectionState")
                listener.onScannerDetected(state == "CONNECTED")
            } else {
                displayScanResult(intent, context, ConnectedType.QWEDGE)
            }

        }
    }

    enum class ConnectedType {
        QWEDGE,
        PROGLOVE
    }

    /**
     * The checks run in order and each later match overwrites decodedData, so the Qwedge or
     * ProGlove extras take precedence over the maker-specific ones. If nothing matched, the
     * listener receives an empty string.
     */
    private fun displayScanResult(
        initiatingIntent: Intent,
        context: Context,
        type: ConnectedType? = null
    ) {
        // store decoded barcode data
        var decodedData: String? = null
        val scannerUtil = ScannerUtil()
        if (scannerUtil.isZebraDevice()) {
            decodedData =
                initiatingIntent.getStringExtra("com.symbol.datawedge.data_string")
        }
        if (scannerUtil.isHoneyWellDevice()) {
            decodedData = initiatingIntent.getStringExtra("data")
        }

        if (scannerUtil.isSamsungDevice()) {
            val builder = StringBuilder()
            val bundles = initiatingIntent.getParcelableArrayListExtra<Bundle>(
                "com.samsung.smartscan.scanned_bundle_list"
            )
            bundles?.forEach { bundle ->
                bundle.getStringArrayList(
                    "com.samsung.smartscan.unprocessed_string_data"
                )
                    ?.run {
                        // Each item gets a trailing space, items are joined with ", ", and a comma
                        // ends the bundle. For example, ["a","b"] then ["c"] builds "a , b ,c ,",
                        // and after trimming the result is "a , b ,c ".
                        builder.append(joinToString(transform = {
                            "$it "
                        }) + ",")
                    }
            }
            decodedData = builder.toString()
            // drop the trailing separator, if any was appended
            if (builder.isNotEmpty()) {
                decodedData = decodedData.substring(0, builder.length - 1)
            }
        }

        // After reading a Qwedge barcode, the soft scan is stopped.
        if (ScannerStatusRegistry.isQwedgeInstalled() && type != null && type == ConnectedType.QWEDGE) {
            decodedData = initiatingIntent.getStringExtra("com.ipc.qwedge.intent.barcodeData")
            //call soft stop in onscan event
            scannerUtil.stopQwedgeSoftScan(context)
        }

        if (ScannerStatusRegistry.isProGloveInstalled() && type != null && type == ConnectedType.PROGLOVE) {
            decodedData = initiatingIntent.getStringExtra("com.proglove.api.extra.BARCODE_DATA")
        }
        //listen for barcode detection event
        listener.onBarcodeDetected(decodedData ?: "")
    }

    /**
     * Callers implement this to receive decoded text through onBarcodeDetected and scanner
     * availability through onScannerDetected.
     */
    interface OnResultReceivedListener {
        fun onBarcodeDetected(barcode: String)
        fun onScannerDetected(enabled: Boolean)
    }
}
