/*
 * Checks on the IO dispatcher that the user the server reports still matches the locally held
 * currentUser. With no currentUser it returns null without asking the server, and a failed lookup
 * keeps the current user. A different id, or a success with null data, runs the callback on the
 * main thread, clears all WebView cookies and throws an IOException wrapping
 * UserSessionInvalidException.
 */
package com.sap.cloud.mobile.foundation.user

import android.webkit.CookieManager
import com.sap.cloud.mobile.foundation.common.UserSessionInvalidException
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserSessionService(private val userNotMatchCallback: () -> Unit) : MobileService() {

    var currentUser: DeviceUser? = null

    suspend fun checkUserSession(): DeviceUser? {
        return withContext(Dispatchers.IO) {
            currentUser?.let { user ->
                when (val serviceResult = UserService().retrieveUser()) {
                    is ServiceResult.SUCCESS -> {
                        if (serviceResult.data?.id == user.id) {
                            user
                        } else {
                            // user not match
                            val job = launch(Dispatchers.Main) { userNotMatchCallback() }
                            // Joining waits for the callback to finish on the main thread before
                            // the cookies are cleared and the exception is thrown.
                            job.join()
                            CookieManager.getInstance().removeAllCookies(null)
                            throw IOException(UserSessionInvalidException("User session is changed unexpectedly."))
                        }
                    }
                    else -> {
                        // user could not be retrieved, keep the current one
                        user
                    }
                }
            }
        }
    }
}
