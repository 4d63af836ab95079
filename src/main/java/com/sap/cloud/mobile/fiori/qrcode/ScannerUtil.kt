/*
 * Drives several vendor barcode scanner services entirely through broadcast Intents, choosing each
 * vendor path from Build.MANUFACTURER or from ScannerStatusRegistry's installed-package checks. A
 * single ScannerReceiver is created in registerReceivers and kept in myBroadcastReceiver.
 * requestLaserScannerStatus and setReceiverListener reach the listener only through it, so they do
 * nothing for the listener until registration has run. The intentOutputAction string ties the
 * pieces together: createDefaultProfile and claimScanner tell the scanner services to deliver
 * scans under that action, and registerReceivers listens for the same action. Callers register
 * first, then request status or trigger scans, and finally call unRegisterReceivers, which also
 * releases a claimed Honeywell scanner.
 */
package com.sap.cloud.mobile.fiori.qrcode

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Utility class for handling different types of barcode scanners including Zebra DataWedge,
 * Honeywell, Ipc QWedge and ProGlove. This class provides methods to register receivers, configure scanners,
 * and manage scanner states.
 */
class ScannerUtil {
    companion object {
        /**
         * Every DataWedge command is sent under this one action, and the actual command travels as
         * an extra, as in requestLaserScannerStatus and startSoftScan.
         */
        internal const val DATAWEDGE_API_ACTION = "com.symbol.datawedge.api.ACTION"
        /**
         * QWedge follows the same pattern: one action, with the command (GET_PARAMETER,
         * SOFT_SCAN_TRIGGER, SET_CONFIG) carried as an extra.
         */
        internal const val QWEDGE_API_ACTION = "com.ipc.qwedge.api.ACTION"
    }

    private val logger: Logger = LoggerFactory.getLogger(ScannerUtil::class.java)

    /**
     * Holds the receiver from the most recent registerReceivers call and stays set after
     * unRegisterReceivers; a null value makes getReceiver, setReceiverListener and the listener
     * callbacks in requestLaserScannerStatus no-ops.
     */
    private var myBroadcastReceiver: ScannerReceiver?  = null

    /**
     * Returns the registered scanner receiver
     */
    fun getReceiver() = myBroadcastReceiver

