/*
 * Keeps a per-user, read-only OAuth token for a mobile service backend and builds OkHttp clients
 * that authenticate with it. Application state events come through onStateChange: a logout clears
 * cookies, the server session and the stored token, while a user switch or host token renewal
 * either adopts a token handed over by a ReadonlyTokenGot event or schedules a delayed exchange.
 * After a 4000 ms delay the exchange resolves the current user, reconciles that user with the
 * token marked current in the store, and runs an OAuth flow only when no token is stored for them.
 * currentUserId and currentToken are the shared state that buildReadonlyOkHttpClient needs, and
 * every path reports readiness through serviceReadyListener.
 */
package com.sap.cloud.mobile.foundation.ext

import android.app.Application
import android.os.SystemClock
import com.sap.cloud.mobile.foundation.authentication.BrowserDetails
import com.sap.cloud.mobile.foundation.authentication.BrowserWhitelist
import com.sap.cloud.mobile.foundation.authentication.OAuth2BrowserProcessor
import com.sap.cloud.mobile.foundation.authentication.OAuth2Interceptor
import com.sap.cloud.mobile.foundation.authentication.OAuth2Token
import com.sap.cloud.mobile.foundation.authentication.OAuth2WebOption
import com.sap.cloud.mobile.foundation.authentication.OAuth2WebViewProcessor
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.model.AbstractOAuthClient
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.OAuth
import com.sap.cloud.mobile.foundation.model.OAuthClient
import com.sap.cloud.mobile.foundation.networking.AppHeadersInterceptor
import com.sap.cloud.mobile.foundation.networking.CsrfTokenInterceptor
import com.sap.cloud.mobile.foundation.networking.InterceptorProvider
import com.sap.cloud.mobile.foundation.networking.PassportInterceptor
import com.sap.cloud.mobile.foundation.networking.SilenceableInterceptor
import com.sap.cloud.mobile.foundation.user.UserService
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.slf4j.LoggerFactory

/**
 * A mobile service which retrieves readonly OAuth tokens for the current user and builds http clients
 * authorized with them.
 *
 * After the host token is renewed or the user is switched without a readonly token at hand, the token
 * exchange for the current user is delayed and then performed with an OAuth flow requesting a readonly token.
 *
 * @param appConfig App configuration.
 * @param clientFilter Used to pick one from multiple OAuthClients, if any; otherwise the first one is used.
 * @param serviceReadyListener Called with whether this service is ready after a token restore, token exchange,
 * user switch, logout, etc.
 */
