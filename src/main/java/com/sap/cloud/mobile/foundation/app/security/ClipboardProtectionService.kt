/*
 * Guards the device clipboard while the app is in front. When protection is on, text copied in the
 * app is kept in shared preferences, and on leaving the app the clipboard is put back to what
 * other apps had left there. onStateChange drives the flow: a policy state stores the protection
 * flag, and front or back changes call enterApp or quitApp and start or stop TaskMonitorService.
 * WebView pages get script from getJavaScriptCodeForWebView that routes copy, cut and paste
 * through JsWebInterface to setText and getText. init must run first so the clipboard, activity
 * manager and preferences exist.
 */
package com.sap.cloud.mobile.foundation.app.security

import android.app.ActivityManager
import android.app.Application
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PersistableBundle
import android.webkit.JavascriptInterface

import androidx.security.crypto.MasterKeys

import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.usage.DeviceInfoUtil

import java.io.File

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The constructor value is only the fallback for the protection flag; a flag stored from a client
 * policy takes precedence over it.
 */
class ClipboardProtectionService @JvmOverloads constructor(
    private var initClipboardProtectionEnabled : Boolean = false
) : MobileService() {
    private var clipboardManager : ClipboardManager? = null
    private var activityManager : ActivityManager? = null
    /**
     * Latest clip copied while the app is in front, as reshaped by performOnPrimaryClip; it is put
     * back on the clipboard when the app returns to front.
     */
    internal var internalClipData : ClipData?= null
    /**
     * Snapshot of the clipboard taken in enterApp; quitApp restores it when protection is on.
     */
    internal var outsideClipData : ClipData? = null
    /**
     * Set by setText so getText keeps returning the stored text even after the stored flag turns
     * false.
     */
    private var dataProtectedOnCopyOrCut   = false
    /**
     * Resolved lazily; any failure to load the compose clipboard class leaves it null.
     */
    val sdkClipboardManager : Any? by lazy {
        try {
            if (Class.forName("androidx.compose.ui.platform.ClipboardManager") != null)
                SAPClipboardManager()
            else null
        } catch (e:Exception) {
            null
        }
    }

    /**
     * Migration runs after the base preferences are set up, because it writes into
     * sdkSharedPreferences.
     */
    override fun init(application: Application, apiKey : String?) {
        super.init(application, apiKey)
        super.initSharedPreference()
        switchToSdkSharedPreferences()
        application.getSystemService(Context.CLIPBOARD_SERVICE)?.let { clipboardManager = it as ClipboardManager }
        application.getSystemService(Context.ACTIVITY_SERVICE)?.let { activityManager = it as ActivityManager }
    }

    @Throws(InterruptedException::class)
    override fun reset() {
        super.reset()
        // With both keys gone, the flag falls back to the constructor value and getProtectedData
        // returns null.
        sdkSharedPreferences?.edit()?.remove(CLIPBOARD_PROTECTION_ENABLED)?.apply()
        sdkSharedPreferences?.edit()?.remove(KEY_FOR_CLIPBOARD_DATA)?.apply()
    }

    override fun onStateChange(state: ApplicationState) {
        if (state is ApplicationState.ClientPolicyRetrieved) {
            val clipboardPolicy = state.policy.securityPolicy?.clipboard
            if (ApplicationStates.onFront && !isClipboardProtectionEnabled() && clipboardPolicy == "blocked") {
                internalClipData?.let {
                    if (it.itemCount > 0) {
                        val text = it.getItemAt(0)?.text?.toString()
                        // The placeholder message from setText is skipped so it never overwrites
                        // the real stored text.
                        if (!text.isNullOrEmpty() && text != application.getString(R.string.clipboard_data_protected_message))
                            saveProtectedData(text)
                    }
                    setClipData(it, "Failed to set the internal clipboard content back:", true)
                } ?:run { clearClipboard() }
            }
            // Written on every policy retrieval; any other value, including a null clipboard
            // policy, stores false.
            sdkSharedPreferences?.edit()?.putBoolean(CLIPBOARD_PROTECTION_ENABLED, clipboardPolicy == "blocked")?.apply()
        }
        else if (state is ApplicationState.OnFrontChange) {
            if (state.onFront) {
                if (!isServiceRunning(TaskMonitorService::class.java)) {
                    try {
                        application.startService(Intent(application.baseContext, TaskMonitorService::class.java))
                    } catch (e : Exception) {
                        logger.error("Start TaskMonitorService failed: ${e.message}")
                    }
                }
                enterApp()
            } else {
                // The clipboard is restored before the monitor service is stopped.
                quitApp()
                if (isServiceRunning(TaskMonitorService::class.java)) {
                    try {
                        application.stopService(Intent(application.baseContext, TaskMonitorService::class.java))
                    } catch (e : Exception) {
                        logger.error("Stop TaskMonitorService failed: ${e.message}")
                    }
                }
            }
        } else {
            super.onStateChange(state)
        }
    }

    /**
     * Only registered between enterApp and quitApp, so it records only clips made while the app is
     * in front. Each clip is marked sensitive before its first item's text is stored.
     */
    private val clipboardPrimaryClipChangeListener = ClipboardManager.OnPrimaryClipChangedListener {
        performOnPrimaryClip {
            internalClipData = it
            internalClipData?.let {
                it.description.apply {
                    extras = PersistableBundle().apply {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                            putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
                        } else {
                            putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
                        }
                    }
                }
                if (it.itemCount > 0) {
                    val text = it.getItemAt(0)?.text?.toString()
                    if (text != null && text != application.getString(R.string.clipboard_data_protected_message))
                        saveProtectedData(text)
                }
            }
        }
    }

    /**
     * Normalises the current clip before handing it on. Plain text with a non-empty first item
     * passes unchanged if it has one MIME type; otherwise a new plain-text clip of that text is
     * built. A text clip whose first item gives no text passes only if it has more than one MIME
     * type. A non-text clip passes as is. Example: text/plain plus text/html with "hi" → a new
     * plain-text clip "hi".
     */
    private fun performOnPrimaryClip(action: (ClipData) -> Unit) {
        if (clipboardManager?.hasPrimaryClip() == true) {
            clipboardManager?.primaryClip?.let { primaryClip ->
                if (primaryClip.description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    if (primaryClip.itemCount > 0) {
                        val item = primaryClip.getItemAt(0)
                        item?.text?.toString()?.takeIf { it.isNotEmpty() }?.let {
                            val isText = primaryClip.description.mimeTypeCount == 1
                            val newClip = if (isText) {
                                primaryClip
                            } else {
                                ClipData.newPlainText("", it)
                            }
                            action(newClip)
                        } ?: run {
                            if (primaryClip.description.mimeTypeCount > 1) {
                                action(primaryClip)
                            }
                        }
                    }
                } else {
                    action(primaryClip)
                }
            }
        }
    }

    private fun enterApp() {
        clipboardManager?.addPrimaryClipChangedListener(clipboardPrimaryClipChangeListener)
        // Tries up to five reads 25 ms apart until a clip comes through. If none does,
        // outsideClipData keeps its earlier value.
        MainScope().launch {
            var isFinish = false
            for (i in 1..5) {
                performOnPrimaryClip {
                    outsideClipData = it
                    isFinish = true
                }
                if (isFinish) break
                delay(25)
            }
            // After the snapshot, the clipboard is overwritten with the in-app clip so in-app
            // pastes see in-app data; with no in-app clip it is cleared.
            if (isClipboardProtectionEnabled()) {
                internalClipData?.let {
                    setClipData(it, "Failed to set the internal clipboard content back:", true)
                } ?:run { clearClipboard() }
            }
        }
    }

    internal fun quitApp() {
        // The listener is removed first so restoring the outside clip is not recorded as an in-app
        // copy.
        clipboardManager?.removePrimaryClipChangedListener(clipboardPrimaryClipChangeListener)
        if (isClipboardProtectionEnabled()) {
            if (outsideClipData != null) {
                try {
                    clipboardManager?.setPrimaryClip(outsideClipData!!)
                } catch (e: Exception) {
                    logger.error("Failed to restore the clipboard content of outside apps: ${e.message}")
                    // A failed restore clears the clipboard, so in-app content is not left behind.
                    clearClipboard()
                }
            } else {
                clearClipboard()
            }
        }
    }

    private fun isClipboardProtectionEnabled() : Boolean {
        // Runs the preference migration on each check, then prefers the stored flag over the
        // constructor default.
        switchToSdkSharedPreferences()
        return sdkSharedPreferences?.getBoolean(CLIPBOARD_PROTECTION_ENABLED, initClipboardProtectionEnabled) ?: initClipboardProtectionEnabled
    }

    internal fun saveProtectedData(data : String) {
        // apply writes asynchronously; a read right after sees the new value in memory.
        sdkSharedPreferences?.edit()?.putString(KEY_FOR_CLIPBOARD_DATA, data)?.apply()
    }

    private fun getProtectedData(): String? {
        return sdkSharedPreferences?.getString(KEY_FOR_CLIPBOARD_DATA, null)
    }

    /**
     * Failures are logged with the given prefix. The clipboard is cleared only when the caller
     * asks for it.
     */
    private fun setClipData(
        clipData : ClipData,
        errorMessage: String,
        clearClipboardIfAnyException: Boolean = false){
        try {
            clipboardManager?.setPrimaryClip(clipData)
        } catch (e: Exception) {
            logger.error("$errorMessage ${e.message}")
            if (clearClipboardIfAnyException) {
                clearClipboard()
            }
        }
    }

    /**
     * Does nothing without a clipboard manager. From API 28 the clip is cleared outright. Older
     * builds get an empty sensitive clip instead.
     */
    private fun clearClipboard() {
        clipboardManager?.let {
            // On Samsung devices up to Android 11 a blank sensitive clip is set instead of clearing the clipboard
            if (DeviceInfoUtil.isSamsung() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                val clip = ClipData.newPlainText("", " ")
                clip.description.apply {
                    extras = PersistableBundle().apply {
                        putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
                    }
                }
                setClipData(clip, "Failed to set the clipboard content blank:")
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    it.clearPrimaryClip()
                } catch (e: Exception) {
                    logger.error("Failed to clear the clipboard content: ${e.message}")
                }
            } else {
                val clip = ClipData.newPlainText("", "")
                clip.description.apply {
                    extras = PersistableBundle().apply {
                        putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
                    }
                }
                setClipData(clip, "Failed to set the clipboard content empty:")
            }
        }
    }

    /**
     * Compares class names of services reported by ActivityManager. It gives false when there is
     * no manager or the query throws.
     */
    private fun <T> isServiceRunning(service: Class<T>): Boolean {
        activityManager?.let {
            try {
                return it.getRunningServices(Int.MAX_VALUE).any {
                    it.service.className == service.name
                }
            } catch (e : Exception) {
                logger.error(e.message)
            }
        }
        return false
    }

    /**
     * Paste into an input or textarea replaces the selection with the native text, or with an
     * empty string when null. Copy and cut cancel the browser default and send the selection to
     * onCopyOrCut, and cut also deletes it. The calls resolve only if JsWebInterface is added to
     * the WebView under JS_FUNC_ACCESS_NAME.
     */
    fun getJavaScriptCodeForWebView() : String {
        return """
        (function() {
            document.onpaste = (event) => {
                const activeElement = document.activeElement;
                if (activeElement.tagName === 'INPUT' || activeElement.tagName === 'TEXTAREA') {
                    event.preventDefault();
                    activeElement.setRangeText($JS_FUNC_ACCESS_NAME.onPaste() || '', activeElement.selectionStart, activeElement.selectionEnd, 'end');
                }
            }; 
            document.oncopy = (event) => {
                event.preventDefault();
                $JS_FUNC_ACCESS_NAME.onCopyOrCut(window.getSelection().toString());
            };
            document.oncut = (event) => { 
                event.preventDefault();
                const selection = window.getSelection();
                $JS_FUNC_ACCESS_NAME.onCopyOrCut(selection.toString());
                selection.deleteFromDocument();
            };
        })();
    """.trimIndent();
    }

    /**
     * Priority: stored text when protection is on, then stored text after a protected copy,
     * otherwise the first item of the live clip. If none apply, the result is null.
     */
    internal fun getText(): String? {
        return if (isClipboardProtectionEnabled()) {
            getProtectedData()
        } else if (dataProtectedOnCopyOrCut) {
            getProtectedData()
        } else {
            if (clipboardManager?.hasPrimaryClip() == true) {
                clipboardManager?.primaryClip?.let { primaryClip ->
                    if (primaryClip != null && primaryClip.itemCount > 0) {
                        primaryClip.getItemAt(0)?.text?.toString()
                    } else null
                }
            }
            else null
        }
    }

    internal fun setText(text: String) {
        // Other apps see only the placeholder message; the real text goes to preferences for
        // getText.
        if (isClipboardProtectionEnabled()) {
            dataProtectedOnCopyOrCut = true
            val protectionMessageClip = ClipData.newPlainText(
                "",
                application.getString(R.string.clipboard_data_protected_message)
            )
            setClipData(protectionMessageClip, "Failed to set the protected message to clipboard:")
            saveProtectedData(text)
        } else {
            // Clearing the flag makes later pastes read the live clipboard again.
            dataProtectedOnCopyOrCut = false
            val clip = ClipData.newPlainText("", text)
            setClipData(clip, "Failed to set the clipboard content:")
        }
    }

    /**
     * Bridge for the injected script; methods marked JavascriptInterface are called from the
     * WebView's own background thread, not the main thread.
     */
    open inner class JsWebInterface {
        @JavascriptInterface
        fun onPaste() = getText()

        @JavascriptInterface
        fun onCopyOrCut(text : String) {
            setText(text)
        }
    }

    private fun switchToSdkSharedPreferences() {
        // The store is named after the master key alias plus SHARED_PREFERENCES_SUFFIX.
        val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        application.getSharedPreferences(masterKey + SHARED_PREFERENCES_SUFFIX, Context.MODE_PRIVATE)?.let { sharedPreferences ->
            if (sharedPreferences.contains("clipboard-protection-enabled")) {
                sdkSharedPreferences?.let {
                    if (!it.contains(CLIPBOARD_PROTECTION_ENABLED)) {
                        it.edit().putBoolean(
                            CLIPBOARD_PROTECTION_ENABLED,
                            sharedPreferences.getBoolean("clipboard-protection-enabled", false)
                        ).apply()
                    }
                }
                sharedPreferences.edit().clear().apply()
            }
            // The backing XML file is deleted on every call, whether or not anything was migrated.
            File("${application.filesDir.parent}/shared_prefs/$masterKey${SHARED_PREFERENCES_SUFFIX}.xml").delete()
        }
    }

    companion object {
        /**
         * Name under which the script expects the JsWebInterface object.
         */
        const val JS_FUNC_ACCESS_NAME = "BTPAndroidSDK_ClipboardProtectionService"
        private const val CLIPBOARD_PROTECTION_ENABLED  = "BTPAndroidSDK-SAPclipboard-protection-enabled"
        private const val KEY_FOR_CLIPBOARD_DATA = "BTPAndroidSDK-SAPclipboard-protected-data"
        private const val SHARED_PREFERENCES_SUFFIX = "_localSecurityStore##"
        private val logger: Logger = LoggerFactory.getLogger(ClipboardProtectionService::class.java)
    }
}
