/*
 * Holds process-wide flow state: one FlowContext snapshot that is replaced by modified copies
 * while holding this object's lock, plus store managers and a color mapper created once by
 * initialize. initialize must run before the lateinit managers or the color mapper are read,
 * because initMultipleUserSetting, tryApplyTheme and direct callers use them without further
 * checks. reset releases whichever managers were created and clears the initialized flag, so the
 * next initialize builds fresh ones. onFlowFinished returns the context to an onboarding state and
 * resumes the app extension service when it is registered.
 */
package com.sap.cloud.mobile.flowv2.core

import android.content.Context
import com.sap.cloud.mobile.fiori.theme.CustomColorMapper
import com.sap.cloud.mobile.flowv2.ext.FlowOptions
import com.sap.cloud.mobile.flowv2.model.FlowType
import com.sap.cloud.mobile.flowv2.securestore.ApplicationStoreManager
import com.sap.cloud.mobile.flowv2.securestore.UserSecureStoreDelegate
import com.sap.cloud.mobile.foundation.authentication.OAuth2WebOption
import com.sap.cloud.mobile.foundation.ext.AppExtensionService
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.theme.ThemeDownloadService
import com.sap.cloud.mobile.foundation.user.DeviceUserManager
import com.sap.cloud.mobile.foundation.user.UserStoreManager
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

object FlowContextRegistry {

    internal val userSecureStoreDelegate = UserSecureStoreDelegate()

    internal lateinit var userStoreManager: UserStoreManager
    internal lateinit var deviceUserManager: DeviceUserManager
    internal lateinit var appStoreManager: ApplicationStoreManager

    private lateinit var colorMapper: CustomColorMapper

    // Updates wait for any other update holding the lock
    @JvmStatic
    var flowContext = FlowContext()
        internal set(value) {
            // A write that overlaps another write waits for it rather than being lost.
            synchronized(this) {
                field = value
            }
        }

    /**
     * JvmName gives the JVM method a different name so it does not collide with the getter
     * generated for the flowContext property.
     */
    @JvmName("flowContextOf") fun getFlowContext(): FlowContext = flowContext
    @JvmName("flowContextTo") internal fun setFlowContext(value: FlowContext) { flowContext = value }
    @JvmName("userStoreManagerOf") internal fun getUserStoreManager(): UserStoreManager = userStoreManager
    @JvmName("appStoreManagerOf") internal fun getAppStoreManager(): ApplicationStoreManager = appStoreManager
    @JvmName("deviceUserManagerOf") internal fun getDeviceUserManager(): DeviceUserManager = deviceUserManager

    /**
     * The read of flowContext and the write of its copy happen under the same lock, so no other
     * locked write can slip in between and be overwritten.
     */
    fun updateAuthenticationOption(option: OAuth2WebOption) = synchronized(this) {
        val flowOptions =
            FlowOptions.Builder(flowContext.flowOptions).setOAuthAuthenticationOption(option)
                .build()
        flowContext = flowContext.copy(flowOptions = flowOptions)
    }

    private val logger = LoggerFactory.getLogger(FlowContextRegistry::class.java)
    internal var initialized = false

    internal fun initialize(context: Context) {
        // Repeat calls are no-ops and keep the existing managers; only a reset allows them to be
        // rebuilt.
        if (initialized) return
        deviceUserManager = DeviceUserManager(context)
        appStoreManager = ApplicationStoreManager(context)
        userStoreManager = UserStoreManager(context)
        colorMapper = CustomColorMapper(context)
        initialized = true
    }

    internal suspend fun initMultipleUserSetting() {
        withContext(Dispatchers.IO) {
            // After reset the managers may still exist, but this flag makes the lookup skip until
            // initialize runs again.
            if (!initialized) return@withContext
            // A null from the store leaves multipleUserMode unchanged and only logs it.
            appStoreManager.getMultipleUserMode()?.let {
                synchronized(this@FlowContextRegistry) {
                    flowContext = flowContext.copy(multipleUserMode = it)
                }
                logger.debug("Multiple user mode from database: $it")
            } ?: logger.debug("Multiple user mode not provided yet.")
        }
    }

    internal fun onFlowFinished() {
        synchronized(this) {
        // Positional copy: the flow type becomes ONBOARDING, components 6, 10 and 13 become null,
        // component 9 gets a fixed value, and every other component is carried over.
        flowContext = flowContext.copy(
            FlowType.ONBOARDING,
            flowContext.component2(),
            flowContext.component3(),
            flowContext.component4(),
            flowContext.component5(),
            null,
            flowContext.component7(),
            flowContext.component8(),
            2020,
            null,
            flowContext.component11(),
            flowContext.component12(),
            null
        )
        }
        // If no AppExtensionService is registered, getService yields null and nothing is resumed.
        SDKInitializer.getService<AppExtensionService>()?.let {
            it.resumeService()
        }
    }

    internal suspend fun reset() {
        // The isInitialized checks let reset run safely before initialize, when the lateinit
        // managers were never assigned.
        if (::deviceUserManager.isInitialized) {
            deviceUserManager.reset()
        }
        if (::appStoreManager.isInitialized) {
            appStoreManager.reset()
        }
        if (::userStoreManager.isInitialized) {
            userStoreManager.resetStore()
        }
        initialized = false
    }

    /**
     * colorMapper is lateinit and not checked here, so initialize must have run first. If the
     * theme service or its saved file is missing, the mappings stay cleared.
     */
    internal fun tryApplyTheme() {
        // Clear old color mapping
        colorMapper.clearMappings()

        // Apply based on theme content
        SDKInitializer.getService<ThemeDownloadService>()?.let { service ->
            // get the saved theme file
            val baseThemeInputStream = service.getThemeFile()?.let {
                FileInputStream(it)
            }
            // update ColorMapper with base theme
            baseThemeInputStream?.let { colorMapper.updateColors(it) }
        }
    }
}
