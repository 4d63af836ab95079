package com.sap.cloud.mobile.flowv2.model

/**
 * Contains constants used specifically for the flow service
 */
object FlowConstants {

    /**
     * Declared as Short so that the value always fits the 16-bit range Android allows for activity
     * request codes.
     */
    const val FLOW_ACTIVITY_REQUEST_CODE: Short = 2020

    /**
     * Values stored under KEY_ACTIVATION to tell which activation method was chosen.
     */
    const val VAL_ACTIVATION_QR = "QR"
    const val VAL_ACTIVATION_DS = "DS"
    const val KEY_ACTIVATION = "key.activation.method"
    const val KEY_PASS_CODE_POLICY = "key.pass.code.policy"

    /**
     * Keys from here on name entries in business data or storage; renaming a value makes
     * previously saved entries unreachable.
     */
    const val KEY_RETRY_LEFT = "key.pass.code.retry.left"
    const val KEY_TEMP_PASS_CODE = "key.temp.pass.code"
    const val KEY_PASS_CODE_SET_TIME = "key.pass.code.timestamp"

    const val KEY_CROSS_LOGIN_OAUTH2_TOKEN = "key.cross.login.oauth2.token"
    const val KEY_RECOGNIZED_USER_TO_SIGN = "key.recognized.user.to.sign.in"

    const val KEY_APP_CONFIG = "key.application.config"
    const val KEY_ANONYMOUS_USER_ID = "key.anonymous.user.id"

    const val KEY_USAGE_STORE_NAME = "key.usage.store.name"
    const val KEY_SECURE_STORE_UPGRADED = "key.secure.store.name.upgrade"
    const val KEY_UPDATE_BIOMETRIC_AFTER_SIGN_IN = "key.update.biometric.after.sign.in"
    const val KEY_BIOMETRIC_UNLOCK_ERROR = "key.biometric.unlock.error"

    // Marks a flow that runs from the in-app data reset flow.
    const val KEY_FROM_RESET_FLOW = "key.from.reset.flow"
    // Marks a flow that was terminated by an error.
    const val KEY_TERMINATE_FROM_CRASH = "key.flow.terminated.with.crash"

    /**
     * Indicates the running flow will be terminated and the following actions will be performed based on termination
     * reason
     */
    const val KEY_FLOW_INTERRUPT_EVENT = "key.flow.interrupt.event"

    const val KEY_CLIENT_APP_THEME = "key.client.app.theme"

    /**
     * Negative so these statuses cannot collide with ordinary non-negative codes.
     */
    const val FLOW_STATUS_START = -100
    const val FLOW_STATUS_END = -200
    const val KEY_FLOW_STARTED_WITH_WIDGET_CONFIG = "key.flow.start.with.widget.config"

    const val KEY_RUNNING_FLOW_NAME = "key.running.flow.name"

    /**
     * Stored as the value of KEY_RUNNING_FLOW_NAME, not used as a key itself, despite the KEY_
     * prefix.
     */
    const val KEY_MIGRATION_FLOW_NAME = "migration.flow.name"
    const val KEY_USER_TO_SAVE = "key.user.to.save"
    /**
     * Must stay equal to the literal used in MigrationFlow.getInitialData.
     */
    const val KEY_MIGRATION_MODEL = "key.migration.flow.model"

}
