package com.sap.cloud.mobile.flowv2.ext

import android.app.Activity
import android.content.Context
import com.sap.cloud.mobile.flowv2.core.BusinessDataMap
import com.sap.cloud.mobile.flowv2.core.Flow
import com.sap.cloud.mobile.flowv2.core.FlowContext
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.HttpClientHelper
import com.sap.cloud.mobile.flowv2.model.FlowType
import com.sap.cloud.mobile.flowv2.notification.NotificationUtil
import com.sap.cloud.mobile.foundation.authentication.OAuth2PasswordProcessor
import com.sap.cloud.mobile.foundation.authentication.OAuth2Processor
import com.sap.cloud.mobile.foundation.authentication.OAuth2WebOption
import com.sap.cloud.mobile.foundation.crash.CrashService
import com.sap.cloud.mobile.foundation.ext.AppExtensionService
import com.sap.cloud.mobile.foundation.ext.SDKCustomTabsLauncher
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.OAuth
import com.sap.cloud.mobile.foundation.model.OAuthClientPassword
import com.sap.cloud.mobile.foundation.settings.ClientPolicyService
import com.sap.cloud.mobile.foundation.settings.policies.ClientPolicies
import com.sap.cloud.mobile.foundation.settings.policies.SettingsTarget
import com.sap.cloud.mobile.foundation.theme.ThemeDownloadService
import com.sap.cloud.mobile.foundation.usage.UsageService
import com.sap.cloud.mobile.foundation.user.DeviceUser
import com.sap.cloud.mobile.foundation.user.UserSessionService
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The logger is named after Flow, so these messages show under the Flow logger.
 */
private val logger: Logger = LoggerFactory.getLogger(Flow::class.java)

/**
 * Returns an [OAuth2PasswordProcessor] if no user has been onboarded yet and the effective OAuth client is a password client.
 * @receiver [AppConfig] The app configuration.
 * @return An appropriate [OAuth2Processor] depending on the [AppConfig] or `null`
 * if it is not the app configuration for desired [OAuth2Processor].
 */
