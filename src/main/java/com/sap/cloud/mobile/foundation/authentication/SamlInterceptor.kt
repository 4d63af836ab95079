package com.sap.cloud.mobile.foundation.authentication

import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SilentCallTag
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.networking.HttpException
import com.sap.cloud.mobile.foundation.user.UserSessionService
import java.io.IOException
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.Response
import org.slf4j.LoggerFactory

/**
 * Interceptor class for performing the SAML flow and retrying the intercepted request. The interceptor uses the
 * [SamlProcessor] to present the SAML webpage to the user. When the SAML flow is completed successfully, the request
 * will be retried.
 *
 * If another thread encounters a SAML challenge while the SAML flow is in progress, the call will be queued and will
 * be retried once a valid session has been established.
 *
 * The default header name and value for determining whether a response is a challenge are
 * "com.sap.cloud.security.login" and "login-request".
 *
 * @property samlProcessor Processes the SAML flow.
 * @property challengeHeaderName The challenge header name.
 * @property challengeHeaderValue The challenge header value.
 */
class SamlInterceptor : Interceptor {
    private val samlProcessor: SamlProcessor
    private var challengeHeaderName: String = "com.sap.cloud.security.login"
    private var challengeHeaderValue: String = "login-request"

    constructor(samlConfiguration: SamlConfiguration) {
        samlProcessor = SamlWebViewProcessor(samlConfiguration)
        challengeHeaderName = samlConfiguration.challengeHeaderName
        challengeHeaderValue = samlConfiguration.challengeHeaderValue
    }

    @JvmOverloads
    constructor(samlProcessor: SamlProcessor = SamlWebViewProcessor()) {
        this.samlProcessor = samlProcessor
    }

    constructor(samlProcessor: SamlProcessor, challengeHeaderName: String, challengeHeaderValue: String) {
        this.samlProcessor = samlProcessor
        this.challengeHeaderName = challengeHeaderName
        this.challengeHeaderValue = challengeHeaderValue
    }

    constructor(settingsParameters: SettingsParameters) : this(
        SamlWebViewProcessor(settingsParameters)
    )

    /**
     * The current authenticating call, or null if no call is being authenticated.
     */
    @Volatile
    var authenticatingCall: Call? = null
        private set

    private var silent: Boolean = false

    @Volatile
    private var validSession: Boolean = false

    private val flowLock = ReentrantLock()
    private val queue = ConcurrentLinkedQueue<Call>()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())
        if (isChallenge(response)) {
            // The challenge body is closed before retrying, since OkHttp requires each response
            // body to be closed.
            response.body?.close()

            logger.debug("SAML challenge detected.")
            performFlow(chain.call())
            // Retried once after the flow; a second challenge is not answered with another flow.
            response = chain.proceed(chain.request())
        }
        if (isChallenge(response)) {
            logger.debug("Failed to pass SAML challenge.")
            // The challenge response is rewritten to 401 so the HttpException carries an
            // authentication failure code.
            response = response.newBuilder().code(401).build()
            throw IOException("Failed to pass SAML challenge.", HttpException(response))
        }
        return response
    }

    @Throws(IOException::class)
    private fun performFlow(call: Call) {
        if (flowLock.tryLock()) {
            authenticatingCall = call
            // The calling thread may have queued this call just before reentering the flow, so it
            // is taken out while it authenticates.
            queue.remove(authenticatingCall!!)
            // Cleared before the flow so waiting threads cannot take a session from an earlier
            // flow as valid if this one fails.
            validSession = false
            try {
                // Silent calls and silent clones never show UI; validSession stays false, so
                // waiters reenter the flow and it skips again.
                if (call.request().tag(SilentCallTag::class.java) == null && !silent) {
                    samlProcessor.authenticate()

                    logger.debug("Check user session after SAML authentication.")
                    SDKInitializer.getService(UserSessionService::class)?.let { userSessionService ->
                        with(userSessionService) {
                            // Blocks this OkHttp thread until checkUserSession finishes; the
                            // handler counts down on failure too, so await cannot hang on an
                            // exception.
                            val latch = CountDownLatch(1)
                            var throwable: Throwable? = null
                            CoroutineScope(Dispatchers.IO).launch(object : AbstractCoroutineContextElement(
                                CoroutineExceptionHandler
                            ), CoroutineExceptionHandler {
                                override fun handleException(context: CoroutineContext, exception: Throwable) {
                                    throwable = exception
                                    latch.countDown()
                                }
                            }) {
                                userSessionService.checkUserSession()
                                latch.countDown()
                            }
                            latch.await()
                            if (throwable != null) {
                                // Rethrown on the request thread so a failed session check fails
                                // the call and validSession stays false.
                                throw throwable!!
                            }
                        }
                    }

                    validSession = true
                }
            } finally {
                // Runs even when authentication throws, so the lock is always released and waiting
                // threads are not blocked for good.
                authenticatingCall = null
                flowLock.unlock()
            }
        } else {
            queue.add(call)
            // Blocks until the running flow ends; only then is validSession meaningful for this
            // call.
            flowLock.withLock {
                // A canceled call is dropped from the queue without starting a new flow.
                if (validSession || call.isCanceled()) {
                    queue.remove(call)
                } else {
                    // No valid session yet; the lock is reentrant, so this call runs the flow itself.
                    performFlow(call)
                }
            }
        }
    }

    private fun isChallenge(response: Response): Boolean {
        return response.header(challengeHeaderName) == challengeHeaderValue
    }

    /**
     * The list of queued calls. The list is read-only.
     */
    val queuedCalls: Collection<Call>
    get() = Collections.unmodifiableCollection(queue)


    /**
     * Creates a silent copy of this [SamlInterceptor] that does not start the SAML authentication.
     */
    fun cloneSilent(): SamlInterceptor {
        return SamlInterceptor(samlProcessor, challengeHeaderName, challengeHeaderValue)
            .apply {
                silent = true
            }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(SamlInterceptor::class.java)
    }
}
