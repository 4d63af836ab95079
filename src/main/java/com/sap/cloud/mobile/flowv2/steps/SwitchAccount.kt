package com.sap.cloud.mobile.flowv2.steps

import com.sap.cloud.mobile.foundation.user.DeviceUser

/**
 * The progress bar is shown before the data switch, because switching is suspending work that the
 * user waits on.
 */
suspend fun SignInFragment.switchAccount(user: DeviceUser) {
    signInScreen.showProgressBar(true)
    switchAccountData(user)

    // Return to the sign-in view once the account data has been switched.
    switchToUserView(false)
}