class AppExtensionService @JvmOverloads constructor(
    private var appConfig: AppConfig? = null,
    private val clientFilter: ((List<AbstractOAuthClient>) -> OAuthClient)? = null,
    private val serviceReadyListener: ((Boolean) -> Unit)? = null
) : MobileService() {

    /**
     * Elapsed realtime of the last server logout attempt; clearServerSession skips any call made
     * within DEF_TIME_SPAN of it.
     */
    private var latestClearSessionTime: Long = 0

    /**
     * Assigned in init; buildReadonlyOkHttpClient checks isInitialized because it can be called
     * before init.
     */
    private lateinit var store: AppExtensionStore

    /**
     * Holds at most one pending delayed exchange; exchangeTokenForUser cancels it before
     * scheduling a new one.
     */
    private var tokenExchangeTimer: Timer? = null

    /**
     * Set together with currentToken; both must be non-null before buildReadonlyOkHttpClient
     * returns a client.
     */
    private var currentUserId: String? = null
    internal var currentToken: OAuth2Token? = null
        private set
    /**
     * Token handed over by a ReadonlyTokenGot event, kept until the next OnUserSwitch adopts it or
     * a logout or reset drops it.
     */
    internal var readonlyToken: OAuth2Token? = null
        private set

    /**
     * While false, onStateChange ignores every event, including those that would otherwise reach
     * the base class.
     */
    internal var started = true

    /**
     * Opens the store synchronously, then restores state in a main-scope coroutine, so until that
     * coroutine runs, appConfig still holds the constructor value and no user or token is set.
     */
    override fun init(application: Application, apiKey: String?) {
        super.init(application, apiKey)
        store = AppExtensionStore(application)
        store.openStore()
        // A config already in the database takes precedence over the constructor argument, and the
        // constructor config is persisted only when isValidAppConfig accepts it.
        MainScope().launch {
            val appConfigInDb = store.getAppConfig()
            if (appConfigInDb != null) {
                logger.debug("Restore app config from database.")
                appConfig = appConfigInDb
            } else {
                logger.debug("app config not saved into database yet.")
                if (isValidAppConfig(appConfig)) {
                    store.saveAppConfig(appConfig!!)
                }
            }
            // The pair is (user id, token JSON) for the row marked current; finding one makes the
            // service ready at once without a token exchange.
            val current = store.getCurrentUserToken()
            if (current != null) {
                currentUserId = current.first
                currentToken = OAuth2Token.createOAuth2TokenFromJsonString(current.second)
                serviceReadyListener?.invoke(true)
            } else {
                serviceReadyListener?.invoke(false)
            }
        }
    }

    override fun onStateChange(state: ApplicationState) {
        if (!started) return
        when (state) {
            is ApplicationState.UserLogoutEnded -> {
                onUserLogoutOrRegistrationDeleted(state.userId)
            }
            is ApplicationState.OnUserSwitch -> {
                MainScope().launch {
                    // Cookies are cleared only when the user really changes; a null oldUser counts
                    // as a change.
                    if (state.newUser.id != state.oldUser?.id) {
                        ReadonlyCookieJar.getInstance(application).clearCookies()
                    }
                }.invokeOnCompletion {
                    // A token that arrived earlier through ReadonlyTokenGot is saved as the new
                    // user's current token and consumed; otherwise a delayed exchange is
                    // scheduled.
                    readonlyToken?.let {
                        MainScope().launch {
                            currentUserId = state.newUser.id
                            currentToken = it
                            store.saveUserToken(state.newUser.id, it, true)
                            readonlyToken = null

                            serviceReadyListener?.invoke(true)
                        }
                    } ?: run {
                        exchangeTokenForUser()
                    }
                }
            }
            is ApplicationState.HostTokenRenewed -> {
                exchangeTokenForUser()
            }
            is ApplicationState.ReadonlyTokenGot -> {
                readonlyToken = state.readonlyToken
            }
            else -> {
                super.onStateChange(state)
            }
        }
    }

    /**
     * Posts to the logout endpoint with a client from buildReadonlyOkHttpClient; all failures,
     * including an unready service, are only logged.
     */
    private suspend fun clearServerSession() {
        withContext(Dispatchers.IO) {
            // Example: last attempt at 10000 ms and now 12500 ms gives 2500 < 4000, so the call is
            // skipped; the timestamp is stored before the request, so a failed attempt also blocks
            // retries for 4000 ms.
            if ((SystemClock.elapsedRealtime() - latestClearSessionTime) < DEF_TIME_SPAN) return@withContext
            latestClearSessionTime = SystemClock.elapsedRealtime()
            try {
                val okHttpClient = buildReadonlyOkHttpClient()
                    ?: throw IllegalStateException("AppExtensionService not ready.")
                val appConfig = appConfig ?: return@withContext
                val logoutUrl = "${appConfig.serviceUrl}mobileservices/sessions/v2/logout"
                // OkHttp requires a request body for POST, so an empty one is sent.
                val emptyRequest: RequestBody = "".toRequestBody()
                val request = Request.Builder()
                    .method("POST", emptyRequest)
                    .url(logoutUrl)
                    .build()
                // use closes the response even when the status check throws.
                okHttpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IllegalStateException(response.message)
                    logger.debug("Readonly session cleared.")
                }
            } catch (ex: Exception) {
                logger.debug("Not be able to clear readonly session: ${ex.message}")
            }
        }
    }

    /**
     * Order matters: the user's token is reloaded first, so the logout call can authenticate, and
     * only afterwards is the token deleted and the in-memory state cleared.
     */
    private fun onUserLogoutOrRegistrationDeleted(userId: String?) {
        MainScope().launch {
            ReadonlyCookieJar.getInstance(application).clearCookies()
            // A null id from the event falls back to the user currently held in memory.
            val userToDelete = userId ?: currentUserId
            if (userToDelete != null) {
                currentUserId = userToDelete
                currentToken = store.getUserTokenById(userToDelete)?.let {
                    OAuth2Token.createOAuth2TokenFromJsonString(it.second)
                }
            }

            clearServerSession()
            userToDelete?.let {
                // WARNING! This will clear the user token saved in db.
                store.deleteUserToken(it)
            }
            // Cleared a second time to drop any cookies stored during the logout exchange.
            ReadonlyCookieJar.getInstance(application).clearCookies()
            currentUserId = null
            currentToken = null
            readonlyToken = null

            serviceReadyListener?.invoke(false)
        }
    }

    /**
     * Returns without scheduling when the primary config isn't OAuth or the network is down;
     * otherwise it debounces, so a host renewal followed by a user switch within 4000 ms produces
     * a single exchange.
     */
    private fun exchangeTokenForUser() {
        if ((appConfig?.primaryAuthenticationConfig as? OAuth) == null || !ApplicationStates.isNetworkAvailable()) return
        tokenExchangeTimer?.cancel()
        tokenExchangeTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    MainScope().launch {
                        // 1. check current user;
                        // 2. check user token;
                        // 3. trigger oauth or refresh token;
                        val result = UserService().retrieveUser(silent = true)
                        if (result is ServiceResult.SUCCESS) {
                            val userId = result.data!!.id
                            val userTokenNeedToVerify = store.getCurrentUserToken()
                            // make sure the current user and the token stored in db are on the same page.
                            var proceed: Boolean
                            // With no current row, proceed; with a current row for the same user,
                            // adopt that token and stop; with a row for another user, unmark it
                            // and proceed.
                            if (userTokenNeedToVerify == null) {
                                proceed = true
                            } else {
                                val (verifyUserId, userTokenJson) = userTokenNeedToVerify
                                if (verifyUserId == userId) {
                                    currentUserId = verifyUserId
                                    currentToken = OAuth2Token.createOAuth2TokenFromJsonString(userTokenJson)
                                    proceed = false
                                } else {
                                    logger.debug("The current user changed, mark the previous one current as false")
                                    proceed = true
                                    store.updateCurrentToken(verifyUserId, false)
                                }
                            }
                            if (proceed) {
                                // Proceeding runs an OAuth exchange only when this user has no
                                // stored token; a stored token is instead made current and marked
                                // current in the store.
                                val userTokenPair = store.getUserTokenById(userId)
                                if (userTokenPair == null) {
                                    appConfig?.apply {
                                        doExchange(this, userId)
                                    }
                                } else {
                                    currentUserId = userTokenPair.first
                                    currentToken = OAuth2Token.createOAuth2TokenFromJsonString(userTokenPair.second)
                                    store.updateCurrentToken(userId, true)
                                    serviceReadyListener?.invoke(true)
                                }
                            }
                        } else if (result is ServiceResult.FAILURE) {
                            logger.warn("Unable to retrieve the current user information: ${result.message}")
                            serviceReadyListener?.invoke(false)
                        }
                    }
                }
            }, DEF_TIME_SPAN)
        }
    }

    // get browser whitelist from OAuth2Interceptor
    private fun getBrowserWhiteList(): BrowserWhitelist {
        // Reuses the browser settings of the OAuth2Interceptor registered with ClientProvider,
        // falling back to the default whitelist when none is registered.
        val oAuthInterceptor = ClientProvider.get().interceptors.firstOrNull { it is OAuth2Interceptor } as? OAuth2Interceptor
        return oAuthInterceptor?.browserWhiteList ?: BrowserWhitelist.getDefault()
    }

    // get preferred browser from OAuth2Interceptor
    private fun getPreferredBrowser(): BrowserDetails? {
        val oAuthInterceptor = ClientProvider.get().interceptors.firstOrNull { it is OAuth2Interceptor } as? OAuth2Interceptor
        // Null when no OAuth2Interceptor is registered.
        return oAuthInterceptor?.preferredBrowser
    }

    /**
     * Runs the interactive OAuth flow on the IO dispatcher for a read-only token; on success it
     * stores the token as the user's current one, notifies ready and returns the token, and on
     * failure it logs and notifies not ready.
     */
    private suspend fun doExchange(appConfig: AppConfig, userId: String): Any? =
        withContext(Dispatchers.IO) {
            // exchangeTokenForUser schedules this only when the primary config is OAuth.
            val oAuth = appConfig.primaryAuthenticationConfig as OAuth
            val oAuthClient = clientFilter?.invoke(oAuth.config.allOAuthClients)
                ?: oAuth.config.allOAuthClients[0]
            val okHttpClient = prepareHttpClient()
            // CCT and BROWSER share the browser-based processor; WEB_VIEW uses the embedded web
            // view processor.
            val processor = when (webOptionForAuth) {
                OAuth2WebOption.CCT, OAuth2WebOption.BROWSER -> OAuth2BrowserProcessor(
                    oAuth.config, oAuthClient, okHttpClient,
                    webOptionForAuth, getBrowserWhiteList(), getPreferredBrowser()
                )
                OAuth2WebOption.WEB_VIEW -> OAuth2WebViewProcessor(oAuth.config, oAuthClient, okHttpClient)
            }

            // Both processor settings must be applied before authenticate, which reads them during
            // the flow.
            processor.requestReadonlyToken = true
            processor.enablePKCE = this@AppExtensionService.enablePKCEForOAuth
            return@withContext try {
                val token = processor.authenticate() ?: throw IllegalStateException("Token not retrieved.")
                currentUserId = userId
                currentToken = token
                store.saveUserToken(userId, token, true)
                serviceReadyListener?.invoke(true)
                token
            } catch (ex: Exception) {
                logger.warn("Unable to retrieve the token: ${ex.message}")
                serviceReadyListener?.invoke(false)
            }
        }

    /**
     * Clears the readonly server session, the extension database and the readonly cookies.
     */
    override fun reset() {
        // Runs asynchronously, so in-memory state persists until the coroutine completes.
        MainScope().launch {
            clearServerSession() // session must be cleared before remove any cookies
            store.reset()
            ReadonlyCookieJar.getInstance(application).reset()
            readonlyToken = null
        }
    }

    /**
     * Saves the given app config if [replace] is true or no app config is saved in db yet.
     */
    @JvmOverloads
    suspend fun updateAppConfig(appConfig: AppConfig?, replace: Boolean = false) {
        // With replace false, the call saves only when the store has no config yet; replace true
        // always saves, provided the config is valid.
        val needToUpdate = if (replace) true else store.getAppConfig() == null
        if (needToUpdate) {
            if (isValidAppConfig(appConfig)) {
                store.saveAppConfig(appConfig!!)
                // The in-memory config changes only together with a successful save.
                this.appConfig = appConfig
            } else {
                logger.warn("Trying to save an invalid app config into extension service database: $appConfig")
            }
        }
    }

    /**
     * Returns the app config if it is valid, otherwise null.
     */
    fun getAppConfig(): AppConfig? {
        // Returns null for a missing host or a non-OAuth primary config, even if a config object
        // is held.
        return if (isValidAppConfig(appConfig)) appConfig else null
    }

    /**
     * Builds the base okhttp client for readonly authenticated calls, using the readonly cookie jar and
     * the app headers, CSRF token and passport interceptors.
     */
    private fun prepareHttpClient(): OkHttpClient {
        // Callers reach this only after checking that the primary config is OAuth or valid.
        val appConfig = appConfig!!
        val clientBuilder = OkHttpClient.Builder()
        val headers = AppHeadersInterceptor(SettingsParameters(application, appConfig))

        // Mandatory validation headers from the config are attached to every request through the
        // headers interceptor.
        appConfig.mandatoryValidationHeaders().forEach { header: Pair<String, String> ->
            headers.addHeader(header.first, header.second)
        }
        clientBuilder.apply {
            addInterceptor(headers)
            connectTimeout(DEF_CONNECTION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
            // The shared ReadonlyCookieJar instance is used, so cookies cleared on logout or user
            // switch also vanish from clients built earlier.
            cookieJar(ReadonlyCookieJar.getInstance(application))
        }

        // The CSRF token interceptor is given the application's OData endpoint built from
        // serviceUrl and appID.
        val urlBuilder = "${appConfig.serviceUrl}odata/applications/v4/${appConfig.appID}"
        clientBuilder.addInterceptor(CsrfTokenInterceptor(urlBuilder))

        clientBuilder.addInterceptor(PassportInterceptor())

        // Add silent clones of the silenceable interceptors from the registered services
        SDKInitializer.getServices().forEach { service: MobileService ->
            if (service is InterceptorProvider) {
                // Only SilenceableInterceptor instances are copied, as their cloneSilent copies,
                // and application and network interceptors keep their respective levels.
                service.getInterceptor()?.run {
                    if (this is SilenceableInterceptor)
                        clientBuilder.addInterceptor(this.cloneSilent())
                }
                service.getNetworkInterceptor()?.also { interceptor ->
                    if (interceptor is SilenceableInterceptor)
                        clientBuilder.addNetworkInterceptor(interceptor.cloneSilent())
                }
            }
        }
        return clientBuilder.build()
    }

    /**
     * Returns this so the call can be chained.
     */
    fun resumeService(): AppExtensionService {
        started = true
        return this
    }

    /**
     * Events arriving while paused are dropped, not queued.
     */
    fun pauseService(): AppExtensionService {
        started = false
        return this
    }

    /**
     * To build only valid readonly authenticated client, user and OAuthToken must be assured valid.
     *
     * @return can be null, unless there is valid user and token.
     */
    fun buildReadonlyOkHttpClient(): OkHttpClient? {
        // A client is built only for a known user with a token and a valid config; otherwise
        // callers receive null.
        if (currentUserId == null || currentToken == null || !isValidAppConfig(appConfig)) {
            logger.debug("Not ready to construct okHttp client yet.")
            return null
        }
        // make sure the current user still has a token saved in db
        currentUserId?.let { userId ->
            if (!::store.isInitialized || store.getUserTokenById(userId) == null) {
                logger.debug("No token in db for current user.")
                currentToken = null
                return null
            }
        }

        val appConfig = appConfig!!
        val oAuth = appConfig.primaryAuthenticationConfig as OAuth
        // Picks the OAuth client the same way as doExchange, so both flows use the same client.
        val oAuthClient = clientFilter?.invoke(oAuth.config.allOAuthClients)
            ?: oAuth.config.allOAuthClients.first()
        val okHttpClient = prepareHttpClient()
        val processor = when (webOptionForAuth) {
            OAuth2WebOption.CCT, OAuth2WebOption.BROWSER -> OAuth2BrowserProcessor(
                oAuth.config,
                oAuthClient,
                okHttpClient,
                webOptionForAuth,
                getBrowserWhiteList(),
                getPreferredBrowser()
            )
            OAuth2WebOption.WEB_VIEW -> OAuth2WebViewProcessor(oAuth.config, oAuthClient, okHttpClient)
        }

        processor.requestReadonlyToken = true
        processor.enablePKCE = enablePKCEForOAuth

        // The token store is bound to the current user id, so the interceptor works with that
        // user's stored token.
        val readonlyTokenStore = AppExtensionOAuthTokenStore(store, currentUserId!!)
        val authInterceptor = OAuth2Interceptor(processor, readonlyTokenStore)

        return SDKUtils.addUniqueInterceptor(okHttpClient, authInterceptor, false)
    }

    /**
     * An app config is valid when it has a non-empty host and an OAuth primary authentication config.
     */
    private fun isValidAppConfig(appConfig: AppConfig?): Boolean = appConfig != null && appConfig.host.isNotEmpty()
            && appConfig.primaryAuthenticationConfig != null
            && appConfig.primaryAuthenticationConfig is OAuth

    /**
     * WebOption for the OAuth process, default: WEB_VIEW.
     *
     * When CCT is selected but custom tabs are not supported on the device, falls back to WEB_VIEW.
     */
    var webOptionForAuth: OAuth2WebOption = OAuth2WebOption.WEB_VIEW
        set(value) {
            // Example: choosing CCT on a device without custom tabs stores WEB_VIEW, while BROWSER
            // and WEB_VIEW are stored unchanged.
            field = if (!SDKCustomTabsLauncher.customTabsSupported(application) && value == OAuth2WebOption.CCT) {
                OAuth2WebOption.WEB_VIEW
            } else {
                value
            }
        }

    /**
     * whether PKCE should be enabled during OAuth, default: true
     */
    var enablePKCEForOAuth: Boolean = true

    companion object {
        /**
         * Connect timeout applied to every readonly client.
         */
        private const val DEF_CONNECTION_TIMEOUT_IN_SECONDS = 30L
        private val logger = LoggerFactory.getLogger(AppExtensionService::class.java)
        /**
         * Milliseconds, used both as the logout throttle window and as the token exchange delay.
         */
        private const val DEF_TIME_SPAN = 4000L
    }
}
