/*
 * Builds the shared OkHttpClient for a flow from its AppConfig. prepareHttpClient picks an
 * authentication-specific builder by the primary auth method, and every branch starts from
 * prepareHttpClientBuilder, which reuses the current client (without its OAuth2Interceptor) once
 * one is ready, or else starts a new builder. Common interceptors and a WebKit cookie jar are then
 * added, duplicates are removed, and FlowActionHandler may replace the result. The final client is
 * registered with ClientProvider and handed to the caller's action on an IO coroutine.
 */
package com.sap.cloud.mobile.flowv2.core

import android.app.Application
import android.net.Uri

import com.sap.cloud.mobile.flowv2.ext.FlowActionHandler
import com.sap.cloud.mobile.flowv2.securestore.OAuthTokenStore
import com.sap.cloud.mobile.foundation.authentication.CertificateFailureInterceptor
import com.sap.cloud.mobile.foundation.authentication.OAuth2BrowserProcessor
import com.sap.cloud.mobile.foundation.authentication.OAuth2Interceptor
import com.sap.cloud.mobile.foundation.authentication.OAuth2Processor
import com.sap.cloud.mobile.foundation.authentication.OAuth2WebOption
import com.sap.cloud.mobile.foundation.authentication.OAuth2WebViewProcessor
import com.sap.cloud.mobile.foundation.authentication.OtpConfiguration
import com.sap.cloud.mobile.foundation.authentication.OtpInterceptor
import com.sap.cloud.mobile.foundation.authentication.SamlConfiguration
import com.sap.cloud.mobile.foundation.authentication.SamlInterceptor
import com.sap.cloud.mobile.foundation.authentication.SamlWebViewProcessor
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.AuthMethod
import com.sap.cloud.mobile.foundation.model.OAuth
import com.sap.cloud.mobile.foundation.model.SamlAuth
import com.sap.cloud.mobile.foundation.networking.APIKeyInterceptor
import com.sap.cloud.mobile.foundation.networking.AppHeadersInterceptor
import com.sap.cloud.mobile.foundation.networking.CorrelationInterceptor
import com.sap.cloud.mobile.foundation.networking.CsrfTokenInterceptor
import com.sap.cloud.mobile.foundation.networking.PassportInterceptor
import com.sap.cloud.mobile.foundation.networking.WebkitCookieJar

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

/**
 * Flow helper for http client.
 */
object HttpClientHelper {
    //region Public

