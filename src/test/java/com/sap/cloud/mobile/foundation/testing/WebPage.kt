/*
 * Plays a WebView's page loading for tests of WebViewActivity, using OkHttp with automatic
 * redirects turned off so each hop is seen. navigate is the loop. For a URL reached by redirect or
 * by form post, it first asks the WebViewClient whether to override. It then reports
 * onPageStarted, sends the request with the CookieManager's cookies and follows any Location
 * header. A redirect to a non-HTTP URL is handed to the client and ends navigation there. Cookies
 * are read before each request and stored after it, so a cookie set by one hop reaches the next.
 */
package com.sap.cloud.mobile.foundation.testing

import android.app.Activity
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.sap.cloud.mobile.foundation.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.robolectric.Shadows.shadowOf

/**
 * The device's WebView inside the SDK's WebViewActivity: it loads pages over HTTP, keeping cookies
 * in the CookieManager as the WebView does, and tells the activity's WebViewClient each navigation
 * (onPageStarted for each page, shouldOverrideUrlLoading for each redirect and link).
 */
class WebPage(private val activity: Activity) {

    private val webView: WebView = activity.findViewById(R.id.webview)
    private val client: WebViewClient = shadowOf(webView).webViewClient
    /**
     * Redirects are turned off so navigate can show each hop to the client.
     */
    private val http = OkHttpClient.Builder().followRedirects(false).build()
    private val cookies = CookieManager.getInstance()

    /** The URL the activity asked the WebView to load. */
    val startUrl: String get() = shadowOf(webView).lastLoadedUrl

    /** Loads the start page; returns the URL where navigation stopped. */
    fun load(): String = navigate(Request.Builder().url(startUrl).build(), redirected = false)

    /** The person submits the page's form with [fields] to [url]. */
    fun submit(url: String, fields: Map<String, String>): String {
        val form = FormBody.Builder().apply { fields.forEach { (k, v) -> add(k, v) } }.build()
        // A form post is treated like a redirect here, so the client is asked whether to override
        // its URL first.
        return navigate(Request.Builder().url(url).post(form).build(), redirected = true)
    }

    private fun navigate(first: Request, redirected: Boolean): String {
        var request = first
        var viaRedirect = redirected
        while (true) {
            val url = request.url.toString()
            // If the client takes over the URL, navigation stops there without loading it.
            if (viaRedirect && client.shouldOverrideUrlLoading(webView, requestOf(url))) return url
            client.onPageStarted(webView, url, null)
            // Handling onPageStarted may finish the activity. In that case nothing more is loaded.
            if (activity.isFinishing) return url
            val response = send(request)
            val location = response.header("Location")
            // Only the status and the Location header are used, so the body is never read and the
            // response is closed at once.
            response.close()
            if (response.isRedirect && location != null) {
                val next = request.url.resolve(location)?.toString() ?: location
                // A URL that does not start with http is passed only to shouldOverrideUrlLoading.
                // Its answer is ignored, and the URL is returned as the place where navigation
                // stopped.
                if (!next.startsWith("http")) {
                    client.shouldOverrideUrlLoading(webView, requestOf(next))
                    return next
                }
                // Every redirect that is followed becomes a GET, even after a POST.
                request = Request.Builder().url(next).build()
                viaRedirect = true
            } else {
                // A response that is not a redirect, or a redirect without a Location header, ends
                // navigation at the current URL.
                return url
            }
        }
    }

    private fun send(request: Request): Response {
        val url = request.url.toString()
        // Any cookies stored for the URL go into a single Cookie header.
        val withCookies = cookies.getCookie(url)?.let { request.newBuilder().header("Cookie", it).build() } ?: request
        return http.newCall(withCookies).execute().also { response ->
            response.headers("Set-Cookie").forEach { cookies.setCookie(url, it) }
        }
    }

    companion object {
        /** A main-frame redirect to [url], as WebView hands it to its client. */
        fun requestOf(url: String) = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders(): Map<String, String> = emptyMap()
        }
    }
}
