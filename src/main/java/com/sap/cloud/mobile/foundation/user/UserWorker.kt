/*
 * Runs as a WorkManager coroutine job that fetches the current user via UserService and maps the
 * ServiceResult to the worker's Result, storing either the user data as text or the failure
 * message in output Data under the companion keys.
 */
package com.sap.cloud.mobile.foundation.user

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult

internal class UserWorker constructor(appContext: Context, params: WorkerParameters): CoroutineWorker(appContext, params) {

    companion object {
        internal const val KEY_SUCCESS_DATA_OUTPUT = "key_user_info"
        internal const val KEY_FAILURE_DATA_OUTPUT = "key_error_message"
    }

    override suspend fun doWork(): Result {
        val userService = UserService()
        val response = userService.retrieveUser()
        return when (response) {
            is ServiceResult.SUCCESS -> {
                val data: Data = workDataOf(KEY_SUCCESS_DATA_OUTPUT to response.data.toString())
                Result.success(data)
            }
            is ServiceResult.FAILURE -> {
                // Returning Result.failure rather than retry ends this work, so WorkManager does
                // not run it again.
                val data: Data = workDataOf(KEY_FAILURE_DATA_OUTPUT to response.message)
                Result.failure(data)
            }
        }
    }
}