    /**
     * Init Http client according to app configuration.
     *
     * @param application The application.
     * @param appConfig The application configuration of current flow.
     * @param action Action after preparing http client.
     */
    fun prepareHttpClient(application: Application, appConfig: AppConfig, action: suspend (OkHttpClient) -> Unit = {}) {
        // Read from the global flow context, so FlowContextRegistry.flowContext must already be
        // set before this is called.
        val flowActionHandler = FlowContextRegistry.flowContext.flowActionHandler
        // The host is checked before any global state changes, so an empty host leaves
        // SettingsProvider and ClientProvider as they were.
        if (appConfig.host.isEmpty()) {
            throw IllegalStateException("Application host must be provided.")
        }
        // Must come before the branch below, because the CF_API_KEY_ONLY case reads apiKey back
        // through SettingsProvider.get().
        SettingsProvider.set(SettingsParameters(application, appConfig))

        // The `!!` throws a NullPointerException when the config has no primary authentication
        // entry.
        val httpClientBuilder = when (appConfig.primaryAuthenticationConfig!!.authMethod) {
            AuthMethod.OAUTH -> oauth(appConfig, flowActionHandler)
            AuthMethod.SAML -> saml(appConfig, flowActionHandler)
            AuthMethod.CERTS -> cert(flowActionHandler)
            AuthMethod.BASIC -> basic()
            AuthMethod.NONE -> prepareHttpClientBuilder()
            AuthMethod.CF_API_KEY_ONLY -> {
                prepareHttpClientBuilder().apply {
                    // The API key case needs a key. Without one it fails here, before any
                    // interceptor is added.
                    val apiKey = SettingsProvider.get().apiKey ?: throw IllegalStateException("Please make sure API key provided in SDKInitializer!")
                    addInterceptor(APIKeyInterceptor(apiKey))
                }
            }
        }

        // Default OTP settings: the builder is used with no options set.
        val otpConf = OtpConfiguration.Builder().build()
        httpClientBuilder.addInterceptor(AppHeadersInterceptor())
        httpClientBuilder.addInterceptor(OtpInterceptor(otpConf))
        // The CSRF URL is plain concatenation with no separator added. A serviceUrl ending in "/"
        // and appID "app" give serviceUrl + "odata/applications/v4/app".
        httpClientBuilder.addInterceptor(CsrfTokenInterceptor(appConfig.serviceUrl + "odata/applications/v4/${appConfig.appID}"))
        httpClientBuilder.addInterceptor(PassportInterceptor())
        httpClientBuilder.addInterceptor(CorrelationInterceptor())
        // WebkitCookieJar is used as the client's cookie store.
        httpClientBuilder.cookieJar(WebkitCookieJar())

        // Remove any duplicate interceptors
        val updatedHttpClient = SDKUtils.removeDuplicateInterceptors(httpClientBuilder.build(), true)
        // custom configure http client
        val configuredHttpClient = flowActionHandler.configureOkHttpClient(appConfig, updatedHttpClient) ?: updatedHttpClient
        // From here on, ClientProvider.get() returns this client. prepareHttpClientBuilder starts
        // from it on the next rebuild once httpClientReady is set.
        ClientProvider.set(configuredHttpClient)

        // The action runs asynchronously, so prepareHttpClient returns before the action finishes.
        MainScope().launch(Dispatchers.IO) {
            action(configuredHttpClient)
        }
    }

    //endregion

    //region Private

    private fun cert(flowActionHandler: FlowActionHandler): OkHttpClient.Builder {
        // Starts from the shared or new builder. Then client-certificate SSL and a failure
        // interceptor are added.
        val offlineHttpClientBuilder = prepareHttpClientBuilder()
        (flowActionHandler.onCertificateSslClientAuthPrepared()?.let { clientAuth ->
            offlineHttpClientBuilder.sslSocketFactory(
                clientAuth.sslSocketFactory, clientAuth.trustManager
            )
                .addInterceptor(CertificateFailureInterceptor(clientAuth))
        }
            ?: throw IllegalStateException("`onCertificateSslClientAuthPrepared` method in FlowActionHandler must be implemented  when certificate authentication!"))

        return offlineHttpClientBuilder
    }

