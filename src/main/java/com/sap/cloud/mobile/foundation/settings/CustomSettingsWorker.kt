/*
 * Runs as a WorkManager coroutine job that loads custom settings at a key path for a settings
 * target and reports the result as output data. It reads the target with the same input key and
 * mapping as ClientPoliciesWorker and writes under that worker's data and error keys, so one
 * observer can read either job's output. The key path is required input, and without it the job
 * fails before any service call.
 */
package com.sap.cloud.mobile.foundation.settings

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.settings.policies.CustomSettingsEntity
import com.sap.cloud.mobile.foundation.settings.policies.SettingsTarget

/**
 * R is used only to type the CustomSettingsService that performs the load.
 */
class CustomSettingsWorker<R : CustomSettingsEntity>(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    companion object {
        const val WORKER_CUSTOM_SETTINGS_ENTITY_KEY_PATH_MISSING_ERROR = "Key path is missing."
        const val WORKER_CUSTOM_SETTING_ENTITY_KEY_PATH = "worker.custom.settings.key.path.data"
    }

    override suspend fun doWork(): Result {
        val targetString = inputData.getString(ClientPoliciesWorker.INPUT_WORKER_CLIENT_POLICY_TARGET)
        val target = targetString?.let { value ->
            when (value) {
                "USER" -> SettingsTarget.USER
                "APPLICATION" -> SettingsTarget.APPLICATION
                else -> SettingsTarget.DEVICE
            }
        } ?: SettingsTarget.DEVICE

        // The return inside this let block exits doWork, so a missing key path ends the job with
        // the fixed missing-key-path message as its error.
        val keyPath: String = inputData.getString(WORKER_CUSTOM_SETTING_ENTITY_KEY_PATH) ?: let {
            val error = workDataOf(ClientPoliciesWorker.WORKER_CLIENT_POLICY_ERROR to WORKER_CUSTOM_SETTINGS_ENTITY_KEY_PATH_MISSING_ERROR)
            return Result.failure(error)
        }

        val customSettingsService = CustomSettingsService<R>()
        val customSettingsResult: ServiceResult<String?> =
            customSettingsService.loadCustomSettings(target, keyPath)

        return when (customSettingsResult) {
            is ServiceResult.SUCCESS -> {
                val result =
                    workDataOf(ClientPoliciesWorker.WORKER_CLIENT_POLICY_DATA to customSettingsResult.data)
                Result.success(result)
            }
            is ServiceResult.FAILURE -> {
                val error =
                    workDataOf(ClientPoliciesWorker.WORKER_CLIENT_POLICY_ERROR to customSettingsResult.message)
                Result.failure(error)
            }
        }
    }
}
