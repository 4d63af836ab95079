/*
 * Runs at app startup through androidx.startup, as an Initializer with no dependencies. create
 * loads the sqlcipher native library and initializes EncryptionUtil, then registers the shared
 * NetworkStateCallback for the default network. It also hooks activity and process lifecycle
 * observers and finally clears WebView session cookies.
 */
package com.sap.cloud.mobile.foundation.core

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.webkit.CookieManager

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.Initializer

import com.getkeepsafe.relinker.ReLinker
import com.sap.cloud.mobile.foundation.authentication.AppLifecycleCallbackHandler
import com.sap.cloud.mobile.foundation.common.EncryptionUtil

import org.slf4j.LoggerFactory

class SDKProcessObserverInitializer : Initializer<Unit> {

    companion object {

        private val logger = LoggerFactory.getLogger(SDKProcessObserverInitializer::class.java)

        /**
         * Load database library and initialize EncryptionUtil
         * @param context the application context.
         * */
        internal fun loadDatabaseLibrary(context: Context) {
            try {
                // Plain loading is tried first, and ReLinker is the fallback only on
                // UnsatisfiedLinkError. A ReLinker failure is only logged and not rethrown.
                System.loadLibrary("sqlcipher")
            } catch (e: UnsatisfiedLinkError) {
                ReLinker.loadLibrary(
                    context,
                    "sqlcipher",
                    object : ReLinker.LoadListener {
                        override fun success() {
                            logger.debug("Successfully loaded sqlcipher library with ReLinker")
                        }

                        override fun failure(t: Throwable) {
                            logger.error("Failed to load sqlcipher library with ReLinker", t)
                        }
                    }
                )
            }
            // Runs whether or not either library load succeeded.
            EncryptionUtil.initialize(context)
        }
    }

    override fun create(context: Context) {
        loadDatabaseLibrary(context)
        NetworkStateCallback.instance.let {
            // If the ConnectivityManager service comes back null, no callback is registered and no
            // network events will ever fire.
            context.applicationContext.getSystemService(ConnectivityManager::class.java)?.registerDefaultNetworkCallback(it)
        }
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(AppLifecycleCallbackHandler.getInstance())
        // Observes the whole process lifecycle rather than single activities.
        ProcessLifecycleOwner.get().lifecycle.addObserver(SDKProcessLifecycleObserver())

        try {
            // Any exception here is logged at debug level and startup carries on.
            CookieManager.getInstance().removeSessionCookies(null) // clear session cookies
        } catch (e: Exception) {
            logger.debug("failed to clear cookies: " + e.message)
        }
    }

    /**
     * An empty list means this initializer waits on no other initializer.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> = mutableListOf()
}
