/*
 * Holds the app config, credentials, passcode data, consent flags and extra secure data needed to
 * launch a migration. Instances can only come from Builder, since the constructor is private.
 * Builder gathers values through chained setters. build then checks that an AppConfig is present
 * and that credentials match the primary authentication method, and copies the secure data map
 * into the model. clientPolicies and user are not covered by the builder; they start null and can
 * be assigned only within the module.
 */
package com.sap.cloud.mobile.flowv2.util

import com.sap.cloud.mobile.foundation.authentication.OAuth2Token
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.AuthMethod
import com.sap.cloud.mobile.foundation.settings.policies.ClientPolicies
import com.sap.cloud.mobile.foundation.user.User

/**
 * The data model to be shared with the client to launch migration.
 */
class MigrationModel private constructor(
    val appConfig: AppConfig,
    val passcode: String? = null,
    val basicUserName: String? = null,
    val basicPassword: String? = null,
    val oauthToken: OAuth2Token? = null,
    val passcodeSetTime: Long,
    val usageConsented: Boolean = false,
    val crashConsented: Boolean = false,
    val offlineEncryptionKey: String? = null,
    val clientSecureDataMap: Map<String, Any> = emptyMap(),
) {
    /**
     * Starts null and is not set by Builder; only code in the same module can assign it.
     */
    internal var clientPolicies: ClientPolicies? = null

    internal var user: User? = null

    class Builder {
        private var appConfig: AppConfig? = null
        private var passcode: String? = null
        private var userName: String? = null
        private var password: String? = null
        private var oauthToken: OAuth2Token? = null
        /**
         * Defaults to the moment the Builder is created, not when build runs. A builder created at
         * time T and built later still records T unless setPasscodeCreationTime is called.
         */
        private var passcodeSetTime: Long = System.currentTimeMillis()
        private var usageConsented: Boolean = false
        private var crashConsented: Boolean = false
        private var offlineEncryptionKey: String? = null
        private val clientSecureDataMap: MutableMap<String, Any> = mutableMapOf()

        fun setAppConfig(appConfig: AppConfig): Builder {
            this.appConfig = appConfig
            return this
        }

        fun setPasscode(code: String): Builder {
            this.passcode = code
            return this
        }

        /**
         * Both values must be non-empty when the primary auth method is BASIC, or build throws.
         */
        fun setBasicCredential(name: String, password: String): Builder {
            this.userName = name
            this.password = password
            return this
        }

        fun setOAuth2Token(token: OAuth2Token): Builder {
            this.oauthToken = token
            return this
        }

        fun setPasscodeCreationTime(time: Long): Builder {
            this.passcodeSetTime = time
            return this
        }

        fun setIsUsageConsented(consent: Boolean): Builder {
            this.usageConsented = consent
            return this
        }

        fun setIsCrashReportConsented(consent: Boolean): Builder {
            this.crashConsented = consent
            return this
        }

        fun setOfflineEncryptionKey(key: String): Builder {
            this.offlineEncryptionKey = key
            return this
        }

        fun addClientSecureData(key: String, value: Any): Builder {
            // Adding a key that is already present replaces its earlier value.
            this.clientSecureDataMap[key] = value
            return this
        }

        /**
         * Entries from the map overwrite existing keys, so the last call wins for duplicates.
         */
        fun addClientSecureDataMap(map: Map<String, Any>): Builder {
            this.clientSecureDataMap.putAll(map)
            return this
        }

        fun build(): MigrationModel {
            val config = appConfig ?: throw IllegalStateException("AppConfig is not provided.")

            // App config has been provided. We now need to check if the required credentials have been provided.
            val authConfig = config.primaryAuthenticationConfig
            // With no primary authentication config, or a method other than BASIC or OAUTH, no
            // credential is required.
            if (authConfig != null) {
                when (authConfig.authMethod) {
                    AuthMethod.BASIC -> {
                        // Empty strings fail too: setBasicCredential("", "x") makes build throw
                        // under BASIC.
                        if (userName.isNullOrEmpty() || password.isNullOrEmpty()) {
                            throw IllegalStateException("User or password is not provided for basic authentication.")
                        }
                    }

                    AuthMethod.OAUTH -> {
                        // Under OAUTH only a token is checked; basic credentials are neither
                        // required nor rejected.
                        if (oauthToken == null) {
                            throw IllegalStateException("OAuth token is not provided.")
                        }
                    }
                    else -> {}
                }
            }

            // toMap makes a separate read-only copy, so later additions to the builder do not
            // change this model.
            return MigrationModel(
                config, passcode, userName, password, oauthToken,
                passcodeSetTime, usageConsented, crashConsented, offlineEncryptionKey,
                clientSecureDataMap.toMap()
            )
        }
    }
}
