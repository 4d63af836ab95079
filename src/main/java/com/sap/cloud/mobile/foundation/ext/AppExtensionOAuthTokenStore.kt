package com.sap.cloud.mobile.foundation.ext

import com.sap.cloud.mobile.foundation.authentication.OAuth2Token
import com.sap.cloud.mobile.foundation.authentication.OAuth2TokenStore
import kotlinx.coroutines.runBlocking

/**
 * Implementation of [OAuth2TokenStore] that persists OAuth2 tokens in an [AppExtensionStore].
 */
internal class AppExtensionOAuthTokenStore(private val store: AppExtensionStore, private val userId: String) : OAuth2TokenStore {
    /**
     * The url is ignored; every token is stored under the single userId, so all URLs share one
     * token.
     */
    override fun storeToken(oauth2Token: OAuth2Token, url: String) {
        runBlocking {
            store.saveUserToken(userId, oauth2Token, current = true)
        }
    }

    override fun getToken(url: String): OAuth2Token? {
        // Reads synchronously; saves and deletes complete before they return, so their result
        // is visible here.
        return store.getUserTokenById(userId)?.let { token ->
            OAuth2Token.createOAuth2TokenFromJsonString(token.second)
        }
    }

    override fun deleteToken(url: String) {
        runBlocking {
            store.deleteUserToken(userId)
        }
    }
}
