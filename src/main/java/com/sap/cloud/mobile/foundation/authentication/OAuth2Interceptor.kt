/*
 * An OkHttp interceptor that puts a stored bearer token on outgoing requests. It detects
 * authentication challenges from the server: a 401 whose WWW-Authenticate names bearer, or a 400
 * carrying the x-smp-authentication-status header. When it sees one, it obtains a new token and
 * replays the request once. Tokens are read and written in the token store using the full request
 * URL as the key. Getting a token goes through performFlow, which runs one flow at a time across
 * threads: it reuses a token another flow stored, then tries a refresh, and only then calls the
 * processor's authenticate. Requests tagged with OAuth2Processor.Tag are the processor's own token
 * calls, so they skip header handling and challenge handling.
 */
package com.sap.cloud.mobile.foundation.authentication

import com.sap.cloud.mobile.foundation.common.NoAuthorizationTag
import com.sap.cloud.mobile.foundation.common.SilentCallTag
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.networking.HttpException
import com.sap.cloud.mobile.foundation.user.UserSessionService
import java.io.IOException
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http2.StreamResetException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * This interceptor performs OAuth 2.0 authentication.
 */
class OAuth2Interceptor @JvmOverloads constructor(
    val oauth2Processor: OAuth2Processor,
    val tokenStore: OAuth2TokenStore = OAuth2TokenInMemoryStore()
) : Interceptor {

    /**
     * This is null unless the processor is an OAuth2BrowserProcessor.
     */
    internal val browserWhiteList: BrowserWhitelist?
        get() {
            return (oauth2Processor as? OAuth2BrowserProcessor)?.browserWhitelist
        }

    /**
     * This is null unless the processor is an OAuth2BrowserProcessor.
     */
    internal val preferredBrowser: BrowserDetails?
        get() {
            return (oauth2Processor as? OAuth2BrowserProcessor)?.preferredBrowser
        }

    /**
     * Holds the call whose flow currently owns flowLock. It is set right after the lock is taken
     * and cleared in performFlow's finally block. It is volatile so other threads read the current
     * value without taking the lock.
     */
    @Volatile
    var authenticatingCall: Call? = null
        private set

    /**
     * Only cloneSilent sets this. When it is true, performFlow never calls authenticate and throws
     * IOException instead.
     */
    private var silent: Boolean = false
    private val flowLock = ReentrantLock()
    /**
     * Holds calls that are blocked waiting for flowLock. Each call is added before lock() and
     * removed as soon as it holds the lock.
     */
    private val queue = ConcurrentLinkedQueue<Call>()

    /**
     * Returns a read-only view backed by the live queue, not a snapshot.
     */
    fun getQueuedCalls() = Collections.unmodifiableCollection(queue)

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var response: Response? = null
        // A non-null tag marks a token-endpoint request sent by the processor. Such a request is
        // sent unchanged and is never treated as a challenge.
        val tag = request.tag(OAuth2Processor.Tag::class.java)

        var currentToken: OAuth2Token? = null

        if (tag == null) {
            val key = request.url.toString()

            // If the stored entry cannot be read, it is deleted so later lookups start clean, and
            // the request goes out without a token.
            try {
                currentToken = tokenStore.getToken(key)
            } catch (x: Exception) {
                logger.warn("Failed to retrieve token from db: " + x.message)
                tokenStore.deleteToken(key)
            }

            // The stored token is added only when the processor does not report the URL as
            // authenticated and the request lacks NoAuthorizationTag. An Authorization header the
            // caller already set is kept. In every other case the header is stripped.
            if (!oauth2Processor.isAuthenticated(request.url) && null == request.tag(NoAuthorizationTag::class.java)) {
                if (currentToken != null && currentToken.accessToken.isNotEmpty()) {
                    if (request.header(AUTHORIZATION_HEADER_NAME) != null) {
                        logger.debug("Authorization header already present")
                    } else {
                        request = updateAuthorizationHeader(request, currentToken)
                    }
                }
            } else {
                request = request.newBuilder().removeHeader(AUTHORIZATION_HEADER_NAME).build()
            }
        }

        // A stream reset on an ordinary request is swallowed, which leaves response null. A stream
        // reset on the processor's own token call is rethrown.
        try {
            response = chain.proceed(request)
        } catch (ex: StreamResetException) {
            logger.debug("okhttp runs into unexpected stream reset exception: ", ex)
            when {
                request.tag(OAuth2Processor.Tag::class.java) != null -> { //unexpected stream reset error from calling auth provider
                    throw ex
                }
            }
        }

        // No response came back, so a token flow runs and the request is sent once more with the
        // new header.
        if (response == null) {
            currentToken = performFlow(currentToken, request.url.toString(), chain.call())
            request = updateAuthorizationHeader(request, currentToken)
            return chain.proceed(request)
        }

        // The challenged body is closed here because that response is replaced by a retried one.
        if (isChallenge(response) && response.request.tag(OAuth2Processor.Tag::class.java) == null) {
            response.body?.close()
            // REVISIT: somehow, have to distinguish between invalid token or authorization revoked?
            var doWithToken = false
            // A 400 challenge while a token exists is first retried once with that token. The
            // header may have been stripped earlier, so the request could have gone out without
            // it.
            if (isChallenge400(response) && currentToken != null && currentToken.accessToken.isNotEmpty()) {
                request = updateAuthorizationHeader(request, currentToken)
                response = chain.proceed(request)
                doWithToken = true
            }
            // A full flow runs on a 401 challenge, on a second 400 challenge after that retry, or
            // when there is no usable token. Example: a 400 challenge, then a 200 on the retry,
            // skips this block and returns the 200.
            if (isChallenge401(response) || (doWithToken && isChallenge400(response)) || currentToken == null || currentToken.accessToken.isEmpty()) {
                if (doWithToken) {
                    // The first challenged body was closed above, but the retried response also
                    // has to be closed before it is discarded.
                    response.body?.close()
                }
                // The replayed response is returned as it is, even if it is challenged again.
                // There is no further loop.
                currentToken = performFlow(currentToken, request.url.toString(), chain.call())
                request = updateAuthorizationHeader(request, currentToken)
                return chain.proceed(request)
            }
        }

        return response
    }

    /**
     * Returns a token for key, or throws IOException. Concurrent callers block on flowLock, so
     * only one flow runs at a time.
     */
    @Throws(IOException::class)
    private fun performFlow(currentToken: OAuth2Token?, key: String, requestingCall: Call): OAuth2Token {
        var oauth2Token: OAuth2Token? = null
        var thisCause: HttpException? = null

        // The call is queued before the possibly blocking lock(), so getQueuedCalls shows the
        // callers that are waiting.
        queue.add(requestingCall)
        // we use a lock to serialize OAuth2 flows
        this.flowLock.lock()
        queue.remove(requestingCall)
        authenticatingCall = requestingCall
        try {
            // now that we are serialized, (re)check if we have a valid OAuth2 token available
            try {
                // The store is read again under the lock because a flow that just finished may
                // have stored a fresh token.
                oauth2Token = tokenStore.getToken(key)
            } catch (x: Exception) {
                logger.warn("Failed to retrieve token from db in performFlow: " + x.message)
                tokenStore.deleteToken(key)
            }
            // another flow has already obtained a token different from the one this call used
            if (oauth2Token != null && oauth2Token != currentToken) {
                return oauth2Token
            }

            // okay, the serialized flow has not been started yet, or failed
            if (oauth2Token != null) {
                // A refresh is tried only when there is a refresh token and responseType equals
                // code, ignoring case. Otherwise the token is deleted at the else branch.
                if (oauth2Token.refreshToken != null && oauth2Processor.responseType.equals("code", true)) {
                    logger.debug("Refreshing the access token")
                    try {
                        oauth2Token = oauth2Processor.refresh(oauth2Token!!)!!
                        tokenStore.storeToken(oauth2Token!!, key)
                        return oauth2Token!!
                    } catch (exception: IOException) {
                        // A 400 or 401 from the refresh deletes the token and falls through to
                        // authenticate. The HttpException is kept as the cause for the final
                        // failure. Any other error is rethrown.
                        if (exception.cause is HttpException) {
                            val cause = exception.cause as HttpException
                            thisCause = cause
                            when {
                                cause.code() == 400 ||
                                cause.code() == 401 -> {
                                    // we couldn't refresh the token, try to renew it
                                    logger.debug("Refreshing OAuth2 token failed trying to authenticate again.", exception)
                                    tokenStore.deleteToken(key)
                                }
                                // Forward all other errors
                            else -> throw exception
                        }
                        } else {
                            // Forward all other errors
                            throw exception
                        }
                    }
                } else {
                    // invalid refresh token or unsupported refresh type for token, discard the access token
                    logger.debug("Refresh for token not supported. Removing token.")
                    tokenStore.deleteToken(key)
                }
                // fall through to re-authenticate the user
            }

            // check for silent mode operation
            oauth2Token = if (requestingCall.request().tag(SilentCallTag::class.java) != null) {
                // A call tagged with SilentCallTag never starts an interactive authentication, so
                // it ends with the IOException below.
                logger.debug("Request was marked as silent, don't retrieve new token automatically.")
                null
            } else {
                // In case of refresh failure, we automatically launch oauth2Processor.authenticate in order to get new tokens.
                // If current requesting token request is readonly, we will skip this step.
                if ((oauth2Processor.requestReadonlyToken) || this.silent) {
                    // A readonly token request, or a flow run by a clone from cloneSilent, also
                    // gives up without authenticating.
                    logger.debug("Request was marked as silent, don't retrieve new token automatically.")
                    null
                } else {
                    // thread is blocked here until auth flow provides a successful token
                    oauth2Processor.authenticate()
                }
            }

            if (oauth2Token == null) {
                logger.debug("Failed to get OAuth2 token.")
                // thisCause is still null here unless a refresh failed with a 400 or 401.
                throw IOException("Failed to get OAuth2 token.", thisCause)
            }

            // a user session has to be checked before saving tokens.
            logger.debug("Check user session before saving OAuth2 token.")
            // lookup userSessionService reference
            val userSessionService = SDKInitializer.getService(UserSessionService::class)
            // The session check runs in a coroutine on the IO dispatcher, and the latch blocks
            // this thread until it finishes. That thread still holds flowLock. If the check
            // throws, the handler records the exception and counts down, and the exception is
            // rethrown below, so the token is never stored.
            if (userSessionService != null) {
                // Coroutine has to be used here
                val latch = CountDownLatch(1)
                var crashError: Throwable? = null
                // We will create our own exceptionHandler since we want to handle exceptions locally.
                val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                    override fun handleException(context: CoroutineContext, exception: Throwable) {
                        crashError = exception
                        latch.countDown()
                    }
                }
                CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
                    // check enrolled status
                    userSessionService.checkUserSession()
                    // The latch is counted down only after checkUserSession returns normally.
                    latch.countDown()
                }
                latch.await()
                // Because await() happens after countDown(), the error written on the coroutine's
                // thread is visible here.
                if (crashError != null) throw crashError!!
            }
            logger.debug("OAuth2 authentication finished.  Replaying request.")
            // save OAuth2 token persistently
            tokenStore.storeToken(oauth2Token, key)
            return oauth2Token
        } finally {
            // This runs on every exit path, including the early returns, so the lock is always
            // released and the field is always cleared.
            authenticatingCall = null
            this.flowLock.unlock()
        }
    }

    @Throws(IOException::class)
    private fun updateAuthorizationHeader(request: Request, token: OAuth2Token?): Request {
        // A null token becomes an IOException, so a missing token fails the call.
        if (token == null) {
            throw IOException("Access Token missing for OAuth2 Token")
        }

        logger.debug("Returning request with bearer token")

        return request.newBuilder().header(
                AUTHORIZATION_HEADER_NAME,
                "Bearer ${token.accessToken}"
        ).build()
    }

    private fun isChallenge(response: Response): Boolean {
        return isChallenge400(response) || isChallenge401(response)
    }

    private fun isChallenge400(response: Response): Boolean {
        // A 400 counts as a challenge only when this header equals that exact string. Any other
        // 400 is returned to the caller unchanged.
        return response.code == 400 && response.header("x-smp-authentication-status") == "1000"
    }

    private fun isChallenge401(response: Response): Boolean {
        if (response.code != 401) {
            return false
        }

        val wwwAuthenticate = response.header("www-authenticate") ?: return false
        // The match ignores case. For example, "Bearer realm=x" matches, while "Basic realm=x" or
        // a 401 without the header does not.
        return wwwAuthenticate.lowercase(Locale.getDefault()).contains("bearer")
    }

    /**
     * The clone shares the processor and the token store, so each side sees tokens the other
     * stores. It has its own lock and queue, though, so its flows are not serialized with the
     * original's flows.
     */
    fun cloneSilent(): OAuth2Interceptor {
        val clone = OAuth2Interceptor(oauth2Processor, tokenStore)
        clone.silent = true
        return clone
    }

    companion object {
        private const val AUTHORIZATION_HEADER_NAME = "Authorization"
        private val logger: Logger = LoggerFactory.getLogger(OAuth2Interceptor::class.java)
    }
}
