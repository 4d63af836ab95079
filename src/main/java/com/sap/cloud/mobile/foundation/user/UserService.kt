package com.sap.cloud.mobile.foundation.user

import android.app.Application
import android.webkit.CookieManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.sap.cloud.mobile.foundation.R
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.NoAuthorizationTag
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.common.toServiceResultFailure
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent
import com.sap.cloud.mobile.foundation.mobileservices.ServiceErrorCode
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A client of user service
 *
 */
class UserService @JvmOverloads constructor(private val serviceListener: ServiceListener<User>? = null) : MobileService() {

    companion object {
        internal val logger: Logger = LoggerFactory.getLogger(UserService::class.java)
        const val ROLE_SERVICE_APPLICATION = "/roleservice/application/"
        const val MOBILE_SERVICES_APPLICATION = "/mobileservices/application/"
        const val TAG_USER_WORK = "user.worker.tag"
        private const val QUERY_KEY_CLIENT_ID = "client_id"
        private const val USER_SESSION_IN_CCT_NOT_CLEARED = "error_cct_user_session"
    }

    override fun init(application: Application, apiKey: String?) {
        super.init(application, apiKey)
        this.application = application
    }

     override fun onStateChange(state: ApplicationState) {
         // State changes arriving before settings and the HTTP client are ready are ignored
         // instead of failing.
         if (!prerequisiteReady()) {
             return
         }

         if (isApplicationInitialized() && serviceListener != null) {
            if (state is ApplicationState.HostTokenRenewed)  {
                // Cancels any worker still queued from the old token first, so only one retrieval
                // with the renewed token reports to the listener.
                WorkManager.getInstance(application).cancelAllWorkByTag(TAG_USER_WORK)
                autoRetrieveUserInformation(serviceListener)
            }
        }
     }

    private fun autoRetrieveUserInformation(listener: ServiceListener<User>) {
        if (!isApplicationInitialized()) {
            throw IllegalStateException("User service is not initialized yet.")
        }

        val request = OneTimeWorkRequest.Builder(UserWorker::class.java).addTag(TAG_USER_WORK).build()
        // A SUCCEEDED or FAILED state without its output key maps to null, so no result is built
        // from that work info.
        observeWorker(application, request, listener, TAG_USER_WORK) { workInfo ->
            when (workInfo.state) {
                WorkInfo.State.SUCCEEDED -> workInfo.outputData.getString("key_user_info")?.let {
                    ServiceResult.SUCCESS(User.createUserFromJsonString(it))
                }
                WorkInfo.State.FAILED -> workInfo.outputData.getString("key_error_message")?.let {
                    ServiceResult.FAILURE(it)
                }
                else -> null
            }
        }
    }

    /**
     * Retrieve user information.
     *
     * @param listener is an object of interface ServiceListener<User?>.
     * @return the job delivering the retrieved user information to the listener.
     */
    fun retrieveUser(listener: ServiceListener<User?>) = MainScope().launch {
        listener.onServiceDone(retrieveUser())
    }

