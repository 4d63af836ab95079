/*
 * Passport builder adding user ID and action setters; each copy re-runs Passport's length checks,
 * throwing on user IDs over 32 characters.
 */
package com.sap.cloud.mobile.foundation.networking

class UserMonitoringPassportBuilder(oldPassport: Passport? = null) :
    PassportBuilder<UserMonitoringPassportBuilder>(oldPassport) {

    fun setUserID(user: String): UserMonitoringPassportBuilder {
        passport = passport.copy(userID = user)
        return this
    }

    fun setAction(act: String): UserMonitoringPassportBuilder {
        passport = passport.copy(action = act)
        return this
    }
}
