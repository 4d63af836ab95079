package com.sap.cloud.mobile.flowv2.ext

import android.app.Activity
import android.os.Bundle
import com.sap.cloud.mobile.foundation.authentication.CertificateProvider
import com.sap.cloud.mobile.foundation.authentication.SslClientAuth
import com.sap.cloud.mobile.foundation.authentication.SystemCertificateProvider
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.model.AbstractOAuthClient
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.OAuthConfig
import com.sap.cloud.mobile.foundation.model.formatNotSupport
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy
import com.sap.cloud.mobile.foundation.user.DeviceUser
import okhttp3.OkHttpClient
import java.security.MessageDigest
import java.util.Base64

/**
 * open class FlowActionHandler which provides the way to interact with business logic.
 */
@Suppress("LeakingThis")
open class FlowActionHandler {

    /**
     * customized certificate provider via managedConfig
     */
    internal var managedConfigCertificateProvider: String? = null

    /**
     * <p>Validates the barcode before parsing it. You may provide application-specific barcode validation (such as data format) implementation.
     * A default implementation that returns true is provided by the SDK to enable
     * barcode scanning without this override function implemented.
     * @param barcode barcode to be validated.
     */
    open fun validateBarcode(barcode: String): ServiceResult<Boolean> {
        return ServiceResult.SUCCESS(true)
    }

    /**
     * <p>Provide parsing logic for parsing barcode contents extracted from SAP BTP Cockpit to generate an MobileServices AppConfig object
     */
    open fun parsingBarcode(barcode: String): AppConfig? {
        // With this default, barcode scanning yields no AppConfig until this is overridden.
        return null
    }

    /**
     * Return null if not racing condition to [SslClientAuth],
     * or implement it when racing conditions exist on assessing certificate store to extract valid certificates to build [SslClientAuth]
     */
    open fun onCertificateSslClientAuthPrepared(): SslClientAuth? {
        return null
    }

    /**
     * Provide an OkHttpClient object to configure or replace the current OkHttpClient.
     * Interceptor can be inserted by configuring the OkHttpClient through this method.
     */
    open fun configureOkHttpClient(appConfig: AppConfig, httpClient: OkHttpClient): OkHttpClient? {
        return null
    }

    /**
     * @return the obfuscated email address. Noted this return is target to onboarding screen with the user re-authenticate
     */
    @Deprecated(message = "Deprecated since 24.8",
            replaceWith = ReplaceWith("customizeSignInScreenUserInfo(user: DeviceUser)"))
    open fun obfuscateEmail(email: String): String {
        return DeviceUser.obfuscateEmail(email)
    }

    /**
     * @return a data class SignInScreenUserInfo that encapsulate the information for demonstration in  the Sign In Screen header.
     */
    data class SignInScreenUserInfo(
            val title: String,
            val subTitle: String = ""
    )

    open fun customizeSignInScreenUserInfo(user: DeviceUser): SignInScreenUserInfo {
        return SignInScreenUserInfo(obfuscateUserName(user.name), obfuscateEmail(user.email))
    }

    /**
     * Default implementation for obfuscating the user name, which returns the name unchanged.
     * @return the obfuscated user name. Noted this return is target to onboarding screen with the user re-authenticate
     */
    @Deprecated(message = "Deprecated since 24.8",
            replaceWith = ReplaceWith("customizeSignInScreenUserInfo(user: DeviceUser)"))
    open fun obfuscateUserName(name: String): String {
        return name
    }

    /**
     * Provide the flow customization step to be performed before the current step in the flow with flow ID [runningFlowName].
     * @param runningFlowName the flow ID in which the current customization step is running.
     * @return A list of [FlowCustomStep]. Each FlowCustomStep contains [CustomStepType], and a function that contains the customized step in flow.
     * The stepFunction is of type suspend ()-> FlowActionResult, and FlowActionResult contains [FlowActionResult.Pass] of [Boolean] to indicate if
     * the custom step result is passed, and [FlowActionResult.Data] to contain optional custom data to be passed back in the flow.
     */
    open fun getFlowCustomizationStep(runningFlowName: String): List<FlowCustomStep<*>> {
        return emptyList()
    }

