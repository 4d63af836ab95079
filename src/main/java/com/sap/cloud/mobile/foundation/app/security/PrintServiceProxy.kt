/*
 * Intercepts reflective calls on a wrapped binder so that, while the app management service blocks
 * printing, binder transactions are refused and the user sees a toast saying why. Every other
 * call, and every call while printing is allowed, is forwarded to the wrapped binder unchanged.
 */
package com.sap.cloud.mobile.foundation.app.security

import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.Toast

import androidx.annotation.RestrictTo

import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer

import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

import org.slf4j.LoggerFactory

@RestrictTo(RestrictTo.Scope.LIBRARY)
class PrintServiceProxy(val origin: IBinder) : InvocationHandler {

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun invoke(proxy: Any, method: Method, args: Array<out Any>?): Any {
        // The non-null assertion throws if no app management service is registered, so that
        // service must be set up before any call is proxied.
        val appService = SDKInitializer.getService(AppManagementService::class)!! as AppManagementService
        // Only methods named transact are stopped. Returning false tells the caller the
        // transaction was not handled.
        return if (appService.blockPrintData && "transact" == method.name) {
            LOGGER.debug("do not allow printing data")
            // The toast is posted to the main looper because the proxied call can arrive on a
            // binder thread.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(appService.application, R.string.print_data_not_allowed, Toast.LENGTH_LONG).show()
            }
            false
        } else {
            method.invoke(origin, *(args ?: emptyArray()))
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(AppManagementService::class.java)
    }
}
