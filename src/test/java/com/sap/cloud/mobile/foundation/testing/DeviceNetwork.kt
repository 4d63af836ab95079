/*
 * Reports one Wi-Fi network with a full set of capabilities, both to Robolectric's
 * ConnectivityManager and to every network callback registered at the moment report runs.
 * Callbacks registered later get nothing from this call. They see the network only by asking
 * ConnectivityManager.
 */
package com.sap.cloud.mobile.foundation.testing

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The device's network as the platform reports it: online over Wi-Fi, validated, not roaming. It is
 * told to every network callback registered so far (the SDK's, and WorkManager's for work waiting on
 * a network constraint), as Android tells them when they register.
 */
object DeviceNetwork {

    fun report(context: Context) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        // Uses the active network if the shadow has one, or else a new network with id 1, so the
        // capabilities and the callbacks refer to the same object.
        val network = connectivity.activeNetwork ?: ShadowNetwork.newInstance(1)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        for (capability in listOf(
            NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
            NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
            NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED
        )) shadowOf(capabilities).addCapability(capability)
        // Stores the capabilities, so later getNetworkCapabilities(network) calls return them.
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
        shadowOf(connectivity).networkCallbacks.forEach {
            // onAvailable comes before onCapabilitiesChanged, the order Android uses for a network
            // that has just appeared.
            it.onAvailable(network)
            it.onCapabilitiesChanged(network, capabilities)
        }
    }
}
