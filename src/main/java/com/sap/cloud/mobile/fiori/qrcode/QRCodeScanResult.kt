package com.sap.cloud.mobile.fiori.qrcode

import android.graphics.Bitmap
import com.google.mlkit.vision.barcode.common.Barcode

/**
 * All fields are nullable; a result may carry a single barcode, a list, a bitmap, or none of them.
 */
class QRCodeScanResult private constructor(
    var barcode: Barcode?,
    var barcodeList: List<Barcode>?,
    var bitmap: Bitmap?
) {

    /**
     * The QRCodeScanResult builder class.*/
    class Builder {
        private var barcode: Barcode? = null
        private var barcodeList: List<Barcode>? = null
        private var bitmap: Bitmap? = null


        /**
         * Sets the single Barcode value of the result.
         * @param barcode A single Barcode object
         */
        fun setBarcode(barcode: Barcode?): Builder {
            this.barcode = barcode
            return this
        }

        /**
         * Sets the list of Barcodes as result.
         * @param barcodeList A List of Barcode objects as result of scan
         */
        fun setBarcodeList(barcodeList: List<Barcode>?): Builder {
            this.barcodeList = barcodeList
            return this
        }

        /**
         * Sets the result Bitmap.
         * @param bitmap A Bitmap result.
         */
        fun setBitmap(bitmap: Bitmap?): Builder {
            this.bitmap = bitmap
            return this
        }

        /**
         * Creates the Result.
         * @return A default result object of QRCodeScanResult.
         */
        fun build(): QRCodeScanResult {
            // Unset builder fields stay null in the result.
            return QRCodeScanResult(barcode, barcodeList, bitmap)
        }

    }

}
