/*
 * Forwards a host-token renewal, reported as an application state change, to the flow state
 * listener on a background coroutine and ignores every other state.
 */
package com.sap.cloud.mobile.flowv2.services

import com.sap.cloud.mobile.flowv2.ext.FlowState
import com.sap.cloud.mobile.flowv2.ext.FlowStateListener
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * HostTokenRenewService to notify the flow state listener that the host token was renewed.
 */
class HostTokenRenewService : MobileService() {
    companion object {
        val logger = LoggerFactory.getLogger(HostTokenRenewService::class.java)
    }

    override fun onStateChange(state: ApplicationState) {
        when (state) {
            is ApplicationState.HostTokenRenewed -> {
                // Each renewal gets a new main scope switched to the IO dispatcher, and any
                // exception thrown while notifying is only logged as a warning instead of
                // propagating.
                MainScope().launch(Dispatchers.IO + CoroutineExceptionHandler { _, exception ->
                    logger.warn("Error when notify token: " + exception.message)
                }) {
                    FlowStateListener.onFlowStateChanged(FlowState.HostTokenRenewed)
                }
            }
            else -> {
                // do nothing
            }
        }
    }
}
