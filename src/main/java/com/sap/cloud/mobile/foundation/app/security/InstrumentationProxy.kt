/*
 * Instrumentation subclass that AppManagementService installs to intercept activity starts. It
 * blocks a start only when all three conditions hold: the intent lacks a true allow_open_url
 * extra, its data is a network URL, and blockOpenURL is set. A blocked start shows a toast on the
 * main thread and returns a cancelled result without launching anything. Otherwise it calls the
 * hidden execStartActivity on the wrapped original instrumentation through reflection.
 */
package com.sap.cloud.mobile.foundation.app.security

import android.app.Activity
import android.app.Instrumentation
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.webkit.URLUtil
import android.widget.Toast
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import org.slf4j.LoggerFactory

class InstrumentationProxy(val origin: Instrumentation) : Instrumentation() {
  @Suppress("Unused")
  override fun execStartActivity(
    context: Context,
    contextThread: IBinder,
    token: IBinder?,
    target: Activity?,
    intent: Intent,
    requestCode: Int,
    options: Bundle?
  ): ActivityResult? {
    // The !! throws if AppManagementService is not registered with SDKInitializer, which makes
    // every activity start fail.
    val service = SDKInitializer.getService(AppManagementService::class)!! as AppManagementService
    val allowedOpenURLViaIntent = intent.getBooleanExtra("allow_open_url", false)
    // URLUtil.isNetworkUrl accepts only http or https URLs; a null data URI becomes "null", so
    // intents without data are never blocked.
    val isNetworkURL = URLUtil.isNetworkUrl(intent.data.toString())
    return if (!allowedOpenURLViaIntent && isNetworkURL && service.blockOpenURL) {
      LOGGER.debug("do not allow opening url")
      // Posting to the main looper lets the toast show even when this runs off the main thread.
      Handler(Looper.getMainLooper()).post {
        Toast.makeText(service.application, R.string.open_url_not_allowed, Toast.LENGTH_LONG).show()
      }
      ActivityResult(Activity.RESULT_CANCELED, null)
    } else {
      // The hidden method is invoked on origin rather than super, so the framework's own instance
      // does the work; errors surface wrapped in InvocationTargetException.
      val execStartActivityMethod = Instrumentation::class.java.getDeclaredMethod(
        "execStartActivity",
        Context::class.java,
        IBinder::class.java,
        IBinder::class.java,
        Activity::class.java,
        Intent::class.java,
        Int::class.javaPrimitiveType,
        Bundle::class.java
      )
      execStartActivityMethod.isAccessible = true
      execStartActivityMethod.invoke(
        origin,
        context,
        contextThread,
        token,
        target,
        intent,
        requestCode,
        options
      ) as ActivityResult?
    }
  }
  companion object {
    /**
     * The logger uses AppManagementService's class, so these messages appear under that service's
     * log category.
     */
    private val LOGGER = LoggerFactory.getLogger(AppManagementService::class.java)
  }
}
