/*
 * Reports to the mobile services backend whether the device appears rooted, when the client policy
 * asks for it. On ClientPolicyRetrieved with jailbrokenDevices set to "report", it launches a
 * coroutine that calls reportDeviceRootStatus and logs the outcome. That function moves to the IO
 * dispatcher and builds a JSON body from the RootBeer check. It POSTs the body to the device's
 * deviceSecurity endpoint and maps the response to a ServiceResult. All other states go to the
 * superclass.
 */
package com.sap.cloud.mobile.foundation.app.security

import android.annotation.SuppressLint
import com.sap.cloud.mobile.foundation.common.ClientProvider
import com.sap.cloud.mobile.foundation.common.SDKUtils
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState
import com.sap.cloud.mobile.foundation.mobileservices.MobileService
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.scottyab.rootbeer.RootBeer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.slf4j.LoggerFactory

class DeviceSecurityService : MobileService() {

  @SuppressLint("CheckResult")
  override fun onStateChange(state: ApplicationState) {
    when (state) {
      is ApplicationState.ClientPolicyRetrieved -> {
        // Compromised reporting of device security
        val securityPolicy =  state.policy.securityPolicy
        // Any other value, or a null security policy, sends no report.
        if ("report" == securityPolicy?.jailbrokenDevices) {
          // The result is only logged; nothing is returned to the caller of onStateChange.
          MainScope().launch {
            val ret = reportDeviceRootStatus()
            when (ret) {
              is ServiceResult.SUCCESS -> logger.debug("successfully report device root status.")
              is ServiceResult.FAILURE -> logger.error("failed to report device root status: ${ret.message}")
            }
          }
        }
      }
      else -> {
        super.onStateChange(state)
      }
    }
  }

  /**
   * RootBeer's heuristic check runs on the calling thread; reportDeviceRootStatus calls it on the
   * IO dispatcher.
   */
  fun isDeviceRooted() : Boolean = RootBeer(application).isRooted

  /**
   * Never throws for request problems: exceptions become FAILURE, and a null exception message
   * becomes the text "null".
   */
  suspend fun reportDeviceRootStatus()  : ServiceResult<Boolean> = withContext(Dispatchers.IO) {
    try {
      val parameters  = SettingsProvider.get()
      // The URL is the backend URL, then /mobileservices/Storage/v1/runtime/device/, then the
      // device id, then /deviceSecurity, all taken from SettingsProvider.
      val url =
        "${parameters.backendUrl}/mobileservices/Storage/v1/runtime/device/${parameters.deviceId}/deviceSecurity"
      // The %b format yields, for a rooted device, the body {"compromised" : true}.
      val stringRequestBody = String.format(ROOT_STATUS_REPORT_BODY, isDeviceRooted())
      val body = stringRequestBody.toRequestBody(CONTENT_TYPE_APP_JSON.toMediaTypeOrNull())
      val request = Request.Builder()
        .url(url)
        .post(body)
        .build()
      val httpClient  = ClientProvider.get()
      val silentCall  = SDKUtils.newSilentCall(httpClient, request)
      // use closes the response; a non-2xx status gives FAILURE carrying the HTTP reason phrase.
      return@withContext silentCall.execute().use { response ->
        if (response.isSuccessful) {
          ServiceResult.SUCCESS(true)
        } else {
          ServiceResult.FAILURE(response.message)
        }
      }
    } catch (e: Exception) {
      ServiceResult.FAILURE(e.message.toString())
    }
  }

  companion object {
    private const val CONTENT_TYPE_APP_JSON = "application/json"
    private const val ROOT_STATUS_REPORT_BODY = "{\"compromised\" : %b}"
    private val logger = LoggerFactory.getLogger(DeviceSecurityService::class.java)
  }
}
