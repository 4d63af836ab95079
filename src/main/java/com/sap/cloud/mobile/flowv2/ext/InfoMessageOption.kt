package com.sap.cloud.mobile.flowv2.ext

/**
 * Defines the behavior and type of the information message to be shown
 */
enum class InfoMessageOption {
    /**
     * If set, shows the information message using [androidx.appcompat.app.AlertDialog]
     */
    DIALOG,

    /**
     * If set, shows the information message using [android.widget.Toast]
     */
    TOAST,

    /**
     * If set, does not show anything
     */
    NONE,
}
