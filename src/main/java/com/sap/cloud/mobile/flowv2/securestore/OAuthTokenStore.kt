package com.sap.cloud.mobile.flowv2.securestore

import android.net.Uri

import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.foundation.authentication.OAuth2Token
import com.sap.cloud.mobile.foundation.authentication.OAuth2TokenStore

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.slf4j.LoggerFactory

/**
 * The secure token store for obtained OAuth2 tokens. Tokens are kept in the user secure store.
 */
class OAuthTokenStore : OAuth2TokenStore {

    /**
     * Saves the token asynchronously in a coroutine.
     */
    override fun storeToken(oAuth2Token: OAuth2Token, url: String) {
        // The save runs on a new main-thread coroutine and returns at once, so a getToken call
        // made straight after may not see this token yet.
        MainScope().launch(CoroutineExceptionHandler { _, e ->
            logger.warn("Failed to save token: ${e.message}")
        }) {
            logger.debug("Saving OAuth token into user secure store...")
            // The key is the URL host, so every URL on the same host overwrites one stored token.
            FlowContextRegistry.userStoreManager.saveData(key(url)!!, oAuth2Token)
        }
    }

    override fun getToken(url: String): OAuth2Token? {
        // This read is synchronous, unlike store and delete, and the host key makes any URL on the
        // same host return the same token.
        return FlowContextRegistry.userStoreManager.getData<OAuth2Token>(key(url)!!)
    }

    /**
     * Deletes the token saved for the host of the given URL.
     *
     * @param url - resource URL associated with saved token
     */
    override fun deleteToken(url: String) {
        MainScope().launch(CoroutineExceptionHandler { _, e ->
            logger.warn("Failed to delete token: ${e.message}")
        }) {
            // Only the host of the URL is used as the key, so clearing for one URL removes the
            // single token shared by every URL on that host.
            FlowContextRegistry.userStoreManager.clearData(key(url)!!)
        }
    }

    /**
     * Return simple key based on host portion of the URL to group together all tokens saved based on the same host.
     */
    private fun key (url: String?): String? {
        // A URL with no host, such as a relative path, yields null here, and the !! at each call
        // site then throws.
        return Uri.parse(url).host
    }

    companion object {
        /**
         * Logger for this class.
         */
        internal val logger = LoggerFactory.getLogger(OAuthTokenStore::class.java)
    }
}