    /**
     * Reads the first entry of appConfig.auth and casts it. A non-SAML first entry throws
     * ClassCastException.
     */
    private fun saml(appConfig: AppConfig, flowActionHandler: FlowActionHandler): OkHttpClient.Builder {
        val samlAuthentication = appConfig.auth[0] as SamlAuth
        // The SAML auth URL is serviceUrl with "SAMLAuthLauncher" appended directly.
        val configBuilder = SamlConfiguration.Builder().authUrl(appConfig.serviceUrl + "SAMLAuthLauncher")
        // With no SAML config, only the auth URL is set. Each challenge header setting is applied
        // only when it is non-null.
        samlAuthentication.config?.run {
            authChallengeHeader?.let { configBuilder.challengeHeaderName(it) }
            authChallengeHeaderValue?.let { configBuilder.challengeHeaderValue(it) }
            // A finish URL is set only when endpoint, parameter name and value are all present;
            // the endpoint's path segments are kept as given and Uri encodes the query.
            finishEndPointUrl?.let { url ->
                finishParameter?.let { parameter ->
                    finishParameterValue?.let { value ->
                        Uri.parse(appConfig.serviceUrl).buildUpon().appendEncodedPath(url.trimStart('/'))
                            .appendQueryParameter(parameter, value)
                            .build().toString().let { configBuilder.finishUrl(it) }
                    }
                }
            }
        }

        val httpClientBuilder = prepareHttpClientBuilder()
        // With a back-press callback, the WebView processor forwards back presses to it. Otherwise
        // the processor gets no callback.
        flowActionHandler.onWebViewBackPressed?.let { onBackPressedCallback ->
            httpClientBuilder.addInterceptor(
                SamlInterceptor(
                    SamlWebViewProcessor(
                        configBuilder.build(), flowActionHandler.certificateProvider
                    ) { onBackPressedCallback() }
                )
            )
        } ?: httpClientBuilder.addInterceptor(
            SamlInterceptor(
                SamlWebViewProcessor(
                    configBuilder.build(), flowActionHandler.certificateProvider
                )
            )
        )
        // SAML, basic and OAuth builders all use a 30-second connect timeout. The certificate,
        // none and API-key builders keep the timeout the builder already had.
        return httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS)
    }

    /**
     * Shared starting point for every auth branch.
     */
    private fun prepareHttpClientBuilder(): OkHttpClient.Builder {
        return (if (ApplicationStates.httpClientReady) {
            // An existing client is rebuilt with its OAuth2Interceptor removed, so the OAuth
            // branch can add a fresh one without stacking interceptors. Its other interceptors are
            // kept, and duplicates are cleared later in prepareHttpClient.
            SDKUtils.removeInterceptorByType(ClientProvider.get(), OAuth2Interceptor::class, false).newBuilder()
        } else {
            OkHttpClient.Builder()
        })
    }

    private fun basic(): OkHttpClient.Builder {
        // BasicAuthenticator handles challenges through OkHttp's authenticator hook rather than an
        // interceptor.
        return prepareHttpClientBuilder().authenticator(BasicAuthenticator())
            .connectTimeout(30, TimeUnit.SECONDS)
    }

    /**
     * The primary authentication config is cast to OAuth here, so a different type throws
     * ClassCastException.
     */
    private fun oauth(appConfig: AppConfig, flowActionHandler: FlowActionHandler): OkHttpClient.Builder {
        //region OAuth Interceptor
        val oauthAuth = appConfig.primaryAuthenticationConfig as OAuth
        // FlowActionHandler chooses the OAuth client actually used, based on the configured one.
        val effectiveOAuthClient = flowActionHandler.getEffectiveOAuthClient(oauthAuth.config)
        val httpClientBuilder = prepareHttpClientBuilder()

        val oAuthAuthenticationOption = FlowContextRegistry.flowContext.flowOptions.oAuthAuthenticationOption
        // BROWSER and CCT use the browser processor. Any other option, including null, falls
        // through to the WebView processor.
        val oAuthProcessor: OAuth2Processor = if (listOf(OAuth2WebOption.BROWSER, OAuth2WebOption.CCT).contains(oAuthAuthenticationOption)) {
            OAuth2BrowserProcessor(
                oauthAuth.config, effectiveOAuthClient, null, oAuthAuthenticationOption
            )
        } else {
            // As in the SAML branch, the back-press callback is passed through only when the
            // handler provides one.
            flowActionHandler.onWebViewBackPressed?.let { onBackPressedCallback ->
                OAuth2WebViewProcessor(
                    oauthAuth.config, effectiveOAuthClient, null, flowActionHandler.certificateProvider
                ) { onBackPressedCallback() }
            } ?: OAuth2WebViewProcessor(
                oauthAuth.config, effectiveOAuthClient, null, flowActionHandler.certificateProvider, null
            )
        }
        // PKCE is set on whichever processor was chosen, before the interceptor wraps it.
        oAuthProcessor.enablePKCE = FlowContextRegistry.flowContext.flowOptions.enablePKCE
        // Tokens obtained by this interceptor are kept in OAuthTokenStore.
        val oAuthInterceptor = OAuth2Interceptor(oAuthProcessor, OAuthTokenStore())
        httpClientBuilder.addInterceptor(
            oAuthInterceptor
        )
        //endregion

        return httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS)
    }

    //endregion
}