suspend fun AppConfig.getOAuth2Processor(): OAuth2Processor? = withContext(Dispatchers.IO) {
    val deviceUserManager = FlowContextRegistry.deviceUserManager
    val deviceUsers = deviceUserManager.getOnBoardedUsers()
    // Only the first onboarding gets a password processor; once any user is onboarded this always
    // returns null, whatever the auth config is.
    if (deviceUsers.isEmpty()) {
        when (val authModel = primaryAuthenticationConfig) {
            is OAuth -> {
                val effectiveOAuthClient = FlowContextRegistry.flowContext.flowActionHandler.getEffectiveOAuthClient(authModel.config)
                when (effectiveOAuthClient) {
                    is OAuthClientPassword -> {
                        // A new OkHttpClient is built here, separate from the one prepared by
                        // HttpClientHelper.
                        return@withContext OAuth2PasswordProcessor(authModel.config,
                                effectiveOAuthClient, OkHttpClient())
                    }
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
    }
    null
}

fun notifyClientPolicyToServices(clientPolicies: ClientPolicies) {
    SDKInitializer.notifyClientPoliciesRetrieved(clientPolicies)
}

/**
 * Returns client id for OAuth2.0 web flow if customtab is supported.
 * @param context application context.
 * @return client id or null if customtab is not supported
 */
fun getClientId(context: Context): String? {
    // Custom tabs must be supported and the web-view option must not be forced; only then is an
    // OAuth client id returned.
    if (SDKCustomTabsLauncher.customTabsSupported(context)
            && FlowContextRegistry.flowContext.flowOptions.oAuthAuthenticationOption != OAuth2WebOption.WEB_VIEW) {
        FlowContextRegistry.flowContext.appConfig?.let { appConfig ->
            appConfig.primaryAuthenticationConfig?.let { authConfig ->
                if (authConfig is OAuth) {
                    return FlowContextRegistry.flowContext.flowActionHandler.getEffectiveOAuthClient(authConfig.config).clientID
                }
            }
        }
    }
    return null
}

/**
 * Tries to restore an onboarded single user without showing any flow screens. Returns false
 * whenever UI is needed, and true once all background restore work has finished.
 */
suspend fun trySkipRestoreFlowScreens(activity: Activity, flowContext: FlowContext): Boolean = withContext(Dispatchers.IO) {
    val flowHandler = flowContext.flow
    // Return false if there is a flowHandler, UI is needed to collect necessary information.
    // Return false if we can't handle the flow type in the no-UI flow.
    if (flowHandler != null
            || !listOf(FlowType.ONBOARDING, FlowType.RESTORE).contains(flowContext.flowType)) {
        return@withContext false
    }
    val multiUser = FlowContextRegistry.appStoreManager.getMultipleUserMode()
    // Return false if the sdk is configured for switching user because UI is needed.
    if (multiUser != false) {
        return@withContext false
    }
    val user = FlowContextRegistry.deviceUserManager.getCurrentUser()
    // Return false if currentUser is not onboarded yet, proceed in the full flow if necessary before trying to acquire client policy.
    if (user == null || !user.onBoarded) {
        return@withContext false
    }

    // Open the user store so that we can access the generic data saper.
    FlowContextRegistry.userStoreManager.initStore(user)
    // Any exception while opening the store or reading the flag counts as "cannot restore without
    // UI", so the caller falls back to the full flow instead of failing.
    val exists = try {
        FlowContextRegistry.userStoreManager.openStore()
        // Return false if a passcode change is forced by a new policy so that the UI flow can collect the new passcode.
        FlowContextRegistry.userStoreManager.getData<Boolean>("key.force.change.passcode.with.new.policy") != true
    } catch (e: Exception) {
        false
    }
    if (!exists) {
        return@withContext false
    }

    // Return false if AppConfig not found which is unlikely
    val appConfig = FlowContextRegistry.appStoreManager.getAppConfig()
            ?: return@withContext false

    val stateListener = flowContext.flowStateListener
    // The registry context is replaced before any child coroutine starts, so the code below that
    // reads FlowContextRegistry.flowContext sees the restored appConfig, user and multi-user mode.
    FlowContextRegistry.flowContext = flowContext.copy(appConfig = appConfig,
            multipleUserMode = multiUser, currentUser = user)

    // The user session service is given the current user before any background service work
    // starts.
    SDKInitializer.getService(UserSessionService::class)?.currentUser = user
    stateListener?.onAppConfigRetrieved(appConfig)
    // Prepare OkHttpClient with the AppConfig with the corresponding notification.
    val application = activity.application
    // The listener is told about the OkHttpClient through this callback once it is prepared, not
    // in the return value.
    HttpClientHelper.prepareHttpClient(application, appConfig) { okHttpClient ->
        stateListener?.onOkHttpClientReady(okHttpClient)
    }

    // use our own coroutine handler here since we need to join on the launch()
    val exHandler = CoroutineExceptionHandler { _, ex ->
        logger.error("Error encountered during restore flow w/o UI: ${ex.message}")
    }

    // Declare coroutine scopes in different levels. We use supervisorScope here to avoid the child coroutine be cancelled automatically once any sibling is failed.
    launch(exHandler) {
        // supervisorScope lets a failing child, such as the theme download or consent handling,
        // fail without cancelling its siblings; join() below still waits for all of them before
        // returning true.
        supervisorScope {

            // Get the service registered and notify it with OAuth to use.
            var haveAppExtensionService = false
            SDKInitializer.getService(AppExtensionService::class)?.let { service ->
                haveAppExtensionService = true
                service.webOptionForAuth = FlowContextRegistry.flowContext.flowOptions.oAuthAuthenticationOption
                service.enablePKCEForOAuth = FlowContextRegistry.flowContext.flowOptions.enablePKCE
            }

            // Client policy retrieval runs before makeCurrent in this same coroutine, so the user
            // is made current only after the policy is saved and notified; a failed retrieval only
            // logs a warning and makeCurrent still runs.
            launch {
                if (haveAppExtensionService) {
                    retrieveClientPolicy(activity, user, stateListener)
                }
                FlowContextRegistry.deviceUserManager.makeCurrent(user, true) { preUser, currentUser ->
                    stateListener?.onUserSwitched(preUser, currentUser)
                }
            }

            SDKInitializer.getService(ThemeDownloadService::class)?.let { themeService ->
                launch {
                    // The following will download the theme without UI blocked.
                    when (val downloadResult = themeService.downloadTheme(appConfig.serviceUrl, appConfig.appID, true)) {
                        is ServiceResult.FAILURE -> {
                            logger.warn("Theme download error: ${downloadResult.message}")
                        }
                        is ServiceResult.SUCCESS -> {
                            logger.debug("Theme download succeed.")
                        }
                    }
                }
            }

            launch {
                val consents = mutableListOf<Pair<ConsentType, Boolean>>()
                val generalStore = FlowContextRegistry.userStoreManager
                // Retrieve the usageUserConsent and restart if user consented to usage collection
                val usageUserConsent = (generalStore.getData("key.consent.usage") as Boolean?) ?: false
                consents.add(ConsentType.USAGE to usageUserConsent)
                val storeName = FlowContextRegistry.appStoreManager.findUser(user)?.usageStoreName
                (SDKInitializer.getService(UsageService::class))?.let {
                    it.userConsented = usageUserConsent
                    if (usageUserConsent) {
                        // Since the user consented, a running broker is stopped first so the
                        // restart below picks up the store name for this user.
                        if (it.isUsageServiceStarted()) {
                            // Stop and restart the usage broker upon user consented.
                            it.stopUsageBroker()
                        }
                        if (storeName != null) {
                            // UUID.fromString throws on a malformed name; inside supervisorScope
                            // that ends only this child, and exHandler logs it.
                            it.setStoreName(UUID.fromString(storeName))
                        }
                        it.startUsageBroker()
                    } else {
                        // Stop the usage broker upon user consent revoking.
                        if (it.isUsageServiceStarted()) {
                            it.stopUsageBroker()
                        }
                    }
                }
                // Retrieve the crash report consent and update CrashService with it.
                val crashUserConsent = (generalStore.getData("key.consent.crash") as Boolean?) ?: false
                consents.add(ConsentType.CRASH_REPORT to crashUserConsent)
                (SDKInitializer.getService(CrashService::class))?.let {
                    it.consented = crashUserConsent
                }
                // Listeners get both consent values together, in the order usage, then crash
                // report.
                stateListener?.onConsentStatusChange(consents)
            }

            // Exactly one of the two launches retrieves the client policy: this one when no
            // AppExtensionService is registered, the one above otherwise, so retrieval happens
            // once either way.
            launch {
                if (!haveAppExtensionService) {
                    retrieveClientPolicy(activity, user, stateListener)
                }
            }

        }
    }.join()
    return@withContext true
}

/**
 * Returns the retrieved ClientPolicies on success. Returns null on failure or when the result has
 * no data, and in those cases nothing is saved or notified.
 */
private suspend fun retrieveClientPolicy(activity: Activity, user: DeviceUser, stateListener: FlowStateListener?): Any? = withContext(Dispatchers.IO) {
    val clientPolicyService = ClientPolicyService()
    when (val policyResult = clientPolicyService.retrieveClientPolicies(SettingsTarget.DEVICE)) {
        is ServiceResult.SUCCESS -> {
            policyResult.data?.let { clientPolicies ->
                val passcodePolicy = clientPolicies.passcodePolicy
                passcodePolicy?.let {
                    // The stored policy is the one after updatePolicy, which applies the
                    // configured max failed attempts, and not the raw server policy.
                    val policyWithConfiguredMaxFailedAttempts = with(FlowActionHandler) {
                        FlowContextRegistry.flowContext.flowActionHandler.updatePolicy(passcodePolicy)
                    }
                    // Save the PasscodePolicy for later
                    FlowContextRegistry.appStoreManager.saveUserPasscodePolicy(user, policyWithConfiguredMaxFailedAttempts)
                }

                // Notify client policies to interested services
                notifyClientPolicyToServices(clientPolicies)
                // Callback client policies to delegate if any.
                stateListener?.onClientPolicyRetrieved(clientPolicies)

                // Notify the user about the passcode expiration if a passcode policy is present.
                passcodePolicy?.let {
                    // The passcode-expiry notice is sent only after the policy has been saved and
                    // the services and listener have been told about it.
                    NotificationUtil.notifyPassCodeExpire(activity.application, BusinessDataMap().backup(), passcodePolicy, null)
                }
                return@withContext clientPolicies
            }
        }
        is ServiceResult.FAILURE -> {
            // Just log a warning about the client policy retrieval error, the app is not blocked.
            logger.warn("Failed to retrieve client policy during restore without UI")
        }
    }
}
