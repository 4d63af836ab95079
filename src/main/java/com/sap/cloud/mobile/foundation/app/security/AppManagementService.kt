/*
 * Enforces two policy switches, one blocking network URL launches and one blocking printing, by
 * swapping framework objects in this process through reflection. init first loads both flags from
 * shared preferences, so they hold before any policy arrives. It then puts an InstrumentationProxy
 * into ActivityThread and a proxied print binder into ServiceManager's cache. A
 * ClientPolicyRetrieved state sets the flags from the security policy and persists them, and reset
 * clears them. InstrumentationProxy reads blockOpenURL from this service on each activity start,
 * so policy changes apply without installing the hooks again.
 */
package com.sap.cloud.mobile.foundation.app.security

import android.annotation.SuppressLint
import android.app.Application
import android.app.Instrumentation
import android.os.IBinder
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import org.slf4j.LoggerFactory
import java.lang.reflect.Proxy

/**
 * Management for application security, including block open url and print data. These can be controlled by settings policy.
 */
class AppManagementService : MobileService() {

  override fun init(application: Application, apiKey: String?) {
    super.init(application, apiKey)
    // Shared preferences are set up before the reads below; while sdkSharedPreferences is null,
    // both flags keep their false defaults.
    super.initSharedPreference()
    // get in-memory value from persistence
    sdkSharedPreferences?.getBoolean(BLOCK_OPEN_URL, false)?.let { blockOpenURL = it }
    sdkSharedPreferences?.getBoolean(BLOCK_PRINT_DATA, false)?.let { blockPrintData = it }
    // Both hooks are installed even when both flags are false, because the proxies check the flags
    // on each call rather than at install time.
    restrictURL()
    restrictPrint()
  }

  @Throws(InterruptedException::class)
  override fun reset() {
    super.reset()
    // Only the flags and their stored values are cleared; the installed hooks stay in place and
    // simply stop blocking.
    blockOpenURL = false
    blockPrintData = false
    sdkSharedPreferences?.edit()?.remove(BLOCK_OPEN_URL)?.apply()
    sdkSharedPreferences?.edit()?.remove(BLOCK_PRINT_DATA)?.apply()
  }

  override fun onStateChange(state: ApplicationState) {
    when (state) {
      is ApplicationState.ClientPolicyRetrieved -> {
        val securityPolicy =  state.policy.securityPolicy
        // Only the exact string "blocked" turns a switch on; a null policy or any other value,
        // such as "allowed", yields false.
        blockOpenURL = "blocked" == securityPolicy?.openingURLs
        blockPrintData = "blocked" == securityPolicy?.print
        // The values are persisted so that the next init restores them before a policy is fetched
        // again.
        sdkSharedPreferences?.edit()?.putBoolean(BLOCK_OPEN_URL, blockOpenURL)?.apply()
        sdkSharedPreferences?.edit()?.putBoolean(BLOCK_PRINT_DATA, blockPrintData)?.apply()
      }
      else -> {
        super.onStateChange(state)
      }
    }
  }

  companion object {
    private const val BLOCK_OPEN_URL = "block_open_url"
    private const val BLOCK_PRINT_DATA = "block_print_data"
    private val LOGGER = LoggerFactory.getLogger(AppManagementService::class.java)
  }

  /**
   * InstrumentationProxy reads this field through SDKInitializer on every activity start.
   */
  internal var blockOpenURL : Boolean = false
  internal var blockPrintData : Boolean = false

  private fun restrictURL() {
    try {
      LOGGER.debug("hook ActivityThread to restrict opening url")
      val activityThreadClass = Class.forName("android.app.ActivityThread")
      val currentActivityThreadField = activityThreadClass.getDeclaredField("sCurrentActivityThread")
      currentActivityThreadField.isAccessible = true
      val activityThreadObject = currentActivityThreadField.get(null)
      val mInstrumentationField = activityThreadClass.getDeclaredField("mInstrumentation")
      mInstrumentationField.isAccessible = true
      val instrumentation = mInstrumentationField.get(activityThreadObject)
      // If the current instrumentation is already an InstrumentationProxy, as after a second init,
      // its wrapped origin is reused so proxies never nest.
      val origin = (instrumentation as? InstrumentationProxy)?.origin ?: (instrumentation as? Instrumentation)
      ?: throw IllegalStateException("failed to get instrumentation object")
      val instrumentationProxy = InstrumentationProxy(origin)
      // From here on, every activity start in this process passes through
      // InstrumentationProxy.execStartActivity.
      mInstrumentationField.set(activityThreadObject, instrumentationProxy)
    } catch (e: Exception) {
      // Any reflection error is logged and swallowed, so init carries on and URL launches go
      // through unchanged.
      LOGGER.error("failed to restrict opening url: ${e.message}")
    }
  }

  @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
  private fun restrictPrint() {
    try {
      LOGGER.debug("hook PrintManager to restrict printing data")
      val serviceManagerClass = Class.forName("android.os.ServiceManager")
      // ServiceManager.getService with the name "print" returns the print system service binder
      // used as the delegate.
      val printService = serviceManagerClass.getDeclaredMethod("getService", String::class.java).invoke(null, "print") as IBinder
      val proxyPrintService = Proxy.newProxyInstance(
        serviceManagerClass.classLoader,
        arrayOf(IBinder::class.java),
        PrintServiceProxy(printService)
      ) as IBinder
      val cacheField = serviceManagerClass.getDeclaredField("sCache")
      cacheField.isAccessible = true
      // Replacing the cached "print" entry makes later cached lookups of the print service receive
      // the proxy instead of the real binder.
      val cache = cacheField.get(null) as MutableMap<String, IBinder>
      cache["print"] = proxyPrintService
    } catch (e: Exception) {
      // As with restrictURL, a failure here is only logged and printing is left as it was.
      LOGGER.error("failed to restrict printing data: ${e.message}")
    }
  }

}
