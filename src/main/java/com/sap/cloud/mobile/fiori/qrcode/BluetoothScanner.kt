/*
 * Builds barcode text from the key events of a Bluetooth scanner that types like a keyboard, and
 * reports each finished scan to OnBluetoothScanDetectedListener. Every key event passes through
 * startScan, which follows the BluetoothConfig given to setScanProperties. In TIME_INTERVAL mode,
 * each event restarts a timer, and the text is reported once events pause for detectionInterval
 * ms. In the other modes, text is collected between the prefix and suffix characters. An Alt+0,
 * Alt+2, Alt+9 key sequence becomes the GS1 separator 0x1D, which goes into barcode but not into
 * keyBoardInput. The timer callback runs on a Timer thread and clears the same fields that
 * startScan fills.
 */
package com.sap.cloud.mobile.fiori.qrcode

import android.view.KeyEvent
import java.util.Timer
import java.util.TimerTask

internal class BluetoothScanner {

    interface OnBluetoothScanDetectedListener {
        fun onBluetoothScanDetected(barcode: String, keyboardInput: String)
    }

    /**
     * This is true from the prefix key until the suffix key. scanComplete is true only within the
     * event that received the suffix.
     */
    private var scanStarted = false
    private var scanComplete = false
    private var timer: Timer? = null
    /**
     * This is the downTime of the prefix key; 0 means no prefix is pending.
     */
    private var startDownTime = 0L
    /**
     * This tracks progress through the Alt sequence as "", "0", "02" and then "029".
     */
    private var gs1String: String = ""
    private var barcode: String = ""
    /**
     * In prefix/suffix mode this text also holds the prefix and suffix characters, which barcode
     * lacks.
     */
    private var keyBoardInput: String = ""
    private var scanConfig = BluetoothConfig.Builder().build()

    /**
     * start scan with BluetoothScanListener
     * */
    fun startScan(event: KeyEvent, bluetoothScanListener: OnBluetoothScanDetectedListener) {
        val downTime = event.downTime
        if (scanConfig.scanMode == ScanMode.TIME_INTERVAL) {
            // This runs for every event, including key-ups, so the timer fires only after a full
            // pause of detectionInterval ms.
            startScanWatcher(scanConfig.detectionInterval, bluetoothScanListener)
        } else if (startDownTime != 0L && downTime - startDownTime > scanConfig.maxPrefixSuffixScanningInterval) {
            // With the default 5000 ms, a key arriving 5200 ms after the prefix drops the partial
            // scan, and that key is ignored as well.
            scanStarted = false
            scanComplete = false
            barcode = ""
            keyBoardInput = ""
            startDownTime = 0L
            return
        }
        if (event.action == KeyEvent.ACTION_DOWN && event.isPrintingKey) {
            // Alt+0 and Alt+2 are consumed here. Alt+9 returns false, so that key continues and is
            // replaced by 0x1D below.
            if (handleGS1FunctionKey(event)) return
            var char = event.keyCharacterMap?.get(event.keyCode, event.metaState)?.toChar()

            // Alt+0, Alt+2, Alt+9 sequence completed
            if (gs1String == "029") {
                char =
                        //GS1 FUNCTION CODE (U+001D) that is used for gs1-128.
                        0x1D.toChar()
                gs1String = ""
            }
            if (scanConfig.scanMode == ScanMode.TIME_INTERVAL) {
                barcode += char

                if (char != 0x1D.toChar()) {
                    keyBoardInput += char
                }
            } else {
                //suffix received
                if (scanStarted && scanConfig.suffix == char.toString()) {
                    // The suffix check runs before the append and clears scanStarted, so the
                    // suffix reaches keyBoardInput but never barcode.
                    scanComplete = true
                    scanStarted = false
                    keyBoardInput += char
                }
                /** calling barcode builder when scan is started */
                if (scanStarted) {
                    barcode += char
                    if (char != 0x1D.toChar()) {
                        keyBoardInput += char
                    }
                }

                //prefix received
                if (scanConfig.prefix == char.toString()) {
                    // The prefix check runs after the append, so a prefix arriving mid-scan wipes
                    // the text collected so far and starts a new scan.
                    scanStarted = true
                    startDownTime = downTime
                    scanComplete = false
                    barcode = ""
                    keyBoardInput = char.toString()
                }
                /** return the barcode string when scan is completed */
                if (scanComplete) {
                    // The scan is reported inside the same event that received the suffix, and
                    // then all scan state is cleared.
                    bluetoothScanListener.onBluetoothScanDetected(barcode, keyBoardInput)
                    scanComplete = false
                    barcode = ""
                    keyBoardInput = ""
                    startDownTime = 0L
                }
            }
        }
    }

    /**
     * set BluetoothConfig for scan
     * */
    fun setScanProperties(config: BluetoothConfig) {
        scanConfig = config
    }
    @SuppressWarnings("TimerCreation")
    private fun startScanWatcher(interval: Long, bluetoothScanListener: OnBluetoothScanDetectedListener) {
        // Cancelling first ensures only the timer from the latest event can report.
        timer?.cancel()
        timer = null
        if (timer == null) {
            timer = Timer()
            timer!!.schedule(object: TimerTask() {
                override fun run() {
                    // A single character is never reported. It is still cleared, which drops stray
                    // keystrokes.
                    if (barcode.length > 1) {
                        bluetoothScanListener.onBluetoothScanDetected(barcode, keyBoardInput)
                    }
                    barcode = ""
                    keyBoardInput = ""
                    stopScanWatcher()
                }
            }, interval)
        }
    }

    @SuppressWarnings
    private fun stopScanWatcher(){
        timer?.cancel()
        timer = null
    }

    private fun handleGS1FunctionKey(event: KeyEvent): Boolean {
        // Any key pressed without Alt drops a partial sequence.
        if (gs1String.isNotEmpty() && !event.isAltPressed) {
            gs1String = ""
        }
        if (gs1String.isEmpty() && event.isAltPressed && event.displayLabel == '0')  {
            gs1String = "0"
            return true
        } else if (gs1String.length == 1) {
            if (event.isAltPressed && event.displayLabel == '2') {
                gs1String += "2"
                return true
            } else {
                gs1String = ""
            }
        } else if (gs1String.length == 2) {
            if (event.isAltPressed && event.displayLabel == '9') {
                // Unlike the earlier steps, this one returns false so the key is passed on to be
                // converted.
                gs1String += "9"
            } else {
                gs1String = ""
            }
        }
        return false
    }
}
