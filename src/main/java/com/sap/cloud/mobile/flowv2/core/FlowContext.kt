package com.sap.cloud.mobile.flowv2.core

import com.sap.cloud.mobile.fiori.onboarding.ext.ScreenSettings
import com.sap.cloud.mobile.flowv2.ext.FlowActionHandler
import com.sap.cloud.mobile.flowv2.ext.FlowActivityResultContract
import com.sap.cloud.mobile.flowv2.ext.FlowOptions
import com.sap.cloud.mobile.flowv2.ext.FlowStateListener
import com.sap.cloud.mobile.flowv2.model.FlowConstants
import com.sap.cloud.mobile.flowv2.model.FlowType
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.user.DeviceUser

/**
 * User object that needs to be provided when launching Flow Module.
 *
 * @property flowType The type of the flow to be executed. Defaults to [FlowType.ONBOARDING].
 *
 * @property screenSettings A list of [ScreenSettings] objects that can be used to configure predefined flow screen views.
 *
 * @property flowActionHandler Container object for the callback handlers to be executed after every screen action
 * during the Flow.
 *
 * @property flowOptions Container object for all the flow options that can be used to modify certain flow behaviors.
 *
 * @property appConfig The application configuration object. [AppConfig] object is an optional parameter.
 * When developers want to use the default flows of the Flow Module, they must pass this object
 * to the Flow builder using FlowContextBuilder.
 *
 * @property flow The application [Flow] that will be executed.
 *
 * @property flowStateListener A Java-friendly FlowStateListener to receive callbacks for some important flow events.
 *
 * @property multipleUserMode Bool value to indicate if the flow module is running in multiple user mode.
 *
 * @property flowActivityResultContract The FlowActivityResultContract to return a result from the flow activity.
 *
 * @property forgotPasscodeUserId The User ID of the user who selected "Forgot Passcode"
 */
data class FlowContext(
	val flowType: FlowType = FlowType.ONBOARDING,
	val screenSettings: List<ScreenSettings> = listOf(),
	val flowActionHandler: FlowActionHandler = FlowActionHandler(),
	val flowOptions: FlowOptions = FlowOptions(),
	val appConfig: AppConfig? = null,
	val flow: Flow? = null,
	val flowStateListener: FlowStateListener? = null,
	val multipleUserMode: Boolean = false,
	val flowRequestCode: Short = FlowConstants.FLOW_ACTIVITY_REQUEST_CODE, // can be set when multiple flows would be handled by the same activity in order to distinguish them
	val forgotPasscodeUserId: String? = null,
	internal val currentUser: DeviceUser? = null,
	internal val previousUser: DeviceUser? = null,
	internal val flowActivityResultContract: FlowActivityResultContract? = null
) {
    /**
     * Current user ID during onboarding.
     */
    val currentUserId: String?
        get() = currentUser?.id

    /**
     * Current user details
     */
    val currentUserDetails: DeviceUser?
        get() = currentUser

    /**
     * User ID of a user set during onboarding but not completely onboarded into the app.
     */
    val previousUserId: String?
        get() = previousUser?.id

    /**
     * Details of previous user who is not completely onboarded.
     */
    val previousUserDetails: DeviceUser?
        get() = previousUser

}
