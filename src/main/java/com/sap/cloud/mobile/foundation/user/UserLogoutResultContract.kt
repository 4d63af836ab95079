/*
 * Builds the intent that starts UserLogoutActivity with the logout start URL put in as an extra,
 * and holds the Boolean callback that the activity calls through invokeCallback. The intent
 * targets the application context. parseResult only wraps the raw result code and intent, because
 * the outcome travels through the callback instead.
 */
package com.sap.cloud.mobile.foundation.user

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

/**
 * Contract for invoking the user logout activity and getting the result of user logout.
 */
internal class UserLogoutResultContract(private val callback: (result: Boolean) -> Unit) :
    ActivityResultContract<String, ActivityResult>() {

    override fun createIntent(context: Context, input: String): Intent {
        val intent = Intent(context.applicationContext, UserLogoutActivity::class.java)
        intent.putExtra(UserLogoutActivity.KEY_START_URL, input)
        return intent
    }

    fun invokeCallback(result: Boolean) {
        callback(result)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }
}
