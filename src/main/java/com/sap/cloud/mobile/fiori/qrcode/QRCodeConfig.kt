package com.sap.cloud.mobile.fiori.qrcode

import android.util.Size
import java.io.Serializable

/**
 * Serializable so it can travel in an Intent or Bundle; Size is not Serializable, so
 * previewResolution is kept as its width and height.
 */
class QRCodeConfig private constructor (
        var isAutoFocus: Boolean,
        var barcodeFormat: Int,
        var scanInterval: Long,
        var supportMultiMode: Boolean,
        val supportImageMode: Boolean,
        previewResolution: Size?
): Serializable {
    private var previewSize: IntArray? = previewResolution?.let { intArrayOf(it.width, it.height) }
    var previewResolution: Size?
        get() = previewSize?.let { Size(it[0], it[1]) }
        set(value) { previewSize = value?.let { intArrayOf(it.width, it.height) } }

    /**
     * This class provide methods to set the auto focus/scan interval/barcode mode etc. and build the QRCodeConfig.
     */
    class Builder {
        /**
         * Zero is kept as given; how a format of 0 filters results is left to the code reading
         * barcodeFormat.
         */
        private var barcodeFormat: Int =  0
        /**
         * Null means no resolution was requested.
         */
        private var previewResolution: Size? = null
        private var supportImageMode = false
        private var supportMultiMode = false
        private var isAutoFocus: Boolean = true
        /**
         * 16 ms, about one frame at 60 fps, is the default gap between two continuous scans.
         */
        private var scanInterval = DEFAULT_SCAN_INTERVAL

        /**
         * Enable or disable auto focus.
         * @param isAutoFocus - Set to true if auto focus should be enabled.
         */
        fun setAutoFocus(isAutoFocus: Boolean): Builder{
            this.isAutoFocus = isAutoFocus
            return this
        }

        /**
         * Set the barcode format used to filter the scan results.
         */
        fun setBarCodeFormat(barcodeFormat: Int): Builder{
            this.barcodeFormat = barcodeFormat
            return this
        }

        /**
         * Set the scan interval for the continuous scan detection.
         * @param scanInterval - The interval between two continuous scan, default scan interval is DEFAULT_SCAN_INTERVAL
         */
        fun setScanInterval(scanInterval: Long): Builder{
            this.scanInterval = scanInterval
            return this
        }

        /**
         * Set the scan to enable multi mode scan.
         * @param supportMultiMode - true to enable multi mode and detect multiple barcode/qrcode at the same time.
         */
        fun isSupportMultiMode(supportMultiMode: Boolean): Builder{
            this.supportMultiMode = supportMultiMode
            return this
        }

        /**
         * Set the scan to support gallery/file image scan
         * @param supportImageMode- set to true to enable this feature
         */
        @Suppress("FunctionName")
        fun isSupportImageMode(supportImageMode: Boolean): Builder{
            this.supportImageMode = supportImageMode
            return this
        }

        /**
         * Set the preview resolution.
         */
        fun setPreviewResolution(resolution: Size): Builder{
            previewResolution = resolution
            return this
        }

        /**
         * Build QRCodeConfig to bind it with the scanner
         */
        fun build(): QRCodeConfig {
            return QRCodeConfig(this.isAutoFocus,
                    this.barcodeFormat,
                    this.scanInterval,
                    this.supportMultiMode,
                    this.supportImageMode,
                    this.previewResolution)
        }
    }

    companion object {
        const val DEFAULT_SCAN_INTERVAL = 16L
    }
}
