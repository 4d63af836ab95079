package com.sap.cloud.mobile.foundation.logging

/**
 * Options for log upload processes.
 */
enum class LogUploadType {
    /**
     * All log files of the LoggingService for upload (default option).
     */
    DEFAULT,
    /**
     * The last unsuccessfully uploaded log file only (if available).
     */
    LAST,
    /**
     * Merge unsuccessfully uploaded log files which stored inside logs directory (if no files are available only the SDK log files will be merged and uploaded).
     */
    MERGE
}
