/*
 * Lists the ten kinds of flow, from onboarding to logout.
 */
package com.sap.cloud.mobile.flowv2.model

enum class FlowType {
    ONBOARDING,
    FORGOT_PASSCODE,
    CREATE_ACCOUNT,
    TIMEOUT_UNLOCK,
    RESTORE,
    VERIFY_PASSCODE,
    CHANGEPASSCODE,
    RESET,
    DEL_REGISTRATION,
    LOGOUT
}
