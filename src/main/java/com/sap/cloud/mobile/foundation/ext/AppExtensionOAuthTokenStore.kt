package com.sap.cloud.mobile.foundation.ext

import com.sap.cloud.mobile.foundation.authentication.OAuth2Token
import com.sap.cloud.mobile.foundation.authentication.OAuth2TokenStore
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Implementation of [OAuth2TokenStore] that persists OAuth2 tokens in an [AppExtensionStore].
 */
internal class AppExtensionOAuthTokenStore(private val store: AppExtensionStore, private val userId: String) : OAuth2TokenStore {
    /**
     * The url is ignored; every token is stored under the single userId, so all URLs share one
     * token.
     */
    override fun storeToken(oauth2Token: OAuth2Token, url: String) {
        MainScope().launch {
            store.saveUserToken(userId, oauth2Token, current = true)
        }
    }

    override fun getToken(url: String): OAuth2Token? {
        // Reads synchronously, so a token saved or deleted by a still-pending launch may not be
        // visible yet.
        return store.getUserTokenById(userId)?.let { token ->
            OAuth2Token.createOAuth2TokenFromJsonString(token.second)
        }
    }

    override fun deleteToken(url: String) {
        MainScope().launch {
            store.deleteUserToken(userId)
        }
    }
}
