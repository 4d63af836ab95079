/*
 * Runs the OAuth sign-in step of the flow. When the view is created it checks the network, may log
 * out the previous user, and reads the app config from the flow's business data. It then either
 * stores a cross-login token it was handed or builds an OAuth2 processor from the client's grant
 * type and the configured web option, and runs authentication off the main thread. On success the
 * token is stored under the service URL, a password client is rewritten in the saved config, and
 * the step is marked done. On failure the fragment navigates back and shows a toast. The two
 * lateinit fields are only assigned inside the coroutine, so any code that reads them earlier will
 * throw.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.viewModelScope
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentOauthBinding
import com.sap.cloud.mobile.flowv2.ext.InfoMessageOption
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.flowv2.securestore.OAuthTokenStore
import com.sap.cloud.mobile.foundation.authentication.IBackPress
import com.sap.cloud.mobile.foundation.authentication.OAuth2BrowserProcessor
import com.sap.cloud.mobile.foundation.authentication.OAuth2PasswordProcessor
import com.sap.cloud.mobile.foundation.authentication.OAuth2Processor
import com.sap.cloud.mobile.foundation.authentication.OAuth2Token
import com.sap.cloud.mobile.foundation.authentication.OAuth2WebOption
import com.sap.cloud.mobile.foundation.authentication.OAuth2WebViewProcessor
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.model.AbstractOAuthClient
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.OAuth
import com.sap.cloud.mobile.foundation.model.OAuthClient
import com.sap.cloud.mobile.foundation.model.OAuthClientPassword
import com.sap.cloud.mobile.foundation.user.UserService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The OAuth authentication step.
 */
class OAuthFragment : FlowStepFragment() {
    /**
     * Assigned inside the coroutine launched from onViewCreated, so it is uninitialized until that
     * coroutine runs.
     */
    private lateinit var oauthStore: OAuthTokenStore
    /**
     * Re-casts the base class's _binding on every access, so it only works after onCreateView has
     * set it.
     */
    private val binding get() = _binding as FragmentOauthBinding

