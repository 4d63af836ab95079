/*
 * Migrates legacy saved state into the new stores in a fixed order: first the device user, then
 * the application store (config, passcode policy, retry count), then the user's secure store
 * (credentials, consents, offline key, passcode, client data). executeMigration starts the work on
 * the main scope and passes the result to an optional listener. executeMigrationAsync runs the
 * steps on the IO dispatcher and turns any exception into a FAILURE result. The DeviceUser from
 * the first step is handed to the other two steps. Each step opens and closes its own store.
 */
package com.sap.cloud.mobile.flowv2.util

import android.app.Application
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.flowv2.securestore.ApplicationStoreManager
import com.sap.cloud.mobile.flowv2.securestore.UserSecureStoreDelegate
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.model.AuthMethod
import com.sap.cloud.mobile.foundation.settings.ClientPolicyService
import com.sap.cloud.mobile.foundation.settings.policies.ClientPolicies
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy
import com.sap.cloud.mobile.foundation.settings.policies.SettingsTarget
import com.sap.cloud.mobile.foundation.user.DeviceUser
import com.sap.cloud.mobile.foundation.user.DeviceUserManager
import com.sap.cloud.mobile.foundation.user.User
import com.sap.cloud.mobile.foundation.user.UserService
import com.sap.cloud.mobile.foundation.user.UserStoreManager
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * Migration Util is a one-stop util to help application to migrate from a
 * legacy saved state to a new saved state.
 */
class MigrationUtil {
    companion object {
        private val logger = LoggerFactory.getLogger(MigrationUtil::class.java)
    }

    /**
     * Launches the migration on the main scope and reports the result to the listener.
     *
     * @param application hosting application.
     *
     * @param migrationModel migration model.
     *
     * @param listener Receiving a Boolean result once the migration is performed.
     *
     */
    @JvmOverloads
    fun executeMigration(application: Application, migrationModel: MigrationModel, listener: ServiceListener<Boolean>? = null): Job =
            MainScope().launch {
                // withContext returns on the caller's dispatcher, so the listener gets the result
                // on the main thread of MainScope.
                val result = executeMigrationAsync(application, migrationModel)
                listener?.onServiceDone(result)
            }

    /**
     * Executes the migration on the IO dispatcher and returns the result.
     *
     * @param application hosting application.
     *
     * @param migrationModel migration model.
     *
     */
    suspend fun executeMigrationAsync(application: Application, migrationModel: MigrationModel): ServiceResult<Boolean> = withContext(Dispatchers.IO) {
        try {
            logger.debug("Begin to execute the migration...")
            // If no device user comes back, both later steps are skipped and the result is still
            // SUCCESS; application data is always written before secure data.
            prepareUserInfo(application, migrationModel)?.let {
                prepareApplicationData(application, migrationModel, it)
                prepareUserSecureData(application, migrationModel, it)
            }
            ServiceResult.SUCCESS(true)
        } catch (ex: Exception) {
            logger.error("Migration failed: ${ex.message ?: "unknown error"} ")
            // Uses the exception message when there is one, otherwise a localized generic failure
            // text.
            ServiceResult.FAILURE(ex.message ?: application.getString(R.string.migration_failed))
        }
    }

    private suspend fun prepareUserInfo(application: Application, migrationModel: MigrationModel): DeviceUser? {
        logger.debug("Migration: saving user information...")
        // A user in the model takes precedence; otherwise it is fetched from the service, and a
        // failed fetch throws, which executeMigrationAsync reports as FAILURE.
        val user = migrationModel.user ?: when (val result = UserService().retrieveUser()) {
            is ServiceResult.SUCCESS -> result.data as User
            is ServiceResult.FAILURE -> throw IllegalStateException(application.getString(R.string.migration_failed_to_retrieve_user))
        }
        val userManager = DeviceUserManager(application)
        // Deleting by id before creating means a repeated migration replaces the existing record
        // instead of adding a second one.
        userManager.deleteUserById(user.id)
        val deviceUser = userManager.createUser(user)
        // The user is marked current and onboarded; if createUser returned null, the !! throws and
        // the migration fails.
        userManager.makeCurrent(deviceUser!!, onBoarded = true)
        userManager.closeStore()
        return deviceUser
    }

