package com.sap.cloud.mobile.foundation.authentication

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import com.sap.cloud.mobile.foundation.common.SuspendCCTServiceConnection
import com.sap.cloud.mobile.foundation.ext.SDKCustomTabsLauncher
import java.lang.ref.WeakReference
import java.util.LinkedList
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Activity to complete authorization flow through customized tabs if installed, otherwise via native browser. CCT or browser installation
 * should be checked prior to starting activity. Creation of Intent for starting and response should use methods [createStartIntent]
 * and [createResponseIntent] respectively.
 */
internal class OAuth2AuthorizationActivity : Activity() {

    private var authorizationStarted = false
    private var authUrl = ""
    private var messenger: Messenger? = null
    private var preferredBrowser: BrowserDetails? = null
    private var browserWhitelist: BrowserWhitelist? = null
    private var authenticationStarted = false
    private var connection: CustomTabsServiceConnection? = null
    private var browserOption = OAuth2WebOption.CCT

    companion object {

        /**
         * The argument key for passing on the browser option, i.e. "browserOption".
         */
        const val KEY_BROWSER_OPTION = "browserOption"

        private val logger: Logger =
            LoggerFactory.getLogger(OAuth2AuthorizationActivity::class.java)
        private const val KEY_MESSENGER = "messenger"
        private const val KEY_AUTHORIZATION_URL = "authUrl"
        private const val KEY_AUTHORIZATION_STARTED = "authStarted"
        private const val KEY_BROWSER_WHITELIST = "browserWhitelist"
        private const val KEY_PREFERRED_BROWSER = "preferred_browser"

        /**
         * Create the start Intent for starting this activity with a browser installation check result
         * @param context Android context.
         * @param authUrl Authorization server login URL.
         * @param messenger Message Handler.
         * @param whitelist Browser whitelist settings.
         * @param preferredBrowser The preferred browser.
         * @return The Intent with parameters for starting the activity.
         */
        @JvmStatic
        @JvmOverloads
        fun createStartIntent(
            context: Context,
            authUrl: String,
            messenger: Messenger,
            whitelist: BrowserWhitelist,
            preferredBrowser: BrowserDetails? = null
        ): Intent {
            return createBaseIntent(context).apply {
                putExtra(KEY_AUTHORIZATION_URL, authUrl)
                putExtra(KEY_MESSENGER, messenger)
                putExtra(KEY_BROWSER_WHITELIST, whitelist)
                preferredBrowser?.let {
                    putExtra(KEY_PREFERRED_BROWSER, preferredBrowser)
                }
            }
        }

        /**
         * Create the response Intent for starting this activity to receive the authorization response and finish with it.
         * @param context Android context.
         * @param responseUri The authorization response returned.
         * @return The Intent with parameters for starting the activity for response.
         */
        @JvmStatic
        fun createResponseIntent(context: Context, responseUri: Uri?): Intent {
            return createBaseIntent(context).apply {
                data = responseUri
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
        }

        private fun createBaseIntent(context: Context): Intent {
            return Intent(context, OAuth2AuthorizationActivity::class.java)
        }

        /**
         * Get package name of the browser for custom tab if available.
         * @param context Android context.
         * @param authUrl Authorization server login URL.
         * @param preferredBrowser the custom tabs provider browser that user selected manually
         * @param browserWhitelist The CCT browser whitelist
         * @return String of browser package name if available.
         */
        internal fun getBrowserPackageName(
            context: Context,
            authUrl: String,
            browserWhitelist: BrowserWhitelist? = null,
            preferredBrowser: BrowserDetails? = null
        ): String? {
            // Resolution order: the preferred browser first, then the system default, then any
            // whitelisted viewer. Each step runs only when the one before returned null.
            var packageName = preferredBrowser?.let { preferred ->
                getAvailableViewerPackageName(context, authUrl, browserWhitelist, preferred)
            }
            // use the default if preferred browser is not supported either not set or set but not supported
            if (packageName == null) {
                packageName = getDefaultViewerPackageName(context, authUrl, browserWhitelist)
            }
            // if default is not supported, pick the first supported if any
            if (packageName == null) {
                // No whitelist is passed here. Because a null whitelist fails the isAllowed check,
                // this call finds nothing unless an earlier step produced a result.
                packageName = getAvailableViewerPackageName(context, authUrl)
            }
            return packageName
        }

        /**
         * Get default viewer package name.
         * @return String of package name of the default viewer app if available.
         */
        private fun getDefaultViewerPackageName(
            context: Context,
            authUrl: String,
            browserWhitelist: BrowserWhitelist?
        ): String? {
            val packageName: String?
            val packageManager = context.packageManager
            val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(authUrl))
            val defaultResolveInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.resolveActivity(
                    viewIntent,
                    PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.resolveActivity(viewIntent, PackageManager.MATCH_DEFAULT_ONLY)
            }
            packageName = defaultResolveInfo?.let { resolveInfo ->
                val browser = BrowserDetails(resolveInfo, context)
                // A null whitelist counts as not allowed, so the default viewer is accepted only
                // when a whitelist is given and it allows that browser.
                if (browserWhitelist?.isAllowed(browser) == true) {
                    return resolveInfo.activityInfo.packageName
                } else null
            }
            return packageName
        }

        /**
         * Get a list of all available viewer package name.
         * @return String of package name of the available viewer app if available.
         */
        private fun getAvailableViewerPackageName(
            context: Context,
            authUrl: String,
            browserWhitelist: BrowserWhitelist? = null,
            preferredBrowser: BrowserDetails? = null
        ): String? {
            var packageName: String?
            val viewerResolveInfoList: List<ResolveInfo> = let {
                val pm = context.packageManager
                val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(authUrl))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    pm.queryIntentActivities(
                        viewIntent,
                        PackageManager.ResolveInfoFlags.of((PackageManager.GET_RESOLVED_FILTER or PackageManager.MATCH_ALL).toLong())
                    )
                } else {
                    @Suppress("DEPRECATION")
                    pm.queryIntentActivities(viewIntent, PackageManager.GET_RESOLVED_FILTER or PackageManager.MATCH_ALL)
                }
            }.let { list ->
                if (preferredBrowser != null) {
                    // When a preferred browser is given, the candidates are narrowed to its
                    // package only; an empty list then leads to a null result.
                    list.filter { it.activityInfo.packageName == preferredBrowser.packageName }
                } else {
                    list
                }
            }
            // Create a list of browser package names that declare support for CustomTabsService.
            val specializedBrowsers: MutableList<String?> = LinkedList()
            val otherBrowsers: MutableList<String?> = LinkedList()
            for (info in viewerResolveInfoList) {
                val browser = BrowserDetails(info, context)
                // Viewers are skipped when the whitelist is null or rejects them, so a null
                // whitelist always yields null.
                if (browserWhitelist?.isAllowed(browser) != true) {
                    continue
                }
                val pm = context.packageManager
                val serviceIntent = Intent()
                serviceIntent.action = CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
                serviceIntent.setPackage(info.activityInfo.packageName)
                // Check if this package also resolves the Custom Tabs service.
                val service = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    pm.resolveService(serviceIntent, PackageManager.ResolveInfoFlags.of(0))
                } else {
                    @Suppress("DEPRECATION")
                    pm.resolveService(serviceIntent, 0)
                }
                if (service != null) {
                    specializedBrowsers.add(info.activityInfo.packageName)
                    // Chrome, if it is whitelisted and supports Custom Tabs, returns at once and
                    // wins over any browser listed before it.
                    if (info.activityInfo.packageName == "com.android.chrome") {
                        return info.activityInfo.packageName
                    }
                } else {
                    otherBrowsers.add(info.activityInfo.packageName)
                }
            }
            // Browsers that support Custom Tabs come first, then plain viewers, each kept in the
            // order the package manager returned.
            packageName = if (specializedBrowsers.isNotEmpty()) {
                specializedBrowsers[0]
            } else if (otherBrowsers.isNotEmpty()) {
                otherBrowsers[0]
            } else {
                return null
            }
            return packageName
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over the start extras. onSaveInstanceState stores only the
        // started flag, the URL and the messenger, so the whitelist, preferred browser and browser
        // option fall back to their defaults after recreation.
        val args = savedInstanceState ?: intent.extras
        if (args == null) {
            logger.warn("No state for authorization")
            finish()
            return
        }

        authorizationStarted = args.getBoolean(KEY_AUTHORIZATION_STARTED, false)
        authenticationStarted = authorizationStarted
        // With a missing URL this becomes "", which is then parsed into an empty Uri for the view
        // intent.
        authUrl = args.getString(KEY_AUTHORIZATION_URL, "")
        messenger = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getParcelable(KEY_MESSENGER, Messenger::class.java)
        } else {
            args[KEY_MESSENGER] as Messenger?
        }
        browserWhitelist = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getSerializable(KEY_BROWSER_WHITELIST, BrowserWhitelist::class.java)
        } else {
            args[KEY_BROWSER_WHITELIST] as BrowserWhitelist?
        }
        preferredBrowser = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getSerializable(KEY_PREFERRED_BROWSER, BrowserDetails::class.java)
        } else {
            args[KEY_PREFERRED_BROWSER] as BrowserDetails?
        }
        @Suppress("DEPRECATION")
        args.getString(KEY_BROWSER_OPTION)?.let {
            // valueOf throws IllegalArgumentException for a name that is not an OAuth2WebOption
            // constant, so the extra must hold an exact enum name.
            browserOption = OAuth2WebOption.valueOf(it)
        }
    }

    /**
     * Launch native browser to complete authorization flow.
     */
    private fun authWithBrowser() {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)).apply {
            putExtra("allow_open_url", true)
        }
        try {
            startActivity(browserIntent)
        } catch (exception: ActivityNotFoundException) {
            logger.error("No Activity found to handle the authorization URL with error: ${exception.message}")
            sendBrowserUnavailableMessage()
            finish()
        }
    }

    /**
     * Send back the response Uri via a message.
     */
    private fun sendResponseUriMessage() {
        // If intent.data is null, obj stays null; that null result is how a cancel is signalled to
        // the receiver.
        val message = Message.obtain()
        intent.data?.also {
            logger.debug("Authorization flow complete")
            message.obj = it
        } ?: logger.debug("Authorization flow canceled by user")
        try {
            // If no messenger was passed, nothing is sent and the caller gets no result.
            messenger?.send(message)
        } catch (e: RemoteException) {
            logger.error("Failed to send back OAuth2 result", e)
        }
    }

    /**
     * Send back a message indicating that the browser to start the authorization request is unavailable in the
     * device. This method is intended to handle the error case.
     */
    private fun sendBrowserUnavailableMessage() {
        val message = Message.obtain().apply {
            // The error is carried as a Uri with only a query, "?error=browser_unavailable", so
            // the receiver can parse it the same way as a normal authorization response.
            obj = Uri.Builder().apply { appendQueryParameter("error", "browser_unavailable") }.build()
        }
        try {
            messenger?.send(message)
        } catch (e: RemoteException) {
            logger.error("RemoteException while attempting to report error due to no browser.", e)
        }
    }

    /**
     * Unbinding on destroy releases the Custom Tabs service binding made in connectToCCTService.
     */
    override fun onDestroy() {
        connection?.apply {
            try {
                unbindService(this)
            } catch (e: Exception) {
                logger.warn("Unbind CustomTabsService with error: ${e.message}")
            }
        }
        connection = null
        super.onDestroy()
    }

    private suspend fun connectToCCTService(packageName: String): CustomTabsSession? {
        return withContext(Dispatchers.IO) {
            // The coroutine stays suspended until SuspendCCTServiceConnection resumes it; a null
            // session makes the caller fall back to the plain browser.
            suspendCoroutine { continuation ->
                val cctServiceConnection =
                    SuspendCCTServiceConnection(continuation, authUrl)
                WeakReference(this@OAuth2AuthorizationActivity).get()?.takeIf {
                    CustomTabsClient.bindCustomTabsService(it, packageName, cctServiceConnection)
                } ?: continuation.resume(null)
                // The connection is stored even when binding did not happen, so onDestroy may try
                // to unbind a service that was never bound; that call is wrapped in a catch for
                // this reason.
                connection = cctServiceConnection
            }
        }
    }

    private fun launchCustomTabs(context: Context, packageName: String?) {
        if (packageName != null) {
            // MainScope is never cancelled here, so the launch can still complete after the
            // activity is finished; the WeakReference check below guards only the launch call.
            MainScope().launch {
                connectToCCTService(packageName)?.also {
                    val intent = CustomTabsIntent.Builder()
                        // Set this to true to enable sending the intent to external applications that can also handle it
                        .setSendToExternalDefaultHandlerEnabled(true)
                        .build()
                    intent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://${context.packageName}"))
                    intent.intent.putExtra("allow_open_url", true)
                    // The package is pinned so the tab opens in the browser the session was bound
                    // to, not in a different Custom Tabs provider.
                    intent.intent.setPackage(packageName)
                    WeakReference(this@OAuth2AuthorizationActivity).get()?.also {
                        intent.launchUrl(it, Uri.parse(authUrl))
                    }
                } ?: authWithBrowser()
            }
        } else {
            authWithBrowser()
        }
    }

    override fun onResume() {
        super.onResume()
        // authenticationStarted is restored from the saved state, so an activity recreated by
        // the system reports a result instead of starting the browser flow again.
        if (!authenticationStarted) { // Start the CCT service connection, if this is the first time
            if (browserOption == OAuth2WebOption.CCT) {
                // Get first available browser instance as receiver package for custom tabs if the authorization starts
                val whitelist = browserWhitelist ?: BrowserWhitelist.getDefault()
                val selectedBrowser = SDKCustomTabsLauncher.getFirstCCTBrowser(this, whitelist, preferredBrowser)
                launchCustomTabs(this, getBrowserPackageName(applicationContext, authUrl, browserWhitelist, selectedBrowser))
            } else {
                authWithBrowser()
            }
            authenticationStarted = true
        } else { // Complete the authorization flow, if CCT or other flow is interrupted by new intent
            sendResponseUriMessage()
            finish()
        }
    }

    /**
     * Delivered because createResponseIntent sets CLEAR_TOP and SINGLE_TOP, so the redirect
     * reaches this existing instance instead of creating a new one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // sendResponseUriMessage reads the response from getIntent(), so the new intent must be
        // set before sending; otherwise the original start intent, which has no data, would be
        // sent.
        setIntent(intent) // Set activity's intent for accessing the response Uri in the set intent
        sendResponseUriMessage()
        // After finish, onResume does not run again, so the result is sent exactly once per
        // redirect.
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_AUTHORIZATION_STARTED, authorizationStarted || authenticationStarted)
        outState.putString(KEY_AUTHORIZATION_URL, authUrl)
        outState.putParcelable(KEY_MESSENGER, messenger)
    }
}
