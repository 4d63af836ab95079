/*
 * Passport builder adding an action setter; the copy re-checks Passport's 40-character action
 * limit and throws beyond it.
 */
package com.sap.cloud.mobile.foundation.networking

class MeteringPassportBuilder(oldPassport: Passport? = null) :
    PassportBuilder<MeteringPassportBuilder>(oldPassport) {

    fun setAction(act: String): MeteringPassportBuilder {
        passport = passport.copy(action = act)
        return this
    }
}
