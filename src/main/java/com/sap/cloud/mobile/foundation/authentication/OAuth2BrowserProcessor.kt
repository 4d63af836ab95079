/*
 * Runs the OAuth2 authorization-code flow outside the app by starting an authorization activity
 * and blocking until that activity's Messenger delivers the redirect URI. A latch and a one-slot
 * array, written on a dedicated HandlerThread, carry the reply from the handler to the waiting
 * thread, and cancelAuthentication releases the same latch early. After the wait, a code in the
 * URI becomes a token request, an error becomes an OAuth2Exception, and anything else counts as a
 * cancel.
 */
package com.sap.cloud.mobile.foundation.authentication

import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Messenger
import com.sap.cloud.mobile.foundation.model.AbstractOAuthClient
import com.sap.cloud.mobile.foundation.model.OAuthConfig
import java.io.IOException
import java.util.concurrent.CountDownLatch
import okhttp3.OkHttpClient

/**
 * Authenticates using the OAuth2 `Authorization Code Flow` in a Chrome Custom Tab or in the device's
 * browser, outside the app.
 *
 * The following shows a typical flow:
 *  1. [authenticate] starts [OAuth2AuthorizationActivity] with the authorization URL and a [Messenger]
 *  1. The activity opens the URL in a custom tab or the browser, where the user signs in
 *  1. The identity provider redirects to the client's redirect URL, which [OAuth2RedirectActivity]
 *  receives and hands back to [OAuth2AuthorizationActivity], which sends it through the messenger
 *  1. [authenticate] takes the code from the redirect URL and requests an [OAuth2Token] from the token URL
 *
 * The app's manifest must route the redirect URL to [OAuth2RedirectActivity].
 *
 * @param config config information that specifies details for connecting to the OAuth service
 * @param client the OAuth client to use, the first client of the configuration if `null`
 * @param okHttpClient the client object to use in all network operations
 * @param oAuthAuthenticationOption [OAuth2WebOption.CCT] or [OAuth2WebOption.BROWSER]
 * @property browserWhitelist the browsers allowed to show the sign-in page
 * @property preferredBrowser the browser to use when it is allowed and available
 */
class OAuth2BrowserProcessor(
    config: OAuthConfig,
    client: AbstractOAuthClient? = null,
    okHttpClient: OkHttpClient? = null,
    private val oAuthAuthenticationOption: OAuth2WebOption = OAuth2WebOption.CCT,
    val browserWhitelist: BrowserWhitelist = BrowserWhitelist.getDefault(),
    val preferredBrowser: BrowserDetails? = null
) : OAuth2Processor(config, client, okHttpClient) {

    /**
     * The latch the running [authenticate] waits on; [cancelAuthentication] releases it.
     */
    @Volatile
    private var latch: CountDownLatch? = null

    /**
     * Opens the authorization URL in a custom tab or the browser and waits, on this worker thread,
     * for the redirect.
     *
     * @return The token.
     * @throws OAuth2Exception if the redirect carries an error.
     * @throws IOException if the flow cannot be shown, is canceled, or the token request fails.
     */
    @Throws(IOException::class)
    override fun authenticate(): OAuth2Token {
        // authenticate blocks on the latch below until a redirect or a cancel arrives, so it must
        // not hold the calling thread that drives the UI.
        ThreadSafety.checkWorker()

        // The authorization activity can only be started from an activity that is in the
        // foreground.
        val activity = AppLifecycleCallbackHandler.getInstance().activity
        if (activity == null) {
            logger.warn("Foreground activity is not available; Cannot show UI to authenticate.")
            throw IOException("No foreground activity to show UI")
        }
        if (!AuthenticationUiCallbackManager.allowShowingUiToAuthenticate()) {
            logger.debug("AuthenticationUiCallback did not allow showing UI to authenticate the user.")
            throw IOException("AuthenticationUiCallback did not allow showing UI to authenticate the user.")
        }

        // Each call gets a fresh latch, which is published to the volatile field before the
        // activity starts, so a cancel from another thread finds it.
        val latch = CountDownLatch(1)
        this.latch = latch
        // The handler thread writes the slot before countDown, and the memory rules of
        // CountDownLatch make that write visible to this thread once await returns.
        val responses = arrayOfNulls<Uri?>(1)
        // The messages arrive on a thread of their own, so they are received even while the main
        // thread is busy; a message without a Uri means the flow was canceled.
        val handlerThread = HandlerThread("OAuth2BrowserProcessor").apply { start() }
        val messenger = Messenger(Handler(handlerThread.looper) { message ->
            responses[0] = message.obj as Uri?
            latch.countDown()
            true
        })

        // The web option travels as its enum name.
        val startIntent = OAuth2AuthorizationActivity.createStartIntent(
            activity, getAuthenticationUri(), messenger, browserWhitelist, preferredBrowser
        ).putExtra(OAuth2AuthorizationActivity.KEY_BROWSER_OPTION, oAuthAuthenticationOption.name)
        activity.startActivity(startIntent)

        try {
            latch.await()
        } catch (exception: InterruptedException) {
            logger.error("Interrupted while waiting for the authorization response: ${exception.message}", exception)
            // The interrupt flag is set again, so callers further up still see the interruption.
            Thread.currentThread().interrupt()
            throw IOException("Interrupted while waiting for the authorization response", exception)
        } finally {
            // Clearing the field makes a later cancelAuthentication a no-op; quitSafely ends the
            // handler thread once the messages already due are handled.
            this.latch = null
            handlerThread.quitSafely()
        }

        // The slot stays null after a cancel or a message without a Uri; a redirect with neither
        // code nor error falls through to the canceled case too.
        val response = responses[0]
        // As in the web view flow, a code wins over an error in the same redirect.
        response?.getQueryParameter("code")?.let {
            logger.debug("OAuth2 authorization code received")
            // For example, a redirect to "...?code=abc&state=x" asks the token endpoint for a
            // token with "abc".
            return requestToken(it)
        }
        response?.getQueryParameter("error")?.let { error ->
            logger.error("Authorization failed with error $error")
            throw OAuth2Exception(
                error,
                response.getQueryParameter("error_description"),
                response.getQueryParameter("error_uri"),
                response.getQueryParameter("state")
            )
        }
        logger.error("Authorization flow canceled by user")
        throw IOException("Authorization flow canceled by user")
    }

    /**
     * Stops waiting for the redirect; the running [authenticate] then fails as canceled. The custom
     * tab or browser itself belongs to another app and stays open.
     */
    override fun cancelAuthentication() {
        // This does nothing when no authenticate is running, and counting down a latch that was
        // already released has no effect.
        latch?.countDown()
    }
}