    /**
     * Retrieve user information in coroutines.
     *
     * @param silent determines if this call is silent(won't cause 401 error and trigger the "not authorized" event)
     * to avoid removing cookies from shared web view.
     * @return the retrieved user information wrapped in ServiceResult.
     */
    @JvmOverloads
    suspend fun retrieveUser(silent: Boolean = false): ServiceResult<User?> = withContext(Dispatchers.IO) {
        // Returns FAILURE instead of throwing, so callers can always handle the result through one
        // path.
        if (!prerequisiteReady()) {
            return@withContext ServiceResult.FAILURE("Settings parameter, or http client not ready, or authenticated yet.")
        }

        val request = Request.Builder().url(url()).get()
            .addHeader("Accept", "Application/json").addHeader("Content-Type", "Application/json").build()
        return@withContext try {
            val call = request.run {
                // A silent call does not raise the 401 "not authorized" event, so cookies in the
                // shared web view are kept.
                if (silent) SDKUtils.newSilentCall(ClientProvider.get(), request)
                else ClientProvider.get().newCall(request)
            }

            call.execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("${response.code}: " + SDKUtils.errorMessage(response))
                // checkNotNull throws IllegalStateException, which the catch below turns into a
                // FAILURE instead of a crash.
                val bodyString = checkNotNull(response.body) { "Response has no body" }.string()
                ServiceResult.SUCCESS(User.createUserFromJsonString(bodyString))
            }
        } catch (e: Exception) {
            logger.error("Failed to retrieve user information: " + e.message)
            e.toServiceResultFailure()
        }
    }

    /**
     * Do a logout against the default IdP
     *
     * @param userId: Application user ID to be revoked
     * @param clientId: Application client of which revoke the user from
     * @param keepTokenValid: indicates whether the auth token remains valid, e.g. for checking user with effective token
     *
     * @return the job delivering whether the logout request was successful to the listener.
     */
    @JvmOverloads
    fun logoutUser(listener: ServiceListener<Boolean>, userId: String? = null, clientId: String? = null, keepTokenValid: Boolean = false) = MainScope().launch {
        listener.onServiceDone(logoutUser(userId, clientId, keepTokenValid))
    }

    /**
     * Do a logout against the Application level IdP
     *
     * There are two scenarios for the URL response of a 302 redirect.
     * a) __001__ Returns the "Location" with URL, e.g. `/j_security_logout`
     *    when there exists additional IdP configurations that are defined in the FUI(fiori)
     *    In this case we need to do two CCT logouts: logout of the APPLICATION IdP and
     *    logout of the FUI(fiori) IdP.
     * b) __002__ The default IdP is defined in the
     *    AS/Configuration/Application/FUI, and an empty string is returned
     *    as 302 redirect response.
     *    In this case we need to do a single CCT logout to straigthforwardly
     *    invalidate the security context from the default IdP.
     *
     * @param clientId: Application client id of the client of which revoke the user from
     * @param userId: Application user id to be revoked
     *
     * @return the job delivering whether the whole logout process was successful to the listener.
     */
    @JvmOverloads
    fun deleteRegistration(listener: ServiceListener<Boolean>, userId: String? = null, clientId: String? = null) = MainScope().launch {
        listener.onServiceDone(deleteRegistration(userId, clientId))
    }

    /**
     * Do a logout against the Application level (backend) IdP
     *
     * There are two scenarios for the URL response of a 302 redirect.
     * a) __001__ Returns the "Location" with URL, e.g. `/j_security_logout`
     *    when there exists additional IdP configurations that are defined in the FUI(fiori)
     *    In this case we need to do two CCT logouts: logout of the APPLICATION IdP and
     *    logout of the FUI(fiori) IdP.
     * b) __002__ The default IdP is defined in the
     *    AS/Configuration/Application/FUI, and an empty string is returned
     *    as 302 redirect response.
     *    In this case we need to do a single CCT logout to straigthforwardly
     *    invalidate the security context from the default IdP.
     *
     * The workflow of logging out user is:
     * 1. Send logout request at XSA
     * 2. Clear web cookies
     * 3. Start user logout activity to log user out from SAP IAS
     *
     * @param clientId: Application client id of the client of which revoke the user from
     * @param userId: Application user id to be revoked
     *
     * @return whether the whole logout process was successful.
     */
    @JvmOverloads
    suspend fun deleteRegistration(userId: String? = null, clientId: String? = null): ServiceResult<Boolean> = withContext(Dispatchers.IO) {
        if (!prerequisiteReady()) {
            return@withContext ServiceResult.FAILURE("Settings parameter, or http client not ready, or authenticated yet.")
        }

        ApplicationStates.fireEvent(SDKEvent.UserLogoutStart)
        // Marked unauthenticated before any network work, so the local state is logged out even if
        // the request below is skipped or fails.
        ApplicationStates.authenticated = false

        // A null clientId means a full logout, so success is assumed unless a CCT logout later
        // reports false. With a clientId this stays false and the call returns FAILURE unless a
        // CCT logout result replaces it.
        var needCCTLogout = clientId == null
        var logoutLocation: String? = null

        if (ApplicationStates.isNetworkAvailable()) {
            var url = SettingsProvider.get().backendUrl + "/mobileservices/registrations"
            // clientId is appended unencoded; the URL stays valid only if the id contains no
            // reserved query characters.
            clientId?.let { url += "?client_id=$clientId" }
            val request = Request.Builder().delete("".toRequestBody()).url(url).build()

            // Network and HTTP errors are only logged, so cookie clearing and the logout-ended
            // event still run even when the server call fails.
            try {
                val responseCallback = Interceptor { chain ->
                    val interceptRequest: Request = chain.request()
                    val response = chain.proceed(interceptRequest)
                    // Only the first 302 answering this exact request URL is kept; later redirects
                    // or other calls through the shared client never overwrite it. A 302 without a
                    // Location header becomes an empty string, which means no second CCT logout is
                    // started.
                    if (interceptRequest.url == request.url && response.code == 302 && logoutLocation == null) {
                        logoutLocation = response.header("Location") ?: ""
                    }
                    response
                }

                // The interceptor is a network interceptor, so it sees the raw 302 before
                // redirects are followed; the outer response may be the final redirected page
                // instead.
                val client = SDKUtils.addUniqueNetworkInterceptor(ClientProvider.get(), responseCallback, false)
                SDKUtils.newSilentCall(client, request).execute().use { response ->
                    if (!response.isSuccessful) throw IllegalStateException(response.message)
                }
            } catch (e: Exception) {
                logger.error("Failed to delete the user registration: " + e.message)
            }
        }

        //Clear web cookies
        CookieManager.getInstance().removeAllCookies(null)

        //Send CCT logout request if FUI IDP is configured
        logoutLocation?.takeIf { it.isNotEmpty() }?.let { location ->
            needCCTLogout = withContext(Dispatchers.Main) {
                // The logout activity must be started on the main thread, and this suspends the IO
                // coroutine until its completion callback returns a Boolean. If the callback never
                // fires, this call never returns.
                suspendCoroutine { continuation ->
                    UserLogoutActivity.startUserLogoutProcess(location) {
                        logger.debug("user logout activity done with result: $it")
                        // The contract is static, so it is cleared before resuming to keep it from
                        // pinning the finished flow or being reused by the next logout.
                        UserLogoutActivity.contract = null
                        continuation.resume(it)
                    }
                }
            }
        }

        // Fired whether or not the server call and CCT logout succeeded, so listeners always see
        // the end of a started logout.
        ApplicationStates.fireEvent(SDKEvent.UserLogoutEnded(userId))

        return@withContext when (needCCTLogout) {
            true -> ServiceResult.SUCCESS(true)
            false -> ServiceResult.FAILURE(USER_SESSION_IN_CCT_NOT_CLEARED, ServiceErrorCode.USER_SERVICE_USER_SESSION_IN_CCT_NOT_CLEARED)
        }
    }

    /**
     * Logout user silently, e.g. for checking user mismatch or user registration de-provision.
     * There are two scenarios for the URL response of a 302 redirect.
     * a) __001__ Returns the "Location" with URL, e.g. `/j_security_logout`
     *    when there exists additional IdP configurations that are defined in the FUI(fiori)
     *    In this case we need to do two CCT logouts: logout of the APPLICATION IdP and
     *    logout of the FIORI IdP.
     * b) __002__ The default IdP is defined in the
     *    AS/Configuration/Application/FUI, and an empty string is returned
     *    as 302 redirect response.
     *    In this case we need to do a single CCT loggout to straigthforwardly
     *    invalidate the security context from the default IdP.
     *
     * The workflow of logging out user is:
     * 1. Send logout request at XSA
     * 2. Clear web cookies
     * 3. Start a further user logout process with CCT to log user out from SAP IAS if needed
     *
     * @param userId: Application user ID to be revoked
     * @param clientId: Application client of which revoke the user from
     * @param keepTokenValid: indicates whether the authtoken remains valid, e.g. for checking user with effective token
     *
     * @return whether the whole logout process was successful.
     */
    @JvmOverloads
    suspend fun logoutUser(
        userId: String? = null,
        clientId: String? = null,
        keepTokenValid: Boolean = false
    ): ServiceResult<Boolean> = withContext(Dispatchers.IO) {
        if (!prerequisiteReady()) {
            return@withContext ServiceResult.FAILURE("Settings parameter, or http client not ready, or authenticated yet.")
        }

        // keepTokenValid keeps persistent cookies and suppresses the logout start and end events,
        // so listeners only see a full logout.
        if (keepTokenValid) {
            // Remove only session cookies
            CookieManager.getInstance().removeSessionCookies(null)
        } else {
            ApplicationStates.fireEvent(SDKEvent.UserLogoutStart)
        }
        // Cleared in both modes, including keepTokenValid, so a user-mismatch check also leaves
        // the app unauthenticated.
        ApplicationStates.authenticated = false

        // A null clientId means success is assumed unless a CCT logout later reports false. With a
        // clientId the result is FAILURE unless a non-empty 302 Location starts a CCT logout that
        // reports true.
        var needCCTLogout = clientId == null
        var logoutLocation: String? = null

        if (ApplicationStates.isNetworkAvailable()) {
            var url = SettingsProvider.get().backendUrl + "/mobileservices/sessions/v2/logout" // mobile-service
            clientId?.let { url += "?client_id=$clientId" }

            val request = Request.Builder().post("".toRequestBody()).url(url).apply {
                // With NoAuthorizationTag a 401 here does not fire the "not authorized" handling,
                // which would otherwise tear down the still-valid token.
                if (keepTokenValid) {
                    // Mute 401 error handling
                    this.tag(NoAuthorizationTag::class.java, NoAuthorizationTag())
                }
            }.build()

            // Errors are only logged, so local cleanup and the result mapping still run when the
            // request fails or the device is offline.
            try {
                val responseCallback = Interceptor { chain ->
                    val interceptRequest = chain.request()
                    val response = chain.proceed(interceptRequest)
                    if (interceptRequest.url == request.url && response.code == 302 && logoutLocation == null) {
                        logoutLocation = response.header("Location") ?: ""
                    }
                    response
                }

                val client = SDKUtils.addUniqueNetworkInterceptor(ClientProvider.get(), responseCallback, false)
                SDKUtils.newSilentCall(client, request).execute().use { response ->
                    if (!response.isSuccessful) throw IllegalStateException(response.message)
                }
            } catch (e: Exception) {
                logger.error("Failed to logout the user: " + e.message)
            }
        }

        // Send CCT logout request if FUI IDP is configured
        logoutLocation?.takeIf { it.isNotEmpty() }?.let { location ->
            logger.debug("logout location: {}", location)
            needCCTLogout = withContext(Dispatchers.Main) {
                suspendCoroutine { continuation ->
                    UserLogoutActivity.startUserLogoutProcess(location) {
                        logger.debug("User logout activity done with result: $it")
                        // The contract is static, so it is cleared before resuming to keep it from
                        // pinning the finished flow or being reused by the next logout.
                        UserLogoutActivity.contract = null
                        continuation.resume(it)
                    }
                }
            }
        }

        // In the keepTokenValid case only session cookies were removed earlier, and the
        // logout-ended event is not fired.
        if (!keepTokenValid) {
            // If it's not user mismatch case, clear web cookies
            CookieManager.getInstance().removeAllCookies(null)

            ApplicationStates.fireEvent(SDKEvent.UserLogoutEnded(userId))
        }

        // Report logout status depending on result of second CCT
        return@withContext when (needCCTLogout) {
            true -> ServiceResult.SUCCESS(true)
            false -> ServiceResult.FAILURE(USER_SESSION_IN_CCT_NOT_CLEARED, ServiceErrorCode.USER_SERVICE_USER_SESSION_IN_CCT_NOT_CLEARED)
        }
    }

    /**
     * Check mismatch between current and server-side user
     *
     * @param currentUserId The application user ID to compare with.
     * @return the ServiceResult object, true if no mismatch.
     *
     * Note:
     * This is implicitly considered, that the UserLogoutActivity gets fully
     * executed until being completed and terminated, so we can
     * set the static contract object to null in the completion callback.
     */
    fun checkUserSession(currentUserId: String, listener: ServiceListener<Boolean>) = MainScope().launch {
        listener.onServiceDone(checkUserSession(currentUserId))
    }

    /**
     * Check mismatch between current and server-side user
     *
     * @param currentUserId The application user ID to compare with.
     * @return the ServiceResult object, true if no mismatch.
     *
     * Note:
     * This is implicitly considered, that the UserLogoutActivity gets fully
     * executed until being completed and terminated, so we can
     * set the static contract object to null in the completion callback.
     */
    suspend fun checkUserSession(currentUserId: String): ServiceResult<Boolean> = withContext(Dispatchers.IO) {
            // A successful but null user has a null id, so it never equals currentUserId and is
            // reported as a mismatch.
            when (val result = retrieveUser()) {
                is ServiceResult.SUCCESS ->
                    if (result.data?.id == currentUserId) ServiceResult.SUCCESS(true)
                    else {
                        logger.warn("User session does not match the user $currentUserId")
                        // Mismatch is returned as FAILURE rather than SUCCESS(false), so callers
                        // only see true on a match.
                        ServiceResult.FAILURE(application.getString(R.string.user_session_not_match))
                    }
                is ServiceResult.FAILURE -> {
                    logger.error("Failed to check user information: " + result.message)
                    ServiceResult.FAILURE(result.message)
                }
            }
    }

    private fun url(): String {
        val settingsParameters = SettingsProvider.get()
        return settingsParameters.backendUrl + MOBILE_SERVICES_APPLICATION + settingsParameters.applicationId + ROLE_SERVICE_APPLICATION + settingsParameters.applicationId + "/v2/Me"
    }
}
