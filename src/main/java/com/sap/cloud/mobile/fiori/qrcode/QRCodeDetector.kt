/*
 * Wraps one shared ML Kit barcode scanner and runs detection on images, passing results back
 * through callbacks. The scanner is built from the options in the init block and is rebuilt
 * whenever barcodeFormat is assigned. Callers either get the first barcode (or its raw string)
 * from an image, or the full list together with the underlying task. stop() closes the current
 * scanner, and only assigning barcodeFormat again creates a new one.
 */
package com.sap.cloud.mobile.fiori.qrcode

import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object QRCodeDetector {
    private val logger: Logger = LoggerFactory.getLogger(QRCodeDetector::class.java)

    /**
     * Both lateinit fields are written together, first in init and then in the barcodeFormat
     * setter, so they always describe the same format.
     */
    private lateinit var barcodeScannerOptions: BarcodeScannerOptions
    private lateinit var barcodeScanner: BarcodeScanner

    /**
     * Barcode format used for detection.
     */
    var barcodeFormat: Int = Barcode.FORMAT_QR_CODE
        set(value) {
            // Assigning a format builds fresh options and a new client, so any later detection
            // call uses the new format.
            barcodeScannerOptions = BarcodeScannerOptions.Builder()
                .setBarcodeFormats(
                    value
                )
                .build()
            barcodeScanner = BarcodeScanning.getClient(barcodeScannerOptions)
            field = value
        }

    /**
     * The property initializer stores the default format directly without running the setter, so
     * this block builds the first scanner.
     */
    init {
        barcodeScannerOptions = BarcodeScannerOptions.Builder()
            .setBarcodeFormats(
                barcodeFormat
            )
            .build()
        barcodeScanner = BarcodeScanning.getClient(barcodeScannerOptions)
    }

    private fun detectImage(inputImage: InputImage, block: (Barcode?) -> Unit) {
        // Only the first barcode ML Kit returns is passed on; an empty result list yields null,
        // the same value a failure produces.
        barcodeScanner.process(inputImage).addOnSuccessListener { barcodes -> block(barcodes.firstOrNull()) }
            .addOnFailureListener {
                block(null)
                logger.error("detect image failed:${it.message}")
            }
    }

    /**
     * Returns the processing task so callers can attach their own listeners. On failure the
     * callback gets an empty list rather than null.
     */
    fun detectImages(inputImage: InputImage, block: (List<Barcode>) -> Unit): Task<List<Barcode>> {
        val result = barcodeScanner.process(inputImage)
        return result.addOnSuccessListener { barcodes -> block(barcodes) }
            .addOnFailureListener {
                block(ArrayList())
                logger.error("detect image failed:${it.message}")
            }
    }

    fun detectImage(bitmap: Bitmap, block: (String?) -> Unit) {
        // A rotation of 0 is passed, so the bitmap is scanned as it is oriented.
        val image = InputImage.fromBitmap(bitmap, 0)
        detectImage(image) {
            block(it?.rawValue)
        }
    }


    fun stop() {
        barcodeScanner.close()
    }
}