    /**
     * Implement this method to supply [AppConfig] via managed configuration.
     */
    open fun activateFromManagedConfig(bundle: Bundle): AppConfig {
        // Without an appConfig string in the bundle, the result comes from formatNotSupport(). A
        // present string is parsed as JSON.
        return bundle.getString(KEY_APP_CONFIG)?.let { AppConfig.createAppConfigFromJsonString(it) } ?: formatNotSupport()
    }

    /**
     * Obtain [CertificateProvider] used to resolve specific client certificate. If this method is not overriden, default
     * [SystemCertificateProvider] is used. Use this method only if just one certificate is expected. If you expect your
     * users to have more certificates, consider overriding [AbstractOAuthClient.loadCertificateProvider] instead.
     * If [managedConfigCertificateProvider] cannot be instantiated as a [CertificateProvider], [SystemCertificateProvider] is used.
     *
     * @return certificate provider to be used
     */
    open val certificateProvider: CertificateProvider get() =
            managedConfigCertificateProvider?.let {
                try {
                    // The named class needs a public no-argument constructor. Any failure to load,
                    // construct or cast ends in the catch, including the error() thrown for a
                    // non-CertificateProvider.
                    val provider = Class.forName(it).newInstance()
                    (provider as? CertificateProvider) ?: error("Invalid certificate provider in managed confirguration.")
                } catch (e: Exception) {
                    // A bad managed-configuration value falls back silently, the same as having no
                    // value.
                    SystemCertificateProvider()
                }
            } ?: SystemCertificateProvider()

    /**
     * Indicates if digits are supported and translated to European digits in the passcode screen.
     */
    open fun isLocalizingPasscodeDigitsToLatin(): Boolean {
        return false
    }

    /**
     * Implement this method to apply custom passcode format check.
     */
    open fun validatePasscode(code: CharArray): Boolean {
        // The default accepts every passcode the screen lets through.
        return true
    }

    /**
     * [code] contains the plain passcode entered by the user on the passcode screen. The returned string,
     * a Base64 encoded SHA-256 hash of it, is stored instead.
     */
    open fun encryptPasscodeHistory(code: String): String {
        // toByteArray encodes as UTF-8. For example, "1234" gives a 32-byte digest, which Base64
        // encodes as 44 characters with one padding '='. Equal passcodes always give equal
        // strings, so history entries compare without keeping the plain code.
        return MessageDigest.getInstance("SHA-256").digest(code.toByteArray()).let {
            Base64.getEncoder().encodeToString(it)
        }
    }

    /**
     * Implement this method to return whether to start the flow after the timeout logic is executed, or just stop the flow,
     * or does nothing.
     */
    open fun shouldStartTimeoutFlow(activity: Activity): Boolean {
        return true
    }

    /**
     * Implement this method to override the effective OAuthClient be used in case there are multiple configured [AbstractOAuthClient]
     */
    open fun getEffectiveOAuthClient(oAuthConfig: OAuthConfig): AbstractOAuthClient {
        // This picks the first client in list order. first() throws NoSuchElementException when no
        // client is configured.
        return oAuthConfig.allOAuthClients.first()
    }

    open val onWebViewBackPressed: (() -> Unit)? = null

    /**
     * @suppress
     */
    companion object {
        /**
         * The managed-configuration bundle must carry the AppConfig JSON under exactly this key.
         */
        private const val KEY_APP_CONFIG = "appConfig"
        internal fun updatePolicy(handler: FlowActionHandler, passcodePolicy: PasscodePolicy): PasscodePolicy {
            // Only the digit-localizing flag comes from the handler. copy keeps every other field
            // of passcodePolicy as given.
            return passcodePolicy.copy(
                    localizingDigitsToLatin = handler.isLocalizingPasscodeDigitsToLatin()
            )
        }
        @JvmName("updatePolicyOf") internal fun FlowActionHandler.updatePolicy(passcodePolicy: PasscodePolicy): PasscodePolicy = updatePolicy(this, passcodePolicy)
    }

    @Deprecated(message = "Deprecated since 24.12",
            replaceWith = ReplaceWith("Configure passcode policy in the cockpit"))
    open fun isPasscodeDigitOnly(): Boolean {
        return false
    }
}
