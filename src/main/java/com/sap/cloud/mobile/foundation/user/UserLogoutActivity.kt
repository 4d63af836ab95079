/*
 * Runs a user logout in an external browser and reports a Boolean outcome to a callback.
 * startUserLogoutProcess starts this activity from the foreground activity and keeps the contract
 * in the companion field, which onCreate and sendResult read. onResume opens the start URL once:
 * in a Custom Tab aimed at a chosen browser package when Custom Tabs are supported, or else with a
 * plain view intent. When the browser redirects back, finishUserLogoutProcess sends the outcome to
 * the running instance, whose onNewIntent reports it. Coming back without that intent reports
 * false, because the start intent carries no result extra.
 */
package com.sap.cloud.mobile.foundation.user

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import com.sap.cloud.mobile.foundation.authentication.AppLifecycleCallbackHandler
import com.sap.cloud.mobile.foundation.authentication.BrowserWhitelist
import com.sap.cloud.mobile.foundation.authentication.OAuth2AuthorizationActivity
import com.sap.cloud.mobile.foundation.authentication.OAuth2Interceptor
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.databinding.ActivityUserLogoutBinding
import com.sap.cloud.mobile.foundation.ext.SDKCustomTabsLauncher
import java.util.Locale
import kotlin.jvm.JvmStatic
import org.slf4j.LoggerFactory

/**
 * Activity used to help implement the user logout feature if the third-party browser supports the custom tabs.
 */
internal class UserLogoutActivity : AppCompatActivity() {

    companion object {
        /**
         * The start URL for user logout.
         */
        const val KEY_START_URL = "key.logout.start.url"

        /**
         * The user logout result.
         */
        const val KEY_RESULT = "key.user.logout.result"

        /**
         * The query parameter key for user logout.
         */
        const val QUERY_PARAM_LOGOUT = "logoutComplete"

        private val logger = LoggerFactory.getLogger(UserLogoutActivity::class.java)

        /**
         * Contract used during user logout process.
         */
        internal var contract: UserLogoutResultContract? = null

        /**
         *  Starts the user logout process for browsers supporting the custom tabs.
         *  Returns the foreground activity, or [Unit] if there is none.
         */
        @JvmStatic
        internal fun startUserLogoutProcess(url: String, callback: (result: Boolean) -> Unit): Any {
            // If no activity is in the foreground, nothing starts, the callback gets false at once
            // and Unit is returned instead of an activity.
            val activity = AppLifecycleCallbackHandler.getInstance().activity
            return if (activity != null) {
                val logoutContract = UserLogoutResultContract(callback)
                activity.startActivity(
                    logoutContract.createIntent(
                        activity,
                        url
                    )
                )
                // Stored in the shared field, replacing any earlier contract; the new activity's
                // onCreate and sendResult read it from here.
                contract = logoutContract
                activity
            } else {
                logger.warn("No foreground activity to start the user logout process.")
                callback(false)
                Unit
            }
        }

        /**
         *  Finishes the user logout process for browsers supporting the custom tabs.
         */
        @JvmStatic
        internal fun finishUserLogoutProcess(context: Context, uri: Uri?) {
            logger.debug("user logout done: {}", uri)

            // CLEAR_TOP with SINGLE_TOP hands the intent to an existing UserLogoutActivity through
            // onNewIntent instead of stacking a new one.
            val userLogoutActivity = Intent(context, UserLogoutActivity::class.java)
            userLogoutActivity.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            userLogoutActivity.data = uri
            // Only a parameter value equal to true, ignoring case, counts: logoutComplete=TRUE
            // gives true, while a null uri, a missing parameter or logoutComplete=1 gives false.
            val result = uri?.getQueryParameter(QUERY_PARAM_LOGOUT)?.lowercase(Locale.ROOT) == "true"
            userLogoutActivity.putExtra(KEY_RESULT, result)
            userLogoutActivity.putExtra("allow_open_url", true)
            context.startActivity(userLogoutActivity)
        }
    }

    private lateinit var startUrl: Uri
    /**
     * Set after the first launch so that onResume, when the user comes back from the browser,
     * reports the result instead of opening the URL again.
     */
    private var browserLaunched: Boolean = false
    private lateinit var binding: ActivityUserLogoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUserLogoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val url = intent.getStringExtra(KEY_START_URL)
        // A missing extra becomes Uri.EMPTY, which makes onResume report the result straight away
        // without opening a browser.
        startUrl = if (url != null) Uri.parse(url) else Uri.EMPTY

        contract?.let {
            lifecycle.addObserver(UserLogoutLifecycleObserver(activityResultRegistry, it))
        }
    }

    override fun onResume() {
        super.onResume()
        if (startUrl != Uri.EMPTY && !browserLaunched) {
            if (SDKCustomTabsLauncher.customTabsSupported(this)) {
                val customTabsIntent =
                    CustomTabsIntent.Builder().setSendToExternalDefaultHandlerEnabled(true)
                        .build()
                customTabsIntent.intent.putExtra(
                    Intent.EXTRA_REFERRER,
                    Uri.parse("android-app://$packageName")
                )
                customTabsIntent.intent.putExtra("allow_open_url", true)
                // A null package name leaves the intent unbound, so the system picks the browser.
                customTabsIntent.intent.setPackage(getBrowserPackageName(startUrl.toString()))
                customTabsIntent.launchUrl(this, startUrl)
            } else {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, startUrl)
                    intent.putExtra("allow_open_url", true)
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // With no app able to show the URL, the result is reported at once, which is
                    // false because the start intent carries no result extra.
                    sendResult()
                }
            }
            // Set even when the fallback failed, in which case sendResult has already called
            // finish.
            browserLaunched = true
        } else {
            sendResult()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes sendResult read the result extra from the redirect
        // rather than from the start intent.
        setIntent(intent)
        sendResult()
    }

    /**
     * Get preferred package name by matching url in the whitelist
     */
    private fun getBrowserPackageName(url: String): String? {
        try {
            // Settings come from the first OAuth2Interceptor on the shared client; without one the
            // method returns null.
            val settings = ClientProvider.get().interceptors.filterIsInstance<OAuth2Interceptor>()
                .firstOrNull()
            settings?.let {
                // With Custom Tabs support, the default is the first Custom Tabs browser from the
                // configured whitelist, or from the default whitelist, given the preferred
                // browser; otherwise it is the preferred browser itself.
                val defaultCCTBrowser =
                    if (SDKCustomTabsLauncher.customTabsSupported(this)) {
                        val whitelist = settings.browserWhiteList ?: BrowserWhitelist.getDefault()
                        SDKCustomTabsLauncher.getFirstCCTBrowser(
                            this,
                            whitelist,
                            settings.preferredBrowser
                        )
                    } else {
                        settings.preferredBrowser
                    }
                val packageName = OAuth2AuthorizationActivity.getBrowserPackageName(
                    this,
                    url,
                    settings.browserWhiteList,
                    defaultCCTBrowser
                )
                logger.debug("package name: {}", packageName)
                return packageName
            }
        } catch (e: Exception) {
            // Any failure is only logged, and the URL then opens without a fixed browser package.
            logger.warn("Unable to get the package name: {}", e.message)
        }
        return null
    }

    /**
     * Gets the result of user logout and sends it back.
     */
    private fun sendResult() {
        contract?.let {
            // A null intent or an absent extra counts as false.
            val result = intent?.getBooleanExtra(KEY_RESULT, false) ?: false
            logger.debug("User session in CCT cleared: $result")
            it.invokeCallback(result)
        }
        // The activity finishes even when no contract is stored, and in that case no callback
        // runs.
        finish()
    }
}
