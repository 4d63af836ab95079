package com.sap.cloud.mobile.flowv2.core

import android.app.Application
import android.webkit.CookieManager

import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.ext.FlowState
import com.sap.cloud.mobile.flowv2.ext.FlowStateListener
import com.sap.cloud.mobile.flowv2.model.FlowConstants
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.flowv2.steps.BasicAuthenticationFragment
import com.sap.cloud.mobile.flowv2.steps.CertsAuthFragment
import com.sap.cloud.mobile.flowv2.steps.OAuthFragment
import com.sap.cloud.mobile.flowv2.steps.PostAuthenticationFragment
import com.sap.cloud.mobile.flowv2.steps.SamlFragment
import com.sap.cloud.mobile.foundation.ext.AppExtensionService
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.AuthMethod
import com.sap.cloud.mobile.foundation.user.DeviceUser
import com.sap.cloud.mobile.foundation.user.User

import kotlin.reflect.KClass

import org.slf4j.LoggerFactory

/**
 * Sample implementation of an authentication flow, with various authentication UI steps (basic, SAML, OAuth, certificate).
 */
class AuthenticationFlow(private val application: Application) : Flow(application) {

    companion object {
        private val logger = LoggerFactory.getLogger(AuthenticationFlow::class.java)

        /**
         * This id is used both as the temp user's identifier and as its name.
         */
        const val TEMP_USER_ID = "sap_flow_temp"
    }

    /**
     * The fixed TEMP_USER_ID gives every onboarding the same store namespace until the real user
     * is known.
     */
    private suspend fun createTempLocalUser() {
        // create a temp local user object only containing the user identifier used for secure store initialization.
        val tempUser = DeviceUser(User(TEMP_USER_ID, TEMP_USER_ID))
        // update the flow context user with the temp local user
        FlowContextRegistry.flowContext = FlowContextRegistry.flowContext.copy(currentUser = tempUser)
        // initialize the user data manager store using namespace defined with the temp local user
        FlowContextRegistry.userStoreManager.initStore(tempUser)
        // open the user data store, so basic authentication can save user credentials inside
        FlowContextRegistry.userStoreManager.openStore()
    }

    /**
     * This is the callback when the flow start. The business data contains the user input (screen) or network
     * response (internal) of the previous step.
     */
    override suspend fun onStart(businessData: BusinessDataMap) {
        // in case of restarting the flow, clear all the previously built steps.
        steps.clear()
        // clear all cookies
        CookieManager.getInstance().removeAllCookies {}

        // Retrieve the AppConfig from the business data, it is required at this point.
        val appConfig = businessData.getBusinessData("key.application.config") as AppConfig
        // The AppConfig cast and primaryAuthenticationConfig!! below throw if the business data
        // lacks a config or an auth config.
        FlowStateListener.onFlowStateChanged(FlowState.AppConfigCompleted(appConfig))

        // The callback reports the client through the flow state listener; nothing here waits for
        // it before adding the steps.
        HttpClientHelper.prepareHttpClient(application, appConfig) { okHttpClient ->
            FlowStateListener.onFlowStateChanged(FlowState.OkHttpClientReady(okHttpClient))
        }

        // during onboarding, the multiple user flag of the app config takes precedence over the flow context
        if (getRunningFlowName(businessData) == "ONBOARDING") {
            // A null multiUser leaves the flow context value unchanged.
            appConfig.multiUser?.let { multiUser ->
                logger.debug("overwrite multiple user flag in the flow context with the one in the app config.")
                FlowContextRegistry.flowContext = FlowContextRegistry.flowContext.copy(multipleUserMode = multiUser)
            }
        }

        // If the extension service is not registered, the auth options are not set and nothing is
        // paused.
        SDKInitializer.getService(AppExtensionService::class)?.let {
            // Set FlowOptions for Authentication handler
            it.webOptionForAuth = FlowContextRegistry.flowContext.flowOptions.oAuthAuthenticationOption
            it.enablePKCEForOAuth = FlowContextRegistry.flowContext.flowOptions.enablePKCE
            // pause the service while authenticating
            it.pauseService()
        }

        // The temp user store must be open before any step runs, because the basic authentication
        // step saves its credentials into it.
        createTempLocalUser()

        // Execute different authentication step based on authMethod
        when (appConfig.primaryAuthenticationConfig!!.authMethod) {
            AuthMethod.BASIC -> {
                addSingleStep(R.id.stepBasicAuth, BasicAuthenticationFragment::class)
            }
            AuthMethod.OAUTH -> {
                addSingleStep(R.id.stepOAuth, OAuthFragment::class)
            }
            AuthMethod.SAML -> {
                addSingleStep(R.id.stepSaml, SamlFragment::class)
            }
            AuthMethod.CERTS -> {
                addSingleStep(R.id.stepCerts, CertsAuthFragment::class)
            }
            AuthMethod.NONE, AuthMethod.CF_API_KEY_ONLY -> {
                // Multiple user mode is turned off here, so later steps see single user mode for
                // no-auth and API-key-only configurations.
                if (FlowContextRegistry.flowContext.multipleUserMode) {
                    // inform the developers: MU does not support for NO Auth and CF authentication
                    val interruptEvent = FlowInterruptEvent.Info(application.getString(R.string.multiple_user_not_support_for_noauth))
                    FlowInterruptEvent.notifyInterruptEvent(businessData, interruptEvent)
                    FlowContextRegistry.flowContext = FlowContextRegistry.flowContext.copy(multipleUserMode = false)
                }
            }
            else -> {}
        }
        // The post authentication step is always added last, so every auth method, including NONE,
        // ends there.
        addSingleStep(R.id.stepPostAuthentication, PostAuthenticationFragment::class)
    }

    /**
     * Step id -100 marks the flow entry; any other id goes to the default flow logic.
     */
    override suspend fun getNextStep(currentStepId: Int, businessData: BusinessDataMap): Pair<Int, KClass<*>?>? {
        // steps other than -100 are handled by the default flow logic
        if (currentStepId != FlowConstants.FLOW_STATUS_START) {
            return super.getNextStep(currentStepId, businessData)
        }
        // build the steps, then find out which authentication step comes first
        onStart(businessData)

        // The steps are rebuilt by onStart above, so this only picks the first step; it repeats
        // the mapping used there and the two must stay in sync.
        val appConfig = businessData.getBusinessData("key.application.config") as AppConfig
        return when (appConfig.primaryAuthenticationConfig!!.authMethod) {
            AuthMethod.OAUTH -> Pair(R.id.stepOAuth, OAuthFragment::class)
            AuthMethod.SAML -> Pair(R.id.stepSaml, SamlFragment::class)
            AuthMethod.CERTS -> Pair(R.id.stepCerts, CertsAuthFragment::class)
            AuthMethod.BASIC -> Pair(R.id.stepBasicAuth, BasicAuthenticationFragment::class)
            else -> Pair(R.id.stepPostAuthentication, PostAuthenticationFragment::class)
        }
    }
}
