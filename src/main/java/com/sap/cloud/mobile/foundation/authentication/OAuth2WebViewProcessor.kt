package com.sap.cloud.mobile.foundation.authentication

import android.net.Uri
import com.sap.cloud.mobile.foundation.model.AbstractOAuthClient
import com.sap.cloud.mobile.foundation.model.OAuthConfig
import java.io.IOException
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Authenticates using the OAuth2 `Authorization Code Flow` process to obtain an OAuth2 access token. Opens a browser
 * window within the app for the end user to supply their credentials. The window is autoclosed when the
 * authentication is completed. Reopens the window and requests for user credentials if the
 * [OAuth2Processor.authenticate] method is called again.
 *
 * The following shows a typical flow:
 *  1. Create [OAuth2WebViewProcessor] with [OAuthConfig] and call [OAuth2WebViewProcessor.authenticate]
 *  1. [OAuth2WebViewProcessor.authenticate] opens a WebViewActivity with the authorization code URL
 *  1. User enters credentials and the identity provider redirects to the WebViewActivity
 *  1. When the redirect URL matches the OAuth2 redirect URL, [OAuth2WebViewProcessor.authenticate] closes the WebViewActivity
 *  1. [OAuth2WebViewProcessor.authenticate] then requests an [OAuth2Token] from the token URL
 *
 * If two-factor auth (2FA) is required, the identity provider will open a new webpage to the user to enter the authentication
 * code. This page will open within the existing WebViewActivity instance to continue to authenticate the user.
 */
class OAuth2WebViewProcessor : OAuth2Processor {

    /**
     * The instance of the iBack press callback.
     */
    private var iBackPress: IBackPress? = null

    /**
     * The provider of the client certificates.
     */
    private var certificateProvider: CertificateProvider? = null

