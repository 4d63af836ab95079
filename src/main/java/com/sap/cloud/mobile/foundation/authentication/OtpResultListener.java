package com.sap.cloud.mobile.foundation.authentication;

import android.net.Uri;

/**
 * Interface that can be registered with OtpResponseActivity to provide OTP form exchange results.
 */
interface OtpResultListener {
    /**
     * Notification with Android intent data included in activity create message.
     * @param results Uri response to custom scheme URL from OTPForm.
     */
    void onOtpResult(Uri results);
}
