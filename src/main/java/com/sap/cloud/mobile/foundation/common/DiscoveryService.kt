/*
 * Fetches an application configuration from a discovery endpoint and returns it as a
 * ServiceResult. retrieveAppConfig moves the work onto the IO dispatcher and calls request up to
 * twice: first with the plain application id, then, only if that failed, with ':1.0' appended to
 * the id. request builds the URL from DiscoveryServiceProvider's base URL and runs a blocking
 * OkHttp call. It parses the body into an AppConfig and turns every failure along the way into a
 * FAILURE with a cleaned-up message.
 */
package com.sap.cloud.mobile.foundation.common

import android.content.Context

import com.sap.cloud.mobile.foundation.R
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.model.AppConfig
import com.sap.cloud.mobile.foundation.model.AppConfigException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.slf4j.LoggerFactory

internal class DiscoveryService(private val context: Context) {

    @Suppress("PrivatePropertyName")
    private val logger = LoggerFactory.getLogger(DiscoveryService::class.java)

    /**
     * Any failure of the first attempt triggers the second, whether an HTTP error, an empty body,
     * a parse error or a network exception, and the second result is returned as is.
     */
    suspend fun retrieveAppConfig(domain: String, applicationId: String): ServiceResult<AppConfig> =
        withContext(Dispatchers.IO) {
            // Try without version passed first
            val firstResult = request(domain = domain, applicationId = applicationId)
            if (firstResult is ServiceResult.FAILURE) {
                // Only retry with version if first failed
                request(domain = domain, applicationId = applicationId, versionPassed = true)
            } else {
                firstResult
            }
        }

    private fun request(
        domain: String,
        applicationId: String,
        versionPassed: Boolean = false
    ): ServiceResult<AppConfig> {
        val baseUrl: String = DiscoveryServiceProvider.get()
        // Support both applicationId without version and with version = "1.0"
        val url = if (versionPassed) {
            "$baseUrl/config-api.svc/ApplicationConfigurations/getApplicationConfiguration" +
                "(AppConfigID='${applicationId}:1.0',EmailAddress='$domain')"
        } else {
            "$baseUrl/config-api.svc/ApplicationConfigurations/getApplicationConfiguration" +
                "(AppConfigID='$applicationId',EmailAddress='$domain')"
        }
        val request = Request.Builder()
            .url(url)
            .build()

        // Each error(...) call below throws IllegalStateException, so every failure path,
        // including the mapped parse errors, lands in the outer catch.
        return try {
            // use closes the response on every exit, including the thrown errors.
            OkHttpClient().newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val responseStr = response.body?.string() ?: run {
                        val errorString = context.getString(R.string.error_empty_app_config_string)
                        error(errorString)
                    }
                    try {
                        val appConfig = AppConfig.createAppConfigFromString(responseStr, applicationId)
                        ServiceResult.SUCCESS(appConfig)
                    } catch (e: Exception) {
                        error(
                            when (e) {
                                is AppConfigException.FormatNotSupported ->
                                    context.getString(R.string.app_config_format_not_support)
                                is AppConfigException.PropertyMissing ->
                                    context.getString(R.string.app_config_missing_property, e.message)
                                is AppConfigException.InvalidPropertyValue ->
                                    context.getString(R.string.app_config_invalid_property, e.message)
                                else -> e.message ?: ""
                            }
                        )
                    }
                } else {
                    // A non-2xx response gives a message such as '404: Not Found'. With an empty
                    // reason phrase it gives '404: ', which the trailing-colon trim below turns
                    // into '404'.
                    error("${response.code}: ${response.message}")
                }
            }
        } catch (e: Exception) {
            logger.warn("discovery service failed to retrieve app config: ${e.message}")
            // A missing or blank message falls back to the localized unknown-error text; otherwise
            // it is trimmed and a single trailing colon is dropped.
            val message = if (e.message.isNullOrBlank()) {
                context.getString(R.string.sdk_unknown_error)
            } else {
                e.message?.trim()?.let { if (!it.endsWith(":")) it else it.substring(0, it.length - 1) }
                    ?: context.getString(R.string.sdk_unknown_error)
            }
            ServiceResult.FAILURE(message)
        }
    }
}
