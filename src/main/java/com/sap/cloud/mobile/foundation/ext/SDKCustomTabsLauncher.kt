package com.sap.cloud.mobile.foundation.ext

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.lifecycle.lifecycleScope

import com.sap.cloud.mobile.foundation.authentication.BrowserDetails
import com.sap.cloud.mobile.foundation.authentication.BrowserWhitelist
import com.sap.cloud.mobile.foundation.common.SuspendCCTServiceConnection
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent

import java.lang.ref.WeakReference

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.slf4j.LoggerFactory

/**
 * SDK specific custom tabs launcher. An app compat activity providing custom tabs launching
 * with some advanced features we required, including:
 * - Launch an CustomTabs.
 * - Register close action, which is called when the cct is closed.
 */
internal class SDKCustomTabsLauncher : AppCompatActivity() {

    private lateinit var startUrl: String

    private var connection: CustomTabsServiceConnection? = null
    private var customTabsCallback: CustomTabsCallback? = null
    private var tabLaunched = false
    private var launchId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, which the check in onResume rejects.
        startUrl = intent.getStringExtra(KEY_EXTRA_URL) ?: ""
        tabLaunched = savedInstanceState?.getBoolean(KEY_TAB_LAUNCHED) ?: false
        launchId = launchGeneration

        customTabsCallback = object : CustomTabsCallback() {
            override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
                // Forwarding this event to the client callback.
                clientCustomTabsCallback?.onNavigationEvent(navigationEvent, extras)

                // Navigation events are only forwarded to the client; visibility changes are also
                // published as application events.
                when (navigationEvent) {
                    NAVIGATION_STARTED,
                    NAVIGATION_FINISHED,
                    NAVIGATION_FAILED,
                    NAVIGATION_ABORTED -> return
                    TAB_HIDDEN -> {
                        // tab is no longer visible
                        ApplicationStates.fireEvent(SDKEvent.CustomTabsVisible(false))
                    }
                    TAB_SHOWN -> {
                        // tabs is visible
                        ApplicationStates.fireEvent(SDKEvent.CustomTabsVisible(true))
                    }
                }
            }

            override fun extraCallback(callbackName: String, args: Bundle?) =
                clientCustomTabsCallback?.extraCallback(callbackName, args) ?: Unit

            override fun extraCallbackWithResult(callbackName: String, args: Bundle?): Bundle? =
                clientCustomTabsCallback?.extraCallbackWithResult(callbackName, args)

            override fun onMessageChannelReady(extras: Bundle?) =
                clientCustomTabsCallback?.onMessageChannelReady(extras) ?: Unit

            override fun onPostMessage(message: String, extras: Bundle?) =
                clientCustomTabsCallback?.onPostMessage(message, extras) ?: Unit

