/*
 * Sets up a signed-in app against its own MobileServicesServer for the settings tests. The server
 * is created with the object. start prepares it for API-key sign-in, writes the device id, starts
 * the given services, and installs the settings and the HTTP client. stop shuts the server. result
 * turns the SDK's listener style into a blocking call that keeps the main looper running.
 */
package com.sap.cloud.mobile.foundation.testing

import android.app.Application
import android.provider.Settings
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SettingsParameters
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.networking.APIKeyInterceptor
import com.sap.cloud.mobile.foundation.networking.AppHeadersInterceptor
import com.sap.cloud.mobile.foundation.networking.CorrelationInterceptor
import com.sap.cloud.mobile.foundation.networking.CsrfTokenInterceptor
import com.sap.cloud.mobile.foundation.networking.PassportInterceptor
import okhttp3.OkHttpClient
import stubs.server.MobileServicesServer

/**
 * The app's side of a signed-in session against the stub Mobile Services: the user "alice" signs
 * in with the application's API key, and the app sets the SDK up as it does after onboarding:
 * SDKInitializer started with the services, the settings and the client handed to their providers.
 */
class SignedInApp(private val app: Application) {

    val server = MobileServicesServer(APP_ID)
    lateinit var appConfig: AppConfig
        private set

    fun start(vararg services: MobileService): SignedInApp {
        // Unlike MobileServicesApp, this adds the user on every call, whether or not it is already
        // there.
        server.signIn().addUser("alice", "secret")
        server.setAuthType(MobileServicesServer.AUTH_API_KEY_ONLY).setApiKey(API_KEY).setApiKeyUser("alice").start()
        // The ANDROID_ID written here is the device id that the tests compare with server data.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        appConfig = AppConfig.createAppConfigFromJsonString(server.appConfigJson())
        SDKInitializer.start(app, arrayOf(*services), API_KEY)
        SettingsProvider.set(SettingsParameters(app, appConfig, API_KEY))
        // Besides the interceptors MobileServicesApp adds, this client adds the passport and
        // correlation interceptors at the end of the chain.
        ClientProvider.set(OkHttpClient.Builder()
            .addInterceptor(APIKeyInterceptor(API_KEY))
            .addInterceptor(AppHeadersInterceptor())
            .addInterceptor(CsrfTokenInterceptor(appConfig.serviceUrl + "odata/applications/v4/$APP_ID"))
            .addInterceptor(PassportInterceptor())
            .addInterceptor(CorrelationInterceptor())
            .build())
        return this
    }

    fun stop() = server.stop()

    companion object {
        const val APP_ID = "com.example.app"
        const val API_KEY = "key-1"
        const val DEVICE_ID = "device-1"

        /** A listener that keeps the result, and waits for it while the main thread runs. */
        fun <T> result(call: (ServiceListener<T>) -> Unit): ServiceResult<T> {
            // Set on whatever thread the listener is called on. waitUntil polls it.
            var result: ServiceResult<T>? = null
            call(object : ServiceListener<T> {
                override fun onServiceDone(r: ServiceResult<T>) {
                    result = r
                }
            })
            // If the listener is never called, waitUntil throws after its default 20 seconds.
            Device.waitUntil { result != null }
            return result!!
        }
    }
}