    /**
     * Authenticate using the url provided by this object as part of the constructor.
     * @return The token.
     * @throws IOException if authentication or request for token fails.
     */
    @Throws(IOException::class)
    override fun authenticate(): OAuth2Token  {
        // Blocks on the latch until the WebView is dismissed, so this must never run on the main
        // thread, or the UI that counts the latch down could not run.
        ThreadSafety.checkWorker()

        // Counted down once, only by onDismiss; every exit path of the WebView must end in a
        // dismissal or this call waits forever.
        val latch = CountDownLatch(1)
        val activity = AppLifecycleCallbackHandler.getInstance().activity
        if (activity == null) {
            logger.warn("Foreground activity is not available; Cannot show UI to authenticate.")
            throw IOException("No foreground activity to show UI")
        }
        if (!AuthenticationUiCallbackManager.allowShowingUiToAuthenticate()) {
            logger.debug("AuthenticationUiCallback did not allow showing UI to authenticate the user.")
            throw IOException ("AuthenticationUiCallback did not allow showing UI to authenticate the user.")
        }

        // One-element arrays let the listener callbacks hand the code or the error back to this
        // frame after the latch is released.
        val codes = arrayOfNulls<String?>(1)
        val errors = arrayOfNulls<OAuth2Exception?>(1)
        // Set before the WebView starts so its connections can use the client certificate; cleared
        // in the finally block below.
        WebViewAuth.setCertificateProvider(certificateProvider)

        val listener = object : WebViewActivity.WebViewListener {
            var closed = false

            override fun shouldOverrideUrlLoading(uri: Uri): Boolean {
                val redirectUrl = this@OAuth2WebViewProcessor.oAuthClient.redirectURL.lowercase()
                val uriString = uri.toString().lowercase()
                // Compared in lowercase and only with a following "?" or "/?", so a URL that
                // merely begins with the redirect text, such as redirect + "x", is not taken as
                // the redirect.
                if (uriString.startsWith(redirectUrl + "?") || uriString.startsWith("$redirectUrl/?")) {
                    logger.debug("OAuth2 redirect URI found")
                    codes[0] = uri.getQueryParameter("code")
                    // A code takes priority: when a code is present, any error parameter in the
                    // same URL is ignored.
                    if (codes[0] != null) {
                        closed = true
                        closeWebView()
                    } else {
                        val error = uri.getQueryParameter("error")
                        // A redirect with neither code nor error is still loaded and leaves the
                        // WebView open.
                        if (error != null) {
                            logger.error("Authorization failed with error $error")
                            errors[0] = OAuth2Exception(
                                error,
                                uri.getQueryParameter("error_description"),
                                uri.getQueryParameter("error_uri"),
                                uri.getQueryParameter("state")
                            )
                            closed = true
                            closeWebView()
                        }
                    }
                }
                // True stops the WebView from loading the redirect URL; once closed is set, every
                // later URL is blocked too.
                return closed
            }

            override fun onNavigationStart(uri: Uri) {
                // If there is no foreground activity, consent is not asked and navigation goes on.
                AppLifecycleCallbackHandler.getInstance().activity?.let {
                    val scope = MainScope()
                    scope.launch {
                        // The consent check runs on the main thread; a refusal closes the WebView
                        // with no code or error, which later surfaces as a user cancel.
                        if (!AuthenticationUiCallbackManager.getConsentToAuthenticate(it, uri)) {
                            // cancels the authentication as authentication was denied
                            closed = true
                            closeWebView()
                        }
                    }
                }
            }

            override fun onDismiss() {
                latch.countDown()
            }
        }

        // Start the WebView activity with the authorization URL.
        val startIntent = WebViewActivity.createStartIntent(activity, getAuthenticationUri(), listener, iBackPress)
        activity.startActivity(startIntent)

        try {
            // Wait for the WebView to be dismissed.
            latch.await()
        } catch (exception: InterruptedException) {
            // Restores the interrupt flag before converting to IOException so that callers can
            // still see the interruption.
            logger.error("Interrupted while waiting for WebView: ${exception.message}", exception)
            Thread.currentThread().interrupt()
            throw IOException("Interrupted while waiting for WebView", exception)
        } finally {
            // Cleared on every exit, including interruption, so a later WebView does not inherit
            // this provider.
            WebViewAuth.setCertificateProvider(null)
        }

        // An error reported by the identity provider is thrown as is, ahead of any code check.
        errors[0]?.let {
            throw it
        }
        // Without an error, a missing code means the user canceled
        codes[0]?.let {
            // The code is exchanged at the token endpoint on this worker thread; failures there
            // propagate from requestToken.
            return requestToken(it)
        } ?: run {
            logger.error("Authorization flow canceled by user")
            throw IOException("Authorization flow canceled by user")
        }
    }

    /**
     * Calling this method allows authentication to be cancelled if a web view is being displayed.
     */
    override fun cancelAuthentication() {
        // Only closes the WebView; authenticate then wakes through onDismiss and throws the cancel
        // IOException, because no code was stored.
        closeWebView()
    }

    /**
     * Finish WebView Activity in Host application
     */
    protected fun closeWebView() {
        val activity = AppLifecycleCallbackHandler.getInstance().activity
        if (activity != null) {
            (activity as? WebViewActivity)?.finishWebview()
            val closeIntent = WebViewActivity.createFinishIntent(activity)
            activity.startActivity(closeIntent)
        } else {
            logger.warn("Foreground activity is not available.")
        }
    }

    /**
     * Initialize with OAuth configuration.
     * @param oauth2Configuration The configuration for OAuth.
     */
    @Deprecated(message = "Deprecated in 3.4", replaceWith = ReplaceWith("OAuth2WebViewProcessor(oAuthConfig)"))
    constructor(oauth2Configuration: OAuth2Configuration) : super(oauth2Configuration)

    /**
     * Initialize with OAuth configuration, and an OkHttp client object.
     * @param oauth2Configuration The configuration for OAuth.
     * @param client The OkHttpClient object to use for all network communication.
     */
    @Deprecated(
        message = "Deprecated in 3.4",
        replaceWith = ReplaceWith("OAuth2WebViewProcessor(oAuthConfig, oAuthClient)")
    )
    constructor(oauth2Configuration: OAuth2Configuration, client: OkHttpClient) :
            super(oauth2Configuration, client)