    private suspend fun prepareApplicationData(application: Application, migrationModel: MigrationModel, deviceUser: DeviceUser) {
        logger.debug("Migration: saving policy related information...")
        // Reuses the registry's store manager once the flow context is initialized, so both share
        // one store instance.
        val appStoreManager = if (FlowContextRegistry.initialized) FlowContextRegistry.appStoreManager else ApplicationStoreManager(application)
        // Clears all earlier application data, then writes the config in single-user mode and
        // re-creates the user record.
        appStoreManager.reset()
        appStoreManager.saveAppConfig(migrationModel.appConfig)
        appStoreManager.saveMultipleUserMode(false)
        appStoreManager.deleteUser(deviceUser)
        appStoreManager.createUser(deviceUser)
        // Policies come from the model or the server; a server failure yields null, which falls
        // back to a default PasscodePolicy below.
        val clientPolicies = migrationModel.clientPolicies ?: when (val result = ClientPolicyService().retrieveClientPolicies(SettingsTarget.USER)) {
            is ServiceResult.SUCCESS -> result.data as ClientPolicies
            is ServiceResult.FAILURE -> null
        }
        // The passcode is enabled in the policy only when the migration model provides one.
        val passcodePolicy = (clientPolicies?.passcodePolicy ?: PasscodePolicy()).let {
            // With a model passcode the policy becomes enabled and the set time is saved; with a
            // null passcode it is disabled and no set time is stored.
            migrationModel.passcode?.let { _ ->
                // saves the passcode set time only when pass code presents
                appStoreManager.savePasscodeSetTime(deviceUser, migrationModel.passcodeSetTime)
                it.copy(enabled = true)
            } ?: it.copy(enabled = false)
        }
        appStoreManager.saveUserPasscodePolicy(deviceUser, passcodePolicy)
        // The retry counter starts at the policy's retryLimit, so a limit of 5 gives 5 attempts
        // left.
        appStoreManager.saveRetryLeft(deviceUser, passcodePolicy.retryLimit)
        appStoreManager.closeStore()
    }

    private suspend fun prepareUserSecureData(application: Application, migrationModel: MigrationModel, deviceUser: DeviceUser) {
        logger.debug("Migration: saving user secure data...")
        val secureStoreManager = UserStoreManager(application)
        secureStoreManager.initStore(deviceUser, true)
        secureStoreManager.openStore()
        // A missing primary authentication config makes !! throw, failing the whole migration.
        when (migrationModel.appConfig.run { this.primaryAuthenticationConfig!!.authMethod }) {
            AuthMethod.BASIC -> {
                secureStoreManager.saveData("basic.user.name", migrationModel.basicUserName)
                secureStoreManager.saveData("basic.password", migrationModel.basicPassword)
            }
            AuthMethod.OAUTH -> {
                // a simple use of oauth could enable extraction of host, but for multiple url case, oauth should be also modified to handle that
                val host = URI.create(migrationModel.appConfig.serviceUrl).host!!
                secureStoreManager.saveData(host, migrationModel.oauthToken)
            }
            else -> {
                // other authentication methods store no credentials
            }
        }
        // Both consent flags are saved on every run, whatever the auth method.
        secureStoreManager.saveData("key.consent.usage", migrationModel.usageConsented)
        secureStoreManager.saveData("key.consent.crash", migrationModel.crashConsented)
        migrationModel.offlineEncryptionKey?.let {
            secureStoreManager.saveData("key.offline.init.key", it)
        }
        migrationModel.passcode?.let {
            // Passcode protection is turned on only when the model carries a passcode.
            secureStoreManager.enablePasscode(it.toCharArray())
        }
        // Client data is written last, after all protected entries are in place.
        populateClientSecureData(secureStoreManager, migrationModel)
        secureStoreManager.closeStore()
    }

    private suspend fun populateClientSecureData(secureStoreManager: UserStoreManager, migrationModel: MigrationModel) {
        // A service URL without a host gives null, and the !! below then throws.
        val primaryHost = URI(migrationModel.appConfig.serviceUrl).host
        // protected keys: SDK predefined keys plus the primary host
        val allKeys = mutableSetOf<String>().let {
            it.addAll(UserSecureStoreDelegate.keys)
            it.add(primaryHost!!)
            it
        }
        // Entries whose key matches an SDK key or the primary host are skipped with a warning, so
        // client data cannot overwrite the OAuth token or other SDK entries saved earlier; for
        // example, a client entry keyed by the service host is dropped.
        migrationModel.clientSecureDataMap.forEach { (key, value) ->
            if (allKeys.contains(key)) {
                logger.warn("Protected data is ignored in client secure data: $key")
            } else {
                secureStoreManager.saveData(key, value)
            }
        }
    }

}
