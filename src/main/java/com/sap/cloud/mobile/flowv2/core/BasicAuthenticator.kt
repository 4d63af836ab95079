package com.sap.cloud.mobile.flowv2.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import org.slf4j.LoggerFactory

/**
 * This is a sample implementation of OKHttp [Authenticator] to show how we can handle the basic authentication.
 */
class BasicAuthenticator : Authenticator {
    companion object {
        private val logger = LoggerFactory.getLogger(BasicAuthenticator::class.java)

        /**
         * Store the provided values in the user store.
         */
        suspend fun saveBasicCredentials(user: String, pass: String) {
            // Both values are written on the IO dispatcher, so callers on the main thread do not
            // block on the store.
            withContext(Dispatchers.IO) {
                FlowContextRegistry.userStoreManager.saveData("basic.user.name", user)
                FlowContextRegistry.userStoreManager.saveData("basic.password", pass)
            }
        }

        /**
         * Retrieve the saved values.
         */
        fun getBasicCredentials(): Pair<String, String>? {
            // This read runs on the calling thread, which for OkHttp is a network thread.
            val name = FlowContextRegistry.userStoreManager.getData("basic.user.name") as String?
            val password = FlowContextRegistry.userStoreManager.getData("basic.password") as String?
            return if (name != null && password != null) {
                Pair(name, password)
            } else {
                null
            }
        }
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        // With a count of 2 or more, credentials were already sent once and rejected, so returning
        // null stops OkHttp from retrying again.
        if (responseCount(response) > 1) {
            // we have already tried in last 1 calls, cancel retry here and prevent infinite loop.
            logger.warn("Do not retry BasicAuthenticator, terminate.")
            return null
        }

        // Returns null, so no retry happens, when either stored value is missing.
        return getBasicCredentials()?.let { (name, password) ->
            val headerName = if (response.code == 407) "Proxy-Authorization" else "Authorization"
            // Removing the header first keeps a single credential header when the request already
            // carried one.
            response.request
                    .newBuilder()
                    .removeHeader(headerName)
                    .addHeader(headerName, Credentials.basic(name, password))
                    .build()
        }
    }

    private fun responseCount(response: Response?): Int {
        var result = 1
        var myVar = response
        // Walks the priorResponse chain; a response with no prior response counts as 1, and one
        // earlier attempt makes 2.
        while (myVar?.priorResponse?.also { myVar = it } != null) {
            result++
        }
        return result
    }
}
