/*
 * Base class of the flow tests. For each test it sets up a fresh process state: a device id,
 * encryption, reset WorkManager and process-lifecycle statics, and the androidx.startup provider.
 * It owns a stub server per test instance and tears the process state down again in stopFlows.
 * Tests start a flow from a host activity and receive the result in a FlowResult. The base creates
 * each activity the flow starts through launched, and every activity it builds is tracked for
 * destruction. waitFor is the one waiting primitive: it drains the main looper and polls a probe,
 * since the flows also do work on real threads. tap, waitForStep, dialog and the browser helpers
 * build on it or stand in for the person and the sign-in page.
 */
package com.sap.cloud.mobile.flowv2.core

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.sap.cloud.mobile.flowv2.ext.FlowOptions
import com.sap.cloud.mobile.foundation.authentication.WebViewActivity
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.EncryptionUtil
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.testing.WebPage
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.MobileServicesServer

/**
 * Base of the flows' tests: the stub Mobile Services server for the application, the app's process
 * start (the manifest's androidx.startup provider and its initializers), and the way an app
 * starts a flow: Flow.start from the app's activity, whose started FlowActivity is then created. A
 * person's part (taps, typing, the sign-in page) and the device's answers are fed in where the
 * project's code receives them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class FlowTestBase {

    companion object {
        const val APP_ID = "com.sap.flows.test"
        const val DEVICE_ID = "a1b2c3d4e5f60718"
        /** The OAuth client's redirect, which the app's manifest routes to OAuth2RedirectActivity. */
        const val REDIRECT_URL = "com.sap.appgyver.standalone.release://oauth2redirect"
        /**
         * PASSCODE has 8 characters and contains digits, so it meets POLICY's minimum length of 8
         * and its digit rule.
         */
        const val PASSCODE = "abcd1234"
        const val POLICY = """{"passwordPolicyEnabled":true,"passwordPolicyMinLength":8,"passwordPolicyDigitRequired":true,"passwordPolicyRetryLimit":3}"""
    }

    protected lateinit var app: Application
    /**
     * JUnit builds a new test instance for every test, so each test gets its own server, which
     * stopFlows stops.
     */
    protected var server = MobileServicesServer(APP_ID)
    /**
     * Every activity built through track, kept so stopFlows can destroy them all, the last created
     * first.
     */
    private val activities = mutableListOf<ActivityController<*>>()

    /** What the flow handed back to the activity that started it. */
    class FlowResult {
        // Stays null until the flow's callback runs; waitForResult polls it.
        var resultCode: Int? = null
        var data: Intent? = null
    }

    @Before
    fun startFlows() {
        // Setting the system property flows.log to "1" sends Robolectric's log output to the
        // console.
        if (System.getProperty("flows.log") == "1") org.robolectric.shadows.ShadowLog.stream = System.out
        app = RuntimeEnvironment.getApplication()
        // The device's id, as a device has one.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        // Initialized before the startup provider runs, so the initializers find encryption ready.
        EncryptionUtil.initialize(app)
        // The app's process start: Android creates the manifest's androidx.startup provider, which runs
        // the start-up initializers (FlowInitializer, the process lifecycle, WorkManager ...); Robolectric
        // creates content providers only when asked. WorkManager's instance and the process lifecycle's
        // state are static and outlive the test's process: they start afresh, as in a new process.
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            // Clears WorkManager's static singletons through reflection, so the startup provider
            // builds a new instance for this test.
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        val process = ProcessLifecycleOwner.get()
        // Puts ProcessLifecycleOwner back to a fresh state: a new registry, zero counters, and the
        // pause and stop marked as already sent.
        mapOf("registry" to LifecycleRegistry(process), "startedCounter" to 0, "resumedCounter" to 0,
            "pauseSent" to true, "stopSent" to true).forEach { (name, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(process, value)
        }
        // The authority is the package name plus ".androidx-startup". Creating the provider runs
        // the start-up initializers, as a process start would.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    @After
    fun stopFlows() {
        // Destroyed in reverse order, so a launched activity goes before the activity that started
        // it. runCatching keeps one failing or already destroyed activity from stopping the rest
        // of the cleanup.
        activities.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
        // The registry's reset suspends, so it runs blocking here. The flow context is replaced
        // afterwards, so the next test starts with an empty one.
        runBlocking { FlowContextRegistry.reset() }
        FlowContextRegistry.flowContext = FlowContext()
        ClientProvider.clear()
        SettingsProvider.clear()
        SDKInitializer.reset()
    }

    /**
     * The app's process ends and starts again: the user's store is closed, the process-wide HTTP client
     * and settings and the flow context are gone, and the start-up initializers run again.
     */
    protected fun restartApp() {
        // The store is closed before the process-wide state is cleared. FlowInitializer.create is
        // then called directly, as the startup provider would call it in a new process.
        runBlocking { FlowContextRegistry.userStoreManager.closeStore() }
        ClientProvider.clear()
        SettingsProvider.clear()
        FlowContextRegistry.flowContext = FlowContext()
        SDKInitializer.reset()
        FlowInitializer().create(app)
    }

    protected fun appConfig(): AppConfig = AppConfig.createAppConfigFromJsonString(server.appConfigJson())

    /** The options of the tests' flows: the notification notice (F11) only where asked for. */
    protected fun options(): FlowOptions.Builder = FlowOptions.Builder().setNeedNotificationPermission(false)

    /**
     * config defaults to the server's own configuration, so the flow signs in to the stub server.
     */
    protected fun context(config: AppConfig = appConfig()): FlowContextBuilder =
        FlowContextBuilder().setApplication(config).setFlowOptions(options().build())

    /**
     * Adds the controller to the tracked list and returns it unchanged, so it can wrap a builder
     * chain in place.
     */
    protected fun <T : Activity> track(controller: ActivityController<T>): ActivityController<T> =
        controller.also { activities.add(it) }

    /** The app's activity that starts flows. */
    protected fun hostActivity(): Activity = track(Robolectric.buildActivity(AppCompatActivity::class.java).setup()).get()

    /** Starts the flow from [host] as an app does and creates the FlowActivity it launches. */
    protected fun startFlow(flowContext: FlowContext, result: FlowResult = FlowResult(), host: Activity = hostActivity()): FlowActivity {
        // The callback only stores the code and data. Tests read them later through waitForResult,
        // which polls until the code is set.
        Flow.start(host, flowContext) { _, resultCode, data ->
            result.resultCode = resultCode
            result.data = data
        }
        // Flow.start only starts the FlowActivity; it exists only once launched builds it from the
        // recorded intent.
        return launched(host, FlowActivity::class.java)
    }

    /** The activities the test created that are not destroyed yet. */
    protected fun activities(): List<ActivityController<*>> = activities.toList()

    /**
     * first throws NoSuchElementException when the activity was not built through track.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : Activity> controllerOf(activity: T): ActivityController<T> =
        activities.first { it.get() === activity } as ActivityController<T>

    /** Creates the activity of [type] that [from] started, as Android does. */
    protected fun <T : Activity> launched(from: Activity, type: Class<T>): T {
        // Each poll takes the next intent that from started; the probe returns it only when its
        // component class is type.
        val intent = waitFor("${type.simpleName} to be started") {
            shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == type.name }
        }
        // setup takes the activity through create, start and resume, as Android would for a
        // started activity.
        return track(Robolectric.buildActivity(type, intent).setup()).get()
    }

    /** Runs the main looper until [probe] gives a value (background work of the flows runs on real threads). */
    protected fun <T> waitFor(what: String, timeoutMs: Long = 15000, probe: () -> T?): T {
        // The deadline is measured in wall-clock time, because the background threads run in real
        // time, not on the looper's clock.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // The probe runs after the looper is drained, so the main-thread work posted by
            // background threads is done before the check. The first non-null value ends the wait.
            probe()?.let { return it }
            // fail throws an AssertionError, which is the only way out of the loop besides a
            // value.
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            // The short sleep gives the background threads time between polls.
            Thread.sleep(5)
        }
    }

    /** A person's tap, some time after the screen came up (the flows ignore taps in quick succession). */
    protected fun tap(view: View) {
        // Advancing the main looper's clock by 3 seconds before the click gets past the flows'
        // guard against taps in quick succession.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        view.performClick()
    }

    /** The step the flow shows. */
    protected fun currentStep(flow: FlowActivity): Fragment? =
        flow.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    /**
     * The type is reified, so the step can be checked with as?. The step only counts once it is
     * resumed. The wait fails at once if the flow finishes first, and the timeout message names
     * the step that is showing instead.
     */
    protected inline fun <reified T : Fragment> waitForStep(flow: FlowActivity): T =
        waitFor("step ${T::class.simpleName} (showing ${currentStep(flow)?.javaClass?.simpleName})") {
            if (flow.isFinishing) fail("The flow ended before step ${T::class.simpleName}")
            (currentStep(flow) as? T)?.takeIf { it.isResumed }
        }

    /**
     * Finds a view inside a fragment's own view by id; requireView throws when the fragment has no
     * view.
     */
    protected fun <V : View> Fragment.view(id: Int): V = requireView().findViewById(id)

    /** The dialog the flow shows for an interrupt event. */
    protected fun dialog(flow: FlowActivity): AlertDialog = waitFor("a dialog") {
        (flow.supportFragmentManager.fragments.lastOrNull { it is DialogFragment } as? DialogFragment)
            ?.dialog?.takeIf { it.isShowing } as? AlertDialog
    }

    /**
     * The !! fails with a NullPointerException when the dialog has no message view.
     */
    protected val AlertDialog.message: String get() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Polls until the flow's callback has stored a result code and returns that code.
     */
    protected fun waitForResult(result: FlowResult): Int = waitFor("the flow's result") { result.resultCode }

    // ------------------------------------------------------------------ the sign-in page

    /** One answer of the sign-in server to the browser: its status, redirect and cookies. */
    class Page(val status: Int, val location: String?, val cookies: List<String>)

    /** What the browser engine does for the page: one request, redirects not followed. */
    protected fun browse(url: String, form: Map<String, String>? = null, cookie: String? = null): Page {
        /**
         * A new request each call; the cookie header and the form body are added only when given,
         * and a form turns it into a POST.
         */
        val request = Request.Builder().url(url)
        cookie?.let { request.header("Cookie", it) }
        form?.let { request.post(FormBody.Builder().apply { it.forEach { (k, v) -> add(k, v) } }.build()) }
        /**
         * A new client for every call, with no cookie jar and no redirect following, so each
         * answer comes back as is and cookies travel only through the cookie argument.
         */
        return OkHttpClient.Builder().followRedirects(false).build().newCall(request.build()).execute().use {
            // Each Set-Cookie value is cut at its first ';', so "sid=1; Path=/" becomes "sid=1",
            // ready to send back in a Cookie header.
            Page(it.code, it.header("Location"), it.headers("Set-Cookie").map { c -> c.substringBefore(';') })
        }
    }

    /** The person types the name and password into the OAuth sign-in page; gives the redirect to the app. */
    protected fun signInOnPage(authorizeUrl: String, user: String, password: String): String =
        browse(authorizeUrl, mapOf("username" to user, "password" to password)).location!!

    /** The web view activity a sign-in started from [from], and its web view. */
    protected fun webView(from: Activity): Pair<WebViewActivity, WebView> {
        // The web view activity is created from the intent that from started; its web view is
        // found by the foundation library's webview id.
        val activity = launched(from, WebViewActivity::class.java)
        return activity to activity.findViewById(com.sap.cloud.mobile.foundation.R.id.webview)
    }

    /** The web view hands a navigation to its client, as WebView does for a link or redirect. */
    protected fun WebView.navigate(url: String): Boolean =
        shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, WebPage.requestOf(url))

    /** The web view activity finishes on the intent the sign-in sends it; Android then destroys it. */
    protected fun closeWebView(activity: WebViewActivity) {
        // Looked up before waiting, so an activity that was not tracked fails at once.
        val controller = controllerOf(activity)
        val close = waitFor("the web view's close intent") { shadowOf(activity).nextStartedActivity }
        // The close intent is delivered as a new intent to the running activity, which makes it
        // finish.
        controller.newIntent(close)
        waitFor("the web view to finish") { activity.isFinishing.takeIf { it } }
        controller.pause().stop().destroy()
        // Removed from the tracked list once destroyed, so stopFlows does not destroy it a second
        // time.
        activities.remove(controller)
    }

    /**
     * Puts each cookie into the web view's CookieManager for url, so a later page load in the web
     * view sends it.
     */
    protected fun storeCookies(url: String, cookies: List<String>) =
        cookies.forEach { CookieManager.getInstance().setCookie(url, it) }
}
