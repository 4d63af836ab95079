/*
 * Connects a Custom Tabs service binding to a suspended coroutine. When the browser service
 * connects, it warms up the browser, opens a session with the optional callback, hints that
 * startUrl will be launched, and resumes the continuation with that session, which may be null. A
 * disconnect is only logged and never resumes the continuation. Resuming a second time throws, so
 * a repeated connect is caught and logged.
 */
package com.sap.cloud.mobile.foundation.common

import android.content.ComponentName
import android.net.Uri

import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import org.slf4j.LoggerFactory

class SuspendCCTServiceConnection(
    private val continuation: Continuation<CustomTabsSession?>,
    private val startUrl: String,
    private val callback: CustomTabsCallback? = null
) : CustomTabsServiceConnection() {

    companion object {
        private val logger = LoggerFactory.getLogger(SuspendCCTServiceConnection::class.java)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        logger.debug("CustomTabsService disconnected: {}", name?.className)
    }

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        client.warmup(0L)
        val session = client.newSession(callback)
        session?.mayLaunchUrl(Uri.parse(startUrl), null, null)

        try {
            continuation.resume(session)
        } catch (e: Exception) {
            logger.warn("CCT session resume error: ${e.message}")
        }
    }
}
