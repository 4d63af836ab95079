/*
 * Turns the platform's default-network callbacks into SDK network-state events, firing an event
 * only when availability actually flips. One instance is handed out by the companion getter and
 * keeps the last known state in an atomic flag, so repeated onAvailable or onLost calls for an
 * unchanged state fire nothing.
 */
package com.sap.cloud.mobile.foundation.core

import android.net.ConnectivityManager
import android.net.Network

import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent

import java.util.concurrent.atomic.AtomicBoolean

class NetworkStateCallback private constructor() : ConnectivityManager.NetworkCallback() {

    companion object {

        @Volatile
        private var sharedInstance: NetworkStateCallback? = null

        /**
         * @return the singleton shared instance.
         */
        @JvmStatic
        val instance: NetworkStateCallback
            get() {
                return sharedInstance ?: synchronized(this) {
                    val instance = NetworkStateCallback()
                    sharedInstance = instance
                    instance
                }
            }
    }

    /**
     * Starts false, so the first onAvailable fires a true event, while an onLost that arrives
     * before any onAvailable fires nothing.
     */
    private val mAvailable: AtomicBoolean = AtomicBoolean(false)

    override fun onAvailable(network: Network) {
        // compareAndSet lets only the caller that flips the flag fire the event, even if callbacks
        // overlap.
        if (mAvailable.compareAndSet(false, true)) {
            ApplicationStates.fireEvent(SDKEvent.NetworkState(true))
        }
    }

    override fun onLost(network: Network) {
        if (mAvailable.compareAndSet(true, false)) {
            ApplicationStates.fireEvent(SDKEvent.NetworkState(false))
        }
    }
}
