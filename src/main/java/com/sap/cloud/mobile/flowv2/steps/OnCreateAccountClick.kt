package com.sap.cloud.mobile.flowv2.steps

/**
 * Opens the onboarding screen so a new account can be created.
 */
fun SignInFragment.onCreateAccountClick() {
    // Go to onboarding screen
    switchToOnBoarding()
}