    /**
     * Initialize with OAuth configuration, and an iBackPress object.
     * @param oauth2Configuration The configuration for OAuth.
     * @param iBackPress The iBackPress object for Webview activity url interception.
     */
    @Deprecated(
        message = "Deprecated in 3.4",
        replaceWith = ReplaceWith("OAuth2WebViewProcessor(oAuthConfig, oAuthClient, client, certificateProvider, iBackPress)")
    )
    constructor(oauth2Configuration: OAuth2Configuration, iBackPress: IBackPress) :
            super(oauth2Configuration) {
        this.iBackPress = iBackPress
    }

    /**
     * Initialize with OAuth configuration and certificate provider.
     * @param oauth2Configuration The configuration for OAuth.
     * @param certificateProvider -- Provides information on certificates for MTLS connections
     */
    @Deprecated(
            message = "Deprecated in 3.4",
            replaceWith = ReplaceWith("OAuth2WebViewProcessor(oAuthConfig, oAuthClient, client, certificateProvider)")
    )
    /**
     * Delegates to the single-argument constructor, so iBackPress stays null.
     */
    constructor(oauth2Configuration: OAuth2Configuration, certificateProvider: CertificateProvider) :
            this(oauth2Configuration) {
        this.certificateProvider = certificateProvider
    }

    /**
     * Initialize with OAuth configuration, certificate provider, and an iBackPress instance.
     * @param oauth2Configuration The configuration for OAuth.
     * @param certificateProvider -- Provides information on certificates for MTLS connections.
     * @param iBackPress The iBackPress object for Webview activity url interception.
     */
    @Deprecated(
        message = "Deprecated in 3.4",
        replaceWith = ReplaceWith("OAuth2WebViewProcessor(oAuthConfig, oAuthClient, client, certificateProvider, iBackPress)")
    )
    /**
     * The certificate provider and iBackPress are set after the delegated constructor has run.
     */
    constructor(oauth2Configuration: OAuth2Configuration, certificateProvider: CertificateProvider, iBackPress: IBackPress) :
            this(oauth2Configuration) {
        this.certificateProvider = certificateProvider
        this.iBackPress = iBackPress
    }

    /**
     * Initialize with OAuth configuration, certificate provider, and an OkHttpClient instance.
     * @param oauth2Configuration The configuration for OAuth.
     * @param certificateProvider -- Provides information on certificates for MTLS connections
     * @param client The client object to use in all network operations.
     */
    @Deprecated(
            message = "Deprecated in 3.4",
            replaceWith = ReplaceWith("OAuth2WebViewProcessor(oAuthConfig, oAuthClient, client, certificateProvider, iBackPress)")
    )
    constructor(oauth2Configuration: OAuth2Configuration, certificateProvider: CertificateProvider, client: OkHttpClient) :
            super(oauth2Configuration, client) {
        this.certificateProvider = certificateProvider
    }

    /**
     * Initializes the OAuth processor with configuration, client, client certificate provider, and back press.
     *
     * @param oAuthConfig config information that specifies details for connecting to the OAuth service
     * @param oAuthClient a client provided by OAuth service
     * @param client the client object to use in all network operations
     * @param certificateProvider -- Provides information on certificates for MTLS connections
     * @param iBackPress The iBackPress object for Webview activity url interception.
     */
    @JvmOverloads
    constructor(
        oAuthConfig: OAuthConfig,
        oAuthClient: AbstractOAuthClient? = null,
        client: OkHttpClient? = null,
        certificateProvider: CertificateProvider? = null,
        iBackPress: IBackPress? = null
    ) : super(oAuthConfig, oAuthClient, client) {
        this.certificateProvider = certificateProvider
        this.iBackPress = iBackPress
    }
}
