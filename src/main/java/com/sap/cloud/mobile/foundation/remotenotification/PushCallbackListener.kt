/*
 * Callback contract that receives the context and each incoming push message.
 */
package com.sap.cloud.mobile.foundation.remotenotification

import android.content.Context

interface PushCallbackListener {

    fun onReceive(context: Context, message: PushRemoteMessage)
}
