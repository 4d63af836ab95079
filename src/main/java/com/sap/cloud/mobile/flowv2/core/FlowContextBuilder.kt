package com.sap.cloud.mobile.flowv2.core

import com.sap.cloud.mobile.fiori.onboarding.ext.ScreenSettings
import com.sap.cloud.mobile.flowv2.ext.FlowActionHandler
import com.sap.cloud.mobile.flowv2.ext.FlowOptions
import com.sap.cloud.mobile.flowv2.ext.FlowStateListener
import com.sap.cloud.mobile.flowv2.model.FlowType
import com.sap.cloud.mobile.foundation.model.AppConfig

/**
 * The builder helps developers construct an [FlowContext] object which can be used to launch the Flow Module.
 *
 */
class FlowContextBuilder() {
    /**
     * No default, so build() fails for a predefined flow when setApplication was not called.
     */
    private var appConfig: AppConfig? = null
    private var flowType: FlowType = FlowType.ONBOARDING
    private var screenSettings: MutableList<ScreenSettings> = mutableListOf()
    private var flowActionHandler: FlowActionHandler = FlowActionHandler()
    private var flowOptions: FlowOptions = FlowOptions()
    /**
     * Matches the FlowContext default, so leaving it unset gives the same request code either way.
     */
    private var flowRequestCode: Short = 2020
    private var flowStateListener: FlowStateListener? = null
    private var flow: Flow? = null
    private var multipleUserMode: Boolean = false
    private var forgotPasscodeUserId: String? = null

    /**
     * Set an application config.
     */
    fun setApplication(appConfig: AppConfig): FlowContextBuilder {
        this.appConfig = appConfig
        return this
    }

    /**
     * Enables or disables multiple user mode flows like multiple user onboarding.
     * Default set to false.
     */
    fun setMultipleUserMode(mode: Boolean): FlowContextBuilder {
        this.multipleUserMode = mode
        return this
    }

    /**
     * Sets a flow type.
     */
    fun setFlowType(flowType: FlowType): FlowContextBuilder {
        this.flowType = flowType
        return this
    }

    /**
     * Sets a listener for flow events.
     */
    fun setFlowStateListener(listener: FlowStateListener): FlowContextBuilder {
        this.flowStateListener = listener
        return this
    }

    /**
     * Sets screen settings for flow.
     */
    fun addScreenSettings(settings: ScreenSettings): FlowContextBuilder {
        screenSettings.add(settings)
        return this
    }

    /**
     * Sets a list of screen settings for flow.
     */
    fun setScreenSettings(settings: List<ScreenSettings>): FlowContextBuilder {
        // Appends rather than replaces: calling this after addScreenSettings, or twice, keeps
        // every earlier entry, duplicates included.
        screenSettings.addAll(settings)
        return this
    }

    /**
     * Sets a flow.
     */
    fun setFlow(flow: Flow): FlowContextBuilder {
        this.flow = flow
        return this
    }

    /**
     * Sets a flow actions handler for flow.
     */
    fun setFlowActionHandler(actionHandler: FlowActionHandler): FlowContextBuilder {
        this.flowActionHandler = actionHandler
        return this
    }

    /**
     * Sets the user ID of the user who tapped "Forgot Passcode". This user should have been previously onboarded into the app.
     */
    fun setForgotPasscodeUserId(userId: String?): FlowContextBuilder {
        this.forgotPasscodeUserId = userId
        return this
    }

    /**
     * Sets a flow options for flow.
     */
    fun setFlowOptions(options: FlowOptions): FlowContextBuilder {
        flowOptions = options
        return this
    }

    /**
     * Set a flow request code to the activity for FlowActivity usage
     */
    fun setFlowRequestCode(requestCode: Short): FlowContextBuilder {
        this.flowRequestCode = requestCode
        return this
    }

    /**
     * Constructs a [FlowContext] object.
     */
    fun build(): FlowContext {
        val appConfig = this.appConfig
        val flow = this.flow
        // Passes whenever appConfig is non-null, so this fails if no config was set or a null
        // config was copied in from an old FlowContext, and no custom flow is set.
        check(appConfig != null || flow != null) {
            "Application information must be provided for predefined flows."
        }
        // currentUser, previousUser and flowActivityResultContract are not set here, so a built
        // context always has them null and currentUserId and previousUserId return null.
        return FlowContext(
            flowType = flowType,
            flowStateListener = flowStateListener,
            screenSettings = screenSettings.toList(),
            flow = flow,
            flowActionHandler = flowActionHandler,
            flowOptions = flowOptions,
            multipleUserMode = multipleUserMode,
            flowRequestCode = flowRequestCode,
            appConfig = appConfig,
            forgotPasscodeUserId = forgotPasscodeUserId
        )
    }

    /**
     * The constructor to make a builder from an old FlowContext.
     *
     * WARNING: Reference fields are shared between the old [FlowContext] and the builded one.
     */
    constructor(oldFlowContext: FlowContext) : this() {
        // May copy a null appConfig, since FlowContext allows null there, unlike setApplication
        // which only takes a non-null value.
        this.appConfig = oldFlowContext.appConfig
        this.flowType = oldFlowContext.flowType
        this.flowStateListener = oldFlowContext.flowStateListener
        // Copies into the builder's own list, so addScreenSettings after this call never changes
        // the old context's list, while the ScreenSettings objects inside stay shared.
        oldFlowContext.screenSettings.toCollection(this.screenSettings)
        this.flow = oldFlowContext.flow
        this.flowActionHandler = oldFlowContext.flowActionHandler
        this.flowOptions = oldFlowContext.flowOptions
        this.multipleUserMode = oldFlowContext.multipleUserMode
        this.flowRequestCode = oldFlowContext.flowRequestCode
        this.forgotPasscodeUserId = oldFlowContext.forgotPasscodeUserId
    }
    

}