    /**
     * Registers broadcast receivers for different scanner types with the specified listener
     *
     * @param context The context used to register the receiver
     * @param listener The callback for scanner events
     * @param intentOutputAction The action used for intent output
     */
    fun registerReceivers(context: Context, listener : ScannerReceiver.OnResultReceivedListener, intentOutputAction:String) {
        //Add Actions based on connected barcode scanner type
        val filter = IntentFilter()
        // Zebra devices also listen for DataWedge's result action, so replies to commands such as
        // ENUMERATE_SCANNERS reach the receiver.
        if (isZebraDevice()) {
            filter.addAction("com.symbol.datawedge.api.RESULT_ACTION")
        }
        // ProGlove barcodes and scanner-state replies arrive under their own actions rather than
        // under intentOutputAction, so both are added when the registry reports ProGlove
        // installed.
        if (ScannerStatusRegistry.isProGloveInstalled()) {
            filter.addAction("com.proglove.api.BARCODE")
            filter.addAction("com.proglove.api.SCANNER_STATE")
        }
        // Always added, whatever the vendor, because createDefaultProfile and claimScanner direct
        // scan output to this action.
        filter.addAction(intentOutputAction)

        // Broadcasts only match a filter that contains every category they carry, and the
        // DataWedge profile sends its scans with CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT)

        val newReceiver = ScannerReceiver(listener, intentOutputAction)
        // Stored before registering so that getReceiver and setReceiverListener already see the
        // new receiver.
        myBroadcastReceiver=newReceiver
        //register our filter; exported so that the scanner services can deliver their broadcasts
        if (Build.VERSION.SDK_INT >= 34) {
            // From API level 34 the exported flag is passed explicitly so that broadcasts from the
            // separate scanner service apps are delivered; older levels use the two-argument
            // overload.
            context.registerReceiver(newReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(newReceiver, filter)
        }
        //claim the Honeywell scanner
        if (isHoneyWellDevice()) {
            // Claiming happens after the receiver is registered, so scan data routed to
            // intentOutputAction already has a listener.
            claimScanner(context, intentOutputAction);
        }

    }

    /**
     * Requests the current status of laser scanners connected to the device
     *
     * @param context The context used to send broadcast
     */
    fun requestLaserScannerStatus(context: Context) {
        // Ask DataWedge to list the available scanners
        if (isZebraDevice()) {
            // The answer is not returned here; it arrives asynchronously through the RESULT_ACTION
            // that registerReceivers adds for Zebra.
            val laserScannerIntent = Intent()
            laserScannerIntent.action = DATAWEDGE_API_ACTION
            laserScannerIntent.putExtra("com.symbol.datawedge.api.ENUMERATE_SCANNERS", "");
            context.sendBroadcast(laserScannerIntent)
        } else if (isHoneyWellDevice()) {
            // Honeywell devices are always reported as having a scanner.
            val listener =  getReceiver()?.listener
            // No query is sent for Honeywell; the listener is told directly, and nothing happens
            // when no receiver has been registered.
            listener?.let { it.onScannerDetected(true) }
        } else if (ScannerStatusRegistry.isQwedgeInstalled()) {
            // Ask for the connection status of the scanner
            val enumerateIntent = Intent()
            // The connection state comes back as a broadcast, which the receiver must handle.
            enumerateIntent.action = QWEDGE_API_ACTION
            enumerateIntent.putExtra("com.ipc.qwedge.api.GET_PARAMETER", "CONNECTION_STATE");
            context.sendBroadcast(enumerateIntent)
        } else if (ScannerStatusRegistry.isProGloveInstalled()) {
            //onRequestActiveScannerState
            val laserScannerIntent = Intent()
            // The reply comes back under com.proglove.api.SCANNER_STATE, which registerReceivers
            // listens for when ProGlove is installed.
            laserScannerIntent.action = "com.proglove.api.GET_SCANNER_STATE"
            context.sendBroadcast(laserScannerIntent)
        }else{
            // No supported scanner was found, so the listener is told there is none; this is a
            // no-op if no receiver exists.
            getReceiver()?.listener?.onScannerDetected(false)
        }
    }

    /**
     * Sends a soft scan trigger to the appropriate scanner based on device type
     *
     * @param context The context used to send broadcast
     */
    fun startSoftScan(context: Context) {
        // Unlike requestLaserScannerStatus, these are independent ifs rather than an else-if
        // chain, so a device that matches more than one vendor check gets every matching trigger.
        if (isZebraDevice()) {
            context.sendBroadcast(Intent(DATAWEDGE_API_ACTION).putExtra("com.symbol.datawedge.api.SOFT_SCAN_TRIGGER", "TOGGLE_SCANNING"))
        }

        if (isHoneyWellDevice()) {
            // The package is set so that only that data-collection service receives the control
            // broadcast.
            context.sendBroadcast(Intent("com.honeywell.aidc.action.ACTION_CONTROL_SCANNER")
                .setPackage("com.intermec.datacollectionservice")
                .putExtra("com.honeywell.aidc.extra.EXTRA_DECODE", true)
                .putExtra("com.honeywell.aidc.extra.EXTRA_SCAN", true)
            )
        }

        if (ScannerStatusRegistry.isQwedgeInstalled()) {
            // The caller's package name is sent alongside the start trigger.
            context.sendBroadcast(
                Intent(QWEDGE_API_ACTION).putExtra("com.ipc.qwedge.api.PACKAGE_NAME", context.packageName).putExtra(
                    "com.ipc.qwedge.api.SOFT_SCAN_TRIGGER",
                    "START_SCANNING"
                )
            )
        }
    }

    /**
     * Stops any active soft scan on QWedge scanner
     *
     * @param context The context used to send broadcast
     */
    fun stopQwedgeSoftScan(context: Context) {
        // Only QWedge gets an explicit stop command here; the Zebra trigger in startSoftScan is a
        // toggle.
        if (ScannerStatusRegistry.isQwedgeInstalled()) {
            context.sendBroadcast(
                Intent(QWEDGE_API_ACTION).putExtra("com.ipc.qwedge.api.PACKAGE_NAME", context.packageName).putExtra(
                    "com.ipc.qwedge.api.SOFT_SCAN_TRIGGER",
                    "STOP_SCANNING"
                )
            )
        }
    }

    /**
     * Sets a new listener for scanner receiver
     *
     * @param listener The new listener to set
     */
    fun setReceiverListener(listener: ScannerReceiver.OnResultReceivedListener){
        // Swaps the callback on the existing receiver without registering again; does nothing if
        // registerReceivers has not been called.
        myBroadcastReceiver?.listener=listener
    }

    /**
     * Creates or modifies a DataWedge profile with the specified settings
     *
     * @param context The context used to send broadcast
     * @param intentOutputAction The action used for intent output
     * @param profileName The name of the profile to create or modify
     * @param appName Optional package name of the app to associate with the profile
     */
    fun createDefaultProfile(context: Context, intentOutputAction:String, profileName: String, appName: String?) {
        // The Zebra and QWedge branches are independent, so each vendor present is configured in
        // the same call.
        if (isZebraDevice()) {
            // Create and initialize a bundle to be used as the profile’s base parameters
            val profileConfig = Bundle()
            val pluginConfig = Bundle()
            val intentConfig = Bundle()
            val appConfig = Bundle()

            //intentConfig: output the scanned data to our own application as an Intent.
            intentConfig.putString("intent_output_enabled", "true")
            intentConfig.putString("intent_action", intentOutputAction)
            intentConfig.putString("intent_category", Intent.CATEGORY_DEFAULT)
            intentConfig.putInt("intent_delivery", 2)

            //pluginConfig: map the above intentConfig bundle to the PARAM_LIST key and the plugin name, INTENT, to the PLUGIN_NAME key.
            pluginConfig.putString("PLUGIN_NAME", "INTENT")
            // Only the INTENT plugin settings are sent in this bundle.
            pluginConfig.putString("RESET_CONFIG", "false")
            pluginConfig.putBundle("PARAM_LIST", intentConfig)

            // profileConfig: Create the profile configuration bundle with the PLUGIN_CONFIG, PROFILE_NAME, PROFILE_ENABLED, and CONFIG_MODE keys
            profileConfig.putBundle("PLUGIN_CONFIG", pluginConfig)
            profileConfig.putString("PROFILE_NAME", profileName)
            profileConfig.putString("PROFILE_ENABLED", "true")
            profileConfig.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST")

            //appConfig: associate this profile with the given package name and a wildcard for the activity name, passed through the APP_LIST key.
            if ((appName != null) && (appName.isNotEmpty())) {
                appConfig.putString("PACKAGE_NAME", appName)
                // The single "*" entry covers every activity of the package.
                appConfig.putStringArray("ACTIVITY_LIST", arrayOf<String>("*"))
                profileConfig.putParcelableArray("APP_LIST", arrayOf<Bundle>(appConfig))
            }

            // Finally we send a request to the DataWedge service to create profile from the configuration bundle
            val broadcast = Intent(DATAWEDGE_API_ACTION).putExtra("com.symbol.datawedge.api.SET_CONFIG", profileConfig).putExtra("SEND_RESULT", "LAST_RESULT").putExtra("SEND_RESULT", "true")
            context.sendBroadcast(broadcast)
        }

        if (ScannerStatusRegistry.isQwedgeInstalled()) {
            val config = Bundle()
            // QWedge is given the same intentOutputAction, so its scans reach the filter built in
            // registerReceivers, and the hardware trigger button is turned on.
            config.putBoolean("enableHardwareButtonTrigger", true)
            config.putString("intentAction", intentOutputAction)
            context.sendBroadcast(
                Intent(QWEDGE_API_ACTION).putExtra(
                    "com.ipc.qwedge.api.SET_CONFIG",
                    config
                )
            )
        }
    }

    /**
     * Checks if the current device is manufactured by Zebra
     *
     * @return true if the device is a Zebra device, false otherwise
     */
    internal fun isZebraDevice(): Boolean {
        // Case-insensitive prefix match: for example "ZEBRA TECHNOLOGIES" and "Zebra" both return
        // true.
        return Build.MANUFACTURER.startsWith("Zebra", true)
    }

    /**
     * Checks if the current device is manufactured by Honeywell
     *
     * @return true if the device is a Honeywell device, false otherwise
     */
    internal fun isHoneyWellDevice(): Boolean {
        return Build.MANUFACTURER.startsWith("Honeywell", true)
    }

    /**
     * Checks if the current device is manufactured by Samsung
     *
     * @return true if the device is a Samsung device, false otherwise
     */
    internal fun isSamsungDevice(): Boolean {
        return Build.MANUFACTURER.startsWith("samsung", true)
    }

    /**
     * Checks if soft scanning functionality is supported on the current device
     *
     * @param context Not used
     * @return true if soft scanning is supported, false otherwise
     */
    fun isSoftScanSupport(context:Context): Boolean {
        // ProGlove is not counted here, matching startSoftScan, which has no ProGlove trigger.
        return isZebraDevice() || isHoneyWellDevice() || ScannerStatusRegistry.isQwedgeInstalled()
    }

    /**
     * Claims the scanner for Honeywell devices
     *
     * @param context The context used to send broadcast
     * @param intentOutputAction The action to be used for DPR_DATA_INTENT_ACTION
     */
    fun claimScanner(context: Context, intentOutputAction:String) {
        if (isHoneyWellDevice()) {
            val properties = Bundle()
            properties.putBoolean("DPR_DATA_INTENT", true)
            // The claim's properties carry intentOutputAction, the same action that
            // registerReceivers listens for.
            properties.putString("DPR_DATA_INTENT_ACTION", intentOutputAction)
            val claimScannerIntent = Intent()
            claimScannerIntent.action = "com.honeywell.aidc.action.ACTION_CLAIM_SCANNER"
            claimScannerIntent.setPackage("com.intermec.datacollectionservice")
            claimScannerIntent.putExtra("com.honeywell.aidc.extra.EXTRA_SCANNER", "dcs.scanner.imager")
            claimScannerIntent.putExtra("com.honeywell.aidc.extra.EXTRA_PROFILE", "DEFAULT")
            claimScannerIntent.putExtra("com.honeywell.aidc.extra.EXTRA_PROPERTIES", properties)

            context.sendBroadcast(claimScannerIntent)
            // The log line follows the send; sendBroadcast returns without waiting for the service
            // to respond.
            logger.debug("Scanner claimed.")
        }
    }

    /**
     * Releases the claimed scanner for Honeywell devices
     *
     * @param context The context used to send broadcast
     */
    fun releaseScanner(context: Context) {
        if (isHoneyWellDevice()) {
            val releaseScannerIntent = Intent()
            releaseScannerIntent.action = "com.honeywell.aidc.action.ACTION_RELEASE_SCANNER"
            // Called from unRegisterReceivers as part of teardown.
            context.sendBroadcast(releaseScannerIntent)
        }
    }

    /**
     * Unregisters the broadcast receivers and releases scanner resources
     *
     * @param context The context used to unregister the receiver
     */
    fun unRegisterReceivers(context: Context){
        myBroadcastReceiver?.let {
            // Runs only when a receiver has been registered; the reference is kept afterwards.
            context.unregisterReceiver(it)
        }
        if (isHoneyWellDevice()) {
            releaseScanner(context);
        }
    }

    /**
     * Sends content to a ProGlove device display using ProGlove SDK
     *
     * @param context The context for sending the broadcast
     * @param id The template ID
     * @param content The content to display
     * @param rightHeaders Optional right header text
     * @param separator Separator string for headers
     * @param durationMs Duration in milliseconds to display the content
     * @param refreshType Display refresh type
     */
    fun sendScreenToProGlove(context: Context,
                             id:     String,
                             content: String,
                             rightHeaders: String?,
                             separator: String,
                             durationMs:  Int = 0,
                             refreshType: String? = null){
        // Returns silently when ProGlove is not installed, so callers need no check of their own.
        if (!ScannerStatusRegistry.isProGloveInstalled()) {
            return
        }
        val displayIntent = Intent()
        displayIntent.action = "com.proglove.api.SET_DISPLAY_SCREEN"

        displayIntent.putExtra("com.proglove.api.extra.TEMPLATE_ID",id )
        displayIntent.putExtra("com.proglove.api.extra.DATA",content)
        // RIGHT_HEADERS and REFRESH_TYPE are omitted when null, while SEPARATOR and DURATION are
        // always sent, with DURATION defaulting to 0.
        if (rightHeaders != null) {
            displayIntent.putExtra("com.proglove.api.extra.RIGHT_HEADERS",rightHeaders)
        }
        displayIntent.putExtra("com.proglove.api.extra.SEPARATOR",separator)
        displayIntent.putExtra("com.proglove.api.extra.DURATION",durationMs)
        refreshType?.let {
            displayIntent.putExtra("com.proglove.api.extra.REFRESH_TYPE", it)
        }

        context.sendBroadcast(displayIntent)
    }
}
