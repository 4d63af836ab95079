package com.sap.cloud.mobile.fiori.qrcode

import kotlinx.coroutines.sync.Mutex

/**
 * Holds process-wide flags for whether Qwedge and ProGlove are installed. ScannerReceiver reads
 * them to decide which extras hold barcode data.
 */
internal object ScannerStatusRegistry {
    private val mutex = Mutex()
    fun isQwedgeInstalled() = qwedgeInstalled

    var qwedgeInstalled: Boolean = false
        set(value) {
            // Both setters share one mutex and use tryLock without waiting, so a write attempted
            // while the other setter holds the lock is dropped. Reads do not take the lock.
            if (mutex.tryLock()) {
                field = value
                mutex.unlock()
            }
        }

    fun isProGloveInstalled() = proGloveInstalled

    var proGloveInstalled: Boolean = false
        set(value) {
            if (mutex.tryLock()) {
                field = value
                mutex.unlock()
            }
        }
}
