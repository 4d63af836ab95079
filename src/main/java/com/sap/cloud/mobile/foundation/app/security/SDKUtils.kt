/*
 * Walks an exception's cause chain, looking for an integrity token error at any depth.
 */
package com.sap.cloud.mobile.foundation.app.security

@Deprecated(
    message = "Deprecated since 7.1",
    replaceWith = ReplaceWith("Exception.isCausedBy<IntegrityTokenErrorException>()")
)
internal fun Exception.isIntegrityFailure(): Boolean {
    var e = this
    var cause = this.cause
    while (cause != null) {
        if (cause is IntegrityTokenErrorException) {
            return true
        }
        // A cause that is a Throwable but not an Exception ends the search with false.
        if (cause is Exception) {
            e = cause
            cause = e.cause
        } else {
            break
        }
    }
    return false
}