    /**
     * Assigned only when no cross-login token is present, so it stays uninitialized when a
     * cross-login token is used.
     */
    private lateinit var oAuth2Processor: OAuth2Processor

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentOauthBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a pending logout, when clientId is set, needs the network here. With no clientId
        // the step goes ahead even when offline. When offline the dialog is shown, and its action
        // raises an Error interrupt that ends the step.
        if (clientId != null && !ApplicationStates.isNetworkAvailable()) {
            FlowInterruptEvent.notifyInterruptEvent(
                flowViewModel.businessData,
                FlowInterruptEvent.Info(
                    getString(R.string.logout_without_network_conn_error),
                    InfoMessageOption.DIALOG,
                    action = { FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, FlowInterruptEvent.Error()) })
            )
        } else {
            // Runs in the view model's scope rather than the view's, so the work outlives a view
            // that is destroyed and recreated.
            flowViewModel.viewModelScope.launch {
                clientId?.let {
                    val userService = UserService()
                    // Suspends until logout finishes, so the config and token work below always
                    // runs after it.
                    userService.logoutUser(clientId = it, keepTokenValid = true)
                }

                // Throws IllegalStateException inside the coroutine if no app config was saved
                // under this key.
                val appConfig = flowViewModel.businessData.getBusinessData("key.application.config")
                    ?: error("App config is not ready")

                val configuration = appConfig as AppConfig
                val serviceUrl = configuration.serviceUrl
                oauthStore = OAuthTokenStore()

                val flowActionHandler = FlowContextRegistry.getFlowContext().flowActionHandler
                // Assumes the primary authentication is OAuth; any other type fails here with a
                // ClassCastException.
                val oauth = configuration.primaryAuthenticationConfig as OAuth
                val client = flowActionHandler.getEffectiveOAuthClient(oauth.config)

                val oauth2Token = flowViewModel.businessData.getBusinessData("key.cross.login.oauth2.token")
                // A token handed over by cross login is stored as is, and the interactive
                // authentication is skipped entirely.
                if (oauth2Token != null) {
                    (oauth2Token as OAuth2Token).let {
                        oauthStore.storeToken(it, serviceUrl)
                        reconstructAppConfig(configuration, client)
                        stepDone(R.id.stepOAuth, true)
                    }
                } else {
                    // The processor is chosen in this order: the "password" grant uses the
                    // password processor, the BROWSER or CCT option uses the browser processor,
                    // and any other option falls back to a web view.
                    oAuth2Processor =
                        when (client.grantType) {
                            "password" -> {
                                OAuth2PasswordProcessor(oauth.config, client as OAuthClientPassword, null)
                            }

                            else -> {
                                val authOption = FlowContextRegistry.getFlowContext().flowOptions.oAuthAuthenticationOption
                                if (listOf(OAuth2WebOption.BROWSER, OAuth2WebOption.CCT).contains(authOption)) {
                                    OAuth2BrowserProcessor(
                                        config = oauth.config,
                                        client = client,
                                        okHttpClient = null,
                                        oAuthAuthenticationOption = authOption
                                    )
                                } else {
                                    // The host's back-press callback is wrapped in IBackPress only
                                    // when one is set; otherwise the web view gets null.
                                    flowActionHandler.onWebViewBackPressed?.let {
                                        OAuth2WebViewProcessor(
                                            oauth.config,
                                            client,
                                            null,
                                            flowActionHandler.certificateProvider,
                                            IBackPress { it() })
                                    }
                                        ?: OAuth2WebViewProcessor(
                                            oauth.config,
                                            client,
                                            null,
                                            flowActionHandler.certificateProvider,
                                            null
                                        )
                                }
                            }
                        }

                    // Has to be set before authenticate() runs, because the processor reads it
                    // during authentication.
                    oAuth2Processor.enablePKCE = FlowContextRegistry.getFlowContext().flowOptions.enablePKCE

                    // Captured now, while the fragment is attached, because requireActivity throws
                    // once the fragment is detached, and the catch block needs the activity.
                    val activity = requireActivity()
                    flowViewModel.viewModelScope.launch {
                        try {
                            // Blocking authentication runs on the IO dispatcher. A null token
                            // stores nothing, yet the step is still marked done below.
                            withContext(Dispatchers.IO) {
                                val token = oAuth2Processor.authenticate()
                                if (token != null) {
                                    oauthStore.storeToken(token, serviceUrl)
                                }
                            }
                            // Resumes on the view model scope's main dispatcher before the config
                            // is changed and the step is finished.
                            reconstructAppConfig(configuration, client)
                            stepDone(R.id.stepOAuth, true)
                        } catch (e: Exception) {
                            try {
                                // The inner try is there because getString needs an attached
                                // fragment and can throw after the back navigation. Such errors
                                // are only logged.
                                activity.onBackPressedDispatcher.onBackPressed()
                                FlowInterruptEvent.notifyInterruptEvent(
                                    flowViewModel.businessData,
                                    FlowInterruptEvent.Info(getString(R.string.oauth_authentication_failed), InfoMessageOption.TOAST)
                                )
                            } catch (e: Exception) {
                                logger.error(e.message)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Changes the config only for the "password" grant. For example, client X with grant
     * "password" becomes client X with the same redirect URL and grant "authorization_code", while
     * every other client is kept unchanged.
     */
    private fun reconstructAppConfig(appConfig: AppConfig, oAuthClient: AbstractOAuthClient) {
        if (oAuthClient.grantType == "password") {

            val oauth = appConfig.primaryAuthenticationConfig as OAuth
            val oAuthClientList = oauth.config.allOAuthClients.map {
                // Replace the password client with a new client using the authorization code grant type.
                if (it.clientID == oAuthClient.clientID) {
                    OAuthClient.Builder()
                        .clientID(it.clientID)
                        .redirectURL(it.redirectURL)
                        .grantType("authorization_code")
                        .build()
                } else it
            }

            // All clients are moved into abstractOAuthClients, and oauthClients is emptied.
            val oAuthConfig = oauth.config.copy(oauthClients = emptyList(), abstractOAuthClients = oAuthClientList)
            val oAuth = OAuth.Builder().config(oAuthConfig).build()
            // Swaps the old OAuth entry for the rebuilt one, leaving the other parts of the config
            // untouched.
            val newAppConfig = appConfig.newBuilder().removeAuth(oauth).addAuth(oAuth).build()

            flowViewModel.businessData.saveBusinessData("key.application.config", newAppConfig, true)
        }
    }

    companion object {
        /**
         * A single logger shared by all instances, used only for failures raised while reporting
         * an authentication error.
         */
        var logger: Logger = LoggerFactory.getLogger(OAuthFragment::class.java)
    }
}
