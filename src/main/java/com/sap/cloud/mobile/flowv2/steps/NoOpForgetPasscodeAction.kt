package com.sap.cloud.mobile.flowv2.steps

/**
 * A forget passcode action that does nothing.
 */
suspend fun noOpForgetPasscodeAction() { }