            override fun onRelationshipValidationResult(
                relation: Int,
                requestedOrigin: Uri,
                result: Boolean,
                extras: Bundle?
            ) =
                clientCustomTabsCallback?.onRelationshipValidationResult(relation, requestedOrigin, result, extras) ?: Unit
        }
    }

    override fun onResume() {
        super.onResume()
        // connection is set only after the first launch attempt, and tabLaunched carries that across
        // recreation, so neither being set marks the first resume; any later resume means the user
        // came back from the tab.
        if (connection == null && !tabLaunched) {
            lifecycleScope.launch(CoroutineExceptionHandler { _, throwable ->
                logger.error("Unable to launch CCT: ${throwable.message}")
                finish()
            }) {
                // An empty url comes from a missing extra; the failure goes to the exception
                // handler, which logs it and finishes the activity.
                check(startUrl.isNotEmpty()) { "No start url is provided." }
                val session = connectToService()
                // A null session means no browser service connected; the activity then stays open
                // until the user leaves it.
                session?.let {
                    val builder = CustomTabsIntent.Builder()
                    buildIntentBuilder?.invoke(builder)
                    builder.setSession(session)
                    val customTabsIntent = builder.build()
                    // The weak reference is taken and read at once, so it only guards against the
                    // activity being gone at this point.
                    WeakReference(this@SDKCustomTabsLauncher).get()?.let {
                        customTabsIntent.launchUrl(it, Uri.parse(startUrl))
                    }
                }
            }
        } else {
            // This is a callback from returning, so regarded it as tabs is closed by user.
            // Finish the activity with dispatching the close listener event.
            lifecycleScope.launch {
                // A throwing close listener must not stop finish(), which runs on completion
                // either way.
                try {
                    customTabsCloseListener?.invoke()
                } catch (e: Exception) {
                    logger.warn("CustomTabsCloseListener error: ${e.message}")
                }
            }.invokeOnCompletion { finish() }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_TAB_LAUNCHED, tabLaunched || connection != null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The companion holds these callbacks for the whole process; clearing them here keeps them
        // from outliving the activity, so each launch has to register them again. They are kept
        // across a configuration change and left alone once a newer launch has replaced them.
        val ownsCallbacks = !isChangingConfigurations && launchId == launchGeneration
        if (ownsCallbacks) buildIntentBuilder = null
        connection?.let {
            unbindService(it)
            connection = null
        }
        customTabsCallback = null
        if (ownsCallbacks) {
            clientCustomTabsCallback = null
            customTabsCloseListener = null
        }

        // Reset on destroy because TAB_HIDDEN may never arrive if the activity is torn down first.
        ApplicationStates.setCustomTabsVisible(false)
    }

    private suspend fun connectToService(): CustomTabsSession? = withContext(Dispatchers.IO) {
        // The coroutine resumes from the service connection callback; if the activity reference is
        // gone it resumes with null, so no tab is launched and nothing is retried.
        suspendCoroutine { continuation ->

            val createdConnection = SuspendCCTServiceConnection(continuation, startUrl, customTabsCallback)

            WeakReference(this@SDKCustomTabsLauncher).get()?.let {
                val cctServicePackageNames = getSupportPackages(it)
                val candidatePackageName = CustomTabsClient.getPackageName(it, cctServicePackageNames)
                CustomTabsClient.bindCustomTabsService(it, candidatePackageName, createdConnection)
            } ?: continuation.resume(null)

            // Stored even when binding was skipped, so the next onResume takes the close branch
            // and onDestroy unbinds it.
            connection = createdConnection
        }
    }

    companion object {
        // Used by internal launcher only.
        private const val KEY_EXTRA_URL = "sap_cct_launch_url"
        private const val KEY_TAB_LAUNCHED = "sap_cct_tab_launched"

        private val logger = LoggerFactory.getLogger(SDKCustomTabsLauncher::class.java)

        /**
         * Simplest version for client to launch with url and no use other features our lib provides. Equal to traditional launch custom tabs.
         */
        @JvmStatic
        fun launchCustomTabs(context: Context, url: String, builder: (CustomTabsIntent.Builder.() -> Unit)? = null) {
            launchCustomTabs(context, url, null, builder)
        }

        /**
         * Launch with client's [CustomTabsCallback]. offers the ability to add extra callbacks for gathering more custom tabs details.
         */
        @JvmStatic
        fun launchCustomTabs(
            context: Context,
            url: String,
            cctCallback: CustomTabsCallback? = null,
            builder: (CustomTabsIntent.Builder.() -> Unit)? = null
        ) {
            // Throws IllegalStateException when no installed browser offers a custom tabs service,
            // before any state is stored or the activity is started.
            if (!customTabsSupported(context)) {
                error("CustomTabs is not supported.")
            }
            // Stored statically because the launched activity cannot receive lambdas through the
            // intent; a second launch before the first activity reads them replaces them.
            buildIntentBuilder = builder
            clientCustomTabsCallback = cctCallback
            launchGeneration++

            // Built from the application context; a non-activity caller context needs
            // FLAG_ACTIVITY_NEW_TASK, which is not added here.
            context.startActivity(
                Intent(context.applicationContext, SDKCustomTabsLauncher::class.java)
                    .putExtra(KEY_EXTRA_URL, url)
            )
        }

        // Client's close action.
        @JvmStatic
        fun registerCustomTabsCloseListener(listener: suspend () -> Unit) {
            customTabsCloseListener = listener
        }

        @JvmStatic
        fun customTabsSupported(context: Context): Boolean {
            return getSupportPackages(context).isNotEmpty()
        }

        private fun getAllBrowserPackages(context: Context): List<ResolveInfo> {
            val pm = context.packageManager
            val activityIntent = Intent().apply {
                action = Intent.ACTION_VIEW
                addCategory(Intent.CATEGORY_BROWSABLE)
                // An empty host with the http scheme matches every handler of web links, so the
                // query lists browsers, not apps tied to particular domains.
                data = Uri.fromParts("http", "", null)
            }
            // API 33 replaced the int flags overloads with ResolveInfoFlags; both branches pass
            // MATCH_ALL.
            return if (Build.VERSION.SDK_INT >= 33) {
                pm.queryIntentActivities(activityIntent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL.toLong()))
            } else {
                @Suppress("DEPRECATION")
                pm.queryIntentActivities(activityIntent, PackageManager.MATCH_ALL)
            }
        }

        /**
         * @return installed browser packages that are cct supported
         */
        @JvmStatic
        internal fun getSupportPackages(context: Context): List<String> {
            val pm = context.packageManager
            val activities = getAllBrowserPackages(context)

            // See if each browser supported custom cct feature
            val packagesSupportingCustomTabs: MutableList<String> = ArrayList()
            // A browser counts as supporting custom tabs only when its own package resolves the
            // custom tabs connection service. The result is empty when none do, and a package can
            // appear more than once if it has several browsable activities.
            for (info in activities) {
                val serviceIntent = Intent()
                serviceIntent.action = ACTION_CUSTOM_TABS_CONNECTION
                serviceIntent.setPackage(info.activityInfo.packageName)
                val resolveInfo = if (Build.VERSION.SDK_INT >= 33) {
                    pm.resolveService(serviceIntent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL.toLong()))
                } else {
                    @Suppress("DEPRECATION")
                    pm.resolveService(serviceIntent, PackageManager.MATCH_ALL)
                }
                if (resolveInfo != null) {
                    packagesSupportingCustomTabs.add(info.activityInfo.packageName)
                }
            }
            return packagesSupportingCustomTabs
        }

        /**
         *  This func give us the best cct browser, both preferred browser and allow list are needed but optional.
         *
         *  firstly check preferred browser, use that when it is in the allow list and do have cct supported,
         *  otherwise if it is not set or not cct supported, then search default browser.
         *  again this time check if system default browser is cct qualified and allowed,
         *  otherwise the first allowed cct browser is used.
         *
         *  @param[allowList] by default we have a safe allow-list
         *  @param[preferredBrowser] browser to use first, must be in the allow list
         */
        fun getFirstCCTBrowser(
            context: Context,
            allowList: BrowserWhitelist = BrowserWhitelist.getDefault(),
            preferredBrowser: BrowserDetails? = null
        ): BrowserDetails? {
            // A preferred browser outside the allow list is an error (IllegalArgumentException),
            // not a silent fallback.
            require(preferredBrowser == null || allowList.isAllowed(preferredBrowser)) {
                "preferred browser is not in the allowed browser list."
            }
            // Filter cct browser packages
            val allowedPackageCCTSupported = getSupportPackages(context).filter { packageName ->
                allowList.allowList.map { browser -> browser.packageName }.contains(packageName)
            }
            // The order is the preferred browser, then the system default, then the first allowed
            // supporting package; each step needs both allow list membership and service support.
            // For example, with preferred A not installed, default B allowed and supported, the
            // result is B.
            var preferredPackage = preferredBrowser?.let { browser ->
                allowedPackageCCTSupported.firstOrNull { it == browser.packageName }
            }
            if (preferredPackage == null) {
                val defaultBrowserPackage = getDefaultBrowserPackageName(context)
                preferredPackage = defaultBrowserPackage?.let { pkg ->
                    allowedPackageCCTSupported.firstOrNull { it == pkg }
                } ?: allowedPackageCCTSupported.firstOrNull()
            }
            // The returned details come from the allow list entry, not from the installed package;
            // null when no allowed supporting browser exists.
            return preferredPackage?.let { pkg ->
                allowList.allowList.firstOrNull { it.packageName == pkg }
            }
        }

        private fun getDefaultBrowserPackageName(context: Context): String? {
            val pm = context.packageManager
            // The host only has to look like a web url; MATCH_DEFAULT_ONLY returns the chosen
            // default, or the resolver when no default is set, whose package then fails the allow
            // list match.
            val dummyBrowserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.placeholder.example"))
            val defaultBrowserResolveInfo = if (Build.VERSION.SDK_INT >= 33) {
                pm.resolveActivity(dummyBrowserIntent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong()))
            } else {
                @Suppress("DEPRECATION")
                pm.resolveActivity(dummyBrowserIntent, PackageManager.MATCH_DEFAULT_ONLY)
            }
            return defaultBrowserResolveInfo?.activityInfo?.packageName
        }

        /**
         * Check if any browser is installed.
         */
        fun hasBrowserInstalled(context: Context): Boolean {
            // Counts any browsable http handler, whether or not it supports custom tabs.
            return getAllBrowserPackages(context).isNotEmpty()
        }

        /**
         * Check if specific browser is installed with custom tabs support.
         */
        fun isBrowserInstalled(context: Context, preferredBrowser: BrowserDetails): Boolean {
            return getSupportPackages(context).any { it == preferredBrowser.packageName }
        }

        // Registered callback from client
        internal var customTabsCloseListener: (suspend () -> Unit)? = null
        internal var clientCustomTabsCallback: CustomTabsCallback? = null
        private var buildIntentBuilder: (CustomTabsIntent.Builder.() -> Unit)? = null
        private var launchGeneration = 0
    }
}
