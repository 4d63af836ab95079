/*
 * Keeps OkHttp cookies in an encrypted SecureKeyValueStore keyed by cookie name, shared through
 * one process-wide instance. saveFromResponse writes each cookie in header form, and
 * loadForRequest parses every stored entry against the request URL, removes expired ones from the
 * store and returns those that match. reset deletes the store and clears the instance, so the next
 * getInstance builds a new jar with a fresh store.
 */
package com.sap.cloud.mobile.foundation.ext

import android.content.Context
import com.sap.cloud.mobile.foundation.common.EncryptionUtil
import com.sap.cloud.mobile.foundation.securestore.SecureKeyValueStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A CookieJar implementation which stores received cookies into a local persistent storage instead of in memory objects.
 */
class ReadonlyCookieJar private constructor(private val context: Context) : CookieJar {
    private var cookieStore: SecureKeyValueStore

    companion object {
        @Volatile
        private var cookieJar: ReadonlyCookieJar? = null

        private val logger: Logger = LoggerFactory.getLogger(ReadonlyCookieJar::class.java)

        private const val COOKIE_STORE_NAME = "app_extension_service_cookie_store"

        private const val COOKIE_STORE_ALIAS = "app_extension_service_cookie_store_alias"

        /**
         * Get a singleton instance of [ReadonlyCookieJar].
         *
         * @context: a reference context for getting secure storage location.
         *
         * @return a singleton [ReadonlyCookieJar].
         */
        @JvmStatic
        fun getInstance(context: Context): ReadonlyCookieJar =
            cookieJar ?: synchronized(this) {
                ReadonlyCookieJar(context).also { cookieJar = it }
            }
    }

    init {
        cookieStore = SecureKeyValueStore(context, COOKIE_STORE_NAME)
        // The store is opened only when not already open, using the key that EncryptionUtil
        // returns for the fixed alias.
        if (!cookieStore.isOpen) {
            val encryptionKey = EncryptionUtil.getEncryptionKey(COOKIE_STORE_ALIAS)
            cookieStore.open(encryptionKey)
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val result = mutableListOf<Cookie>()

        for (key in cookieStore.keys()) {
            val cookieValue = cookieStore.getString(key)
            cookieValue?.also {
                val cookie = Cookie.parse(url, cookieValue)
                cookie?.also {
                    // Expiry is enforced only here, at load time: an expired entry is removed from
                    // the store even when it would not match this URL.
                    if (cookie.expiresAt <= System.currentTimeMillis()) {
                        // the cookie has expired
                        cookieStore.remove(key)
                    } else if (cookie.matches(url)) {
                        result.add(cookie)
                    }
                }
            }
        }

        return result.toList()
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) {
            // Entries are keyed by name alone, so a later cookie with the same name from another
            // domain or path replaces the earlier one.
            cookieStore.put(cookie.name, serializeCookie(cookie))
        }
    }

    /**
     * Cookie.toString omits the domain for host-only cookies; appending it keeps the original host
     * when the string is parsed against a different request URL, for example
     * domain=api.example.com.
     */
    private fun serializeCookie(cookie: Cookie): String =
        if (cookie.hostOnly) "$cookie; domain=${cookie.domain}" else cookie.toString()

    /**
     * Clear all cookies from the persistent cookie store.
     */
    suspend fun clearCookies() = withContext(Dispatchers.IO) {
        cookieStore.removeAll()
    }

    /**
     * Clear storage and internal reference for the cookie jar singleton.
     */
    suspend fun reset() = withContext(Dispatchers.IO) {
        try {
            cookieStore.deleteStore(context)
        } catch (e: Exception) {
            logger.warn("Failed to delete the readonly cookie store: ${e.message}")
        }
        // The instance is cleared even when deleting the store failed; that failure is only
        // logged.
        cookieJar = null
    }
}
