/*
 * Runs as a WorkManager coroutine job that fetches client policies for a settings target read from
 * its input data and reports the outcome as output data. Callers pass the target under the input
 * key; on success the policies come back as a JSON string, and on failure the service message
 * comes back, each under its own companion key.
 */
package com.sap.cloud.mobile.foundation.settings

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import com.sap.cloud.mobile.foundation.settings.policies.SettingsTarget

class ClientPoliciesWorker(appContext: Context, params: WorkerParameters): CoroutineWorker(appContext, params){

    companion object{
        const val WORKER_CLIENT_POLICY_DATA = "worker.client.policy.data"
        const val WORKER_CLIENT_POLICY_ERROR = "worker.client.policy.error"
        const val INPUT_WORKER_CLIENT_POLICY_TARGET = "worker.input.client.policy.target"
    }

    override suspend fun doWork(): Result {
        val targetString = inputData.getString(INPUT_WORKER_CLIENT_POLICY_TARGET)
        // Matching is exact and case-sensitive: "USER" and "APPLICATION" map to their targets,
        // while a missing value or anything else, such as "user", falls back to DEVICE.
        val target = targetString?.let { value ->
            when(value){
                "USER"-> SettingsTarget.USER
                "APPLICATION"-> SettingsTarget.APPLICATION
                else -> SettingsTarget.DEVICE
            }
        } ?: SettingsTarget.DEVICE

        val clientPolicyService = ClientPolicyService()
        val clientPolicyResult = clientPolicyService.retrieveClientPolicies(target)
        return when(clientPolicyResult){
            is ServiceResult.SUCCESS -> {
                val result = workDataOf(WORKER_CLIENT_POLICY_DATA to clientPolicyResult.data?.toJsonString())
                Result.success(result)
            }
            is ServiceResult.FAILURE -> {
                val error = workDataOf(WORKER_CLIENT_POLICY_ERROR to clientPolicyResult.message)
                Result.failure(error)
            }
        }
    }
}
