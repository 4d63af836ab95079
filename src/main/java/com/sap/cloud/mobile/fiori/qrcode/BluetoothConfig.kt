package com.sap.cloud.mobile.fiori.qrcode

import java.io.Serializable

/**
 * Prefix, suffix and the max interval only matter outside TIME_INTERVAL mode; detectionInterval
 * only matters in TIME_INTERVAL mode.
 */
internal class BluetoothConfig private constructor(
        var scanMode: ScanMode,
        var prefix: String,
        var suffix: String,
        var maxPrefixSuffixScanningInterval: Long,
        var detectionInterval: Long): Serializable {

    /**
     * This class provide methods to set the scan mode and min/max duration etc. and build the BluetoothConfig.
     *
     * You also can use the default value by just invoke build when using the builder.
     * <pre class="prettyprint">
     * val config: BluetoothConfig = BluetoothConfig.Builder().build()
     * </pre>
     */
    class Builder() {
        /**
         * TIME_INTERVAL is the default, so a config built with no setters splits scans by key
         * timing alone.
         */
        private var scanMode: ScanMode = ScanMode.TIME_INTERVAL
        /**
         * Empty prefix and suffix never equal a single typed character, so prefix/suffix mode with
         * these defaults never starts a scan.
         */
        private var prefix: String = ""
        private var suffix: String = ""
        /**
         * In prefix/suffix mode, a key arriving more than 5000 ms after the prefix drops the
         * partial scan.
         */
        private var maxPrefixSuffixScanningInterval = 5000L
        /**
         * A scan ends once no key arrives for 100 ms.
         */
        private var detectionInterval = 100L
        /**
         * Set the scan mode
         * @param scanMode - Use the pre-defined [ScanMode] values for the scanning mode.
         * */
        fun setScanMode(scanMode: ScanMode): Builder {
            this.scanMode = scanMode
            return this
        }

        /**
         * Set the 2D scanner prefix character, only used when the scan mode is not [ScanMode.TIME_INTERVAL]
         * Default prefix is an empty string
         * @param prefix - 2D barcode scanner prefix for bluetooth
         * */
        fun setPrefix(prefix: String): Builder {
            this.prefix = prefix
            return this
        }

        /**
         * Set the 2D scanner suffix character, only used when the scan mode is not [ScanMode.TIME_INTERVAL]
         * Default suffix is an empty string
         * @param suffix - 2D barcode scanner suffix for bluetooth
         * */
        fun setSuffix(suffix: String): Builder {
            this.suffix = suffix
            return this
        }

        /**
         * Set the max interval for prefix and suffix detection, only used when the scan mode is not [ScanMode.TIME_INTERVAL]
         * Default max interval is 5000ms
         * @param maxInterval - The max time interval between prefix and suffix in ms
         * */
        fun setMaxPrefixSuffixInterval(maxInterval: Long): Builder {
            this.maxPrefixSuffixScanningInterval = maxInterval
            return this
        }

        /**
         * Set the time interval for distinguishing each scan, only used for [ScanMode.TIME_INTERVAL]
         * Default detection interval is 100ms
         * @param detectionInterval  - The time cost for distinguishing each scan in ms
         * */
        fun setDetectionInterval(detectionInterval: Long): Builder{
            this.detectionInterval = detectionInterval
            return this
        }

        /**
         * Build the Bluetooth configuration with set values
         * */
        fun build() = BluetoothConfig(scanMode, prefix, suffix, maxPrefixSuffixScanningInterval, detectionInterval)
    }
}
