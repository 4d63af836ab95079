/*
 * Sets an app up against a MobileServicesServer as it is after sign-in, for tests that also need
 * the client policies. start prepares the server for API-key sign-in, writes the device id and
 * reports the network. It then reads the app configuration from the server, starts the given
 * services, and hands settings and an HTTP client to their providers. appConfig exists only after
 * start has run. retrievePolicies must follow start, because it uses the client and settings that
 * start installs. The caller passes in the server and owns it.
 */
package com.sap.cloud.mobile.foundation.testing

import android.app.Application
import android.provider.Settings
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.networking.APIKeyInterceptor
import com.sap.cloud.mobile.foundation.networking.AppHeadersInterceptor
import com.sap.cloud.mobile.foundation.networking.CsrfTokenInterceptor
import com.sap.cloud.mobile.foundation.settings.ClientPolicyService
import com.sap.cloud.mobile.foundation.settings.policies.ClientPolicies
import com.sap.cloud.mobile.foundation.settings.policies.SettingsTarget
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import stubs.server.MobileServicesServer

/**
 * The app's part around the services under test, against the stub server: an API-key application whose
 * requests act as [USER] on device [DEVICE], which is online. [start] starts the services through SDKInitializer, then sets
 * the settings and the HTTP client as the app does once signed in; [retrievePolicies] fetches the client
 * policies and hands them to the services, as the flows do after sign-in.
 */
class MobileServicesApp(private val app: Application, val server: MobileServicesServer) {

    /**
     * Set in start from the server's app configuration. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appConfig: AppConfig
        private set

    fun start(vararg services: MobileService): MobileServicesApp {
        // Adds the user only if it is missing, so start can run more than once against the same
        // server.
        if (server.signIn().user(USER) == null) server.signIn().addUser(USER, "secret")
        // The server answers requests that carry API_KEY as USER.
        server.setAuthType(MobileServicesServer.AUTH_API_KEY_ONLY).setApiKey(API_KEY).setApiKeyUser(USER).start()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, DEVICE)
        // Android names the app's main process after its package (Robolectric leaves it null, and
        // WorkManager's scheduler would take the process for a secondary one and run no work)
        app.applicationInfo.processName = app.packageName
        // Reported before SDKInitializer.start, so only the callbacks registered by this point are
        // told.
        DeviceNetwork.report(app)
        appConfig = AppConfig.createAppConfigFromJsonString(server.appConfigJson())
        // The services are started before the settings and client providers are set.
        SDKInitializer.start(app, arrayOf(*services), API_KEY)
        SettingsProvider.set(SettingsParameters(app, appConfig, API_KEY))
        // The interceptors are added in this order: the API key, the app headers, then the CSRF
        // token interceptor built with the application's OData URL.
        ClientProvider.set(
            OkHttpClient.Builder()
                .addInterceptor(APIKeyInterceptor(API_KEY))
                .addInterceptor(AppHeadersInterceptor())
                .addInterceptor(CsrfTokenInterceptor(url("odata/applications/v4/${appConfig.appID}")))
                .build()
        )
        return this
    }

    fun retrievePolicies(): ClientPolicies {
        // Uses the DEVICE target and the client that start installed.
        val result = runBlocking { ClientPolicyService().retrieveClientPolicies(SettingsTarget.DEVICE) }
        // A FAILURE stops the test, with the result in the message.
        check(result is ServiceResult.SUCCESS) { "client policies: $result" }
        // Passes the policies to SDKInitializer, the step the flows take after sign-in.
        SDKInitializer.notifyClientPoliciesRetrieved(result.data!!)
        return result.data!!
    }

    /** A URL of the server, from the app configuration's service URL. */
    fun url(path: String): String = appConfig.serviceUrl + path

    companion object {
        const val USER = "alice"
        const val DEVICE = "device-1"
        const val API_KEY = "key-1"
    }
}
