/*
 * Adds an action setter to the shared passport builder, keeping chained calls typed as this
 * builder.
 */
package com.sap.cloud.mobile.foundation.networking

class IntegrationMonitoringPassportBuilder(oldPassport: Passport? = null) :
    PassportBuilder<IntegrationMonitoringPassportBuilder>(oldPassport) {

    fun setAction(act: String): IntegrationMonitoringPassportBuilder {
        passport = passport.copy(action = act)
        return this
    }
}
