package com.sap.cloud.mobile.foundation.authentication;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple activity that is launched by a Custom URL from an "OTPForm" HTTP response (i.e. a URL scheme and target, not an OAuth2 redirect URI).
 * This activity uses a static handoff to pass the values in the custom URL to the listener. This assumes single threading is maintained and
 * no other code is provided a means to launch a custom URL and this activity that will conflict
 * (e.g. an iOS style window.open).
 * <p>For this activity to be added to your application, ensure it is added as a child to your application element in AndroidManifest.
 * <pre>
 * {@code
 * <activity android:name="com.sap.cloud.mobile.foundation.authentication.OtpResponseActivity"
 *          android:configChanges="screenSize|screenLayout|orientation">
 *     <intent-filter>
 *         <action android:name="android.intent.action.VIEW"/>
 *              <category android:name="android.intent.category.BROWSABLE"/>
 *              <category android:name="android.intent.category.DEFAULT"/>
 *         <data android:host="otp"
 *              android:pathPrefix="/finished?="
 *              android:scheme="your.app.scheme" />
 *     </intent-filter>
 * </activity>
 * }
 * </pre>
 */
public class OtpResponseActivity extends Activity {
    /**
     * Listener state is static, so only one OTP exchange can be pending process-wide; sLock guards
     * handoff against register and clear.
     */
    static private Object sLock = new Object();
    static private OtpResultListener sOtpListener;
    static private Logger sLogger = LoggerFactory.getLogger(OtpResponseActivity.class);

    /**
     * The likely one and only entry point; we launch a URL with custom scheme and handle it here to provide results.
     * @param savedInstanceState required to be supplied but likely unused.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sLogger.debug( "OtpResponseActivity onCreate invoked." );
        // hand the result to the registered listener
        synchronized (sLock) {
            if( null != sOtpListener ) {
                Uri result=getIntent().getData();
                if( result != null ) {
                    // A launch without intent data is silently ignored, and the listener is not
                    // cleared here; the caller must clear it.
                    sOtpListener.onOtpResult(result);
                }
            }
            else {
                sLogger.error( "OtpResponseActivity onCreate called, but there is no active listener." );
            }
        }
        // Finishes immediately in every case; the activity exists only to receive the URL.
        finish();
    }

    /**
     * Register a listener to respond with OTP values provided by a visit to this custom URL request URL.
     * @param listener OtpResultListener to supply parms via a callback.
     */
    static void registerOtpResultListener(OtpResultListener listener) {
        synchronized (sLock) {
            if( null != sOtpListener ) {
                // A second registration without clearing is an error, so overlapping OTP flows
                // cannot share this handoff.
                throw new IllegalStateException( "registerOtpResultListener called when a listener was already registered.");
            }
            sOtpListener = listener;
        }
    }

    /**
     * Unregister any listener -- so we cannot be handed off a URL that results in a response more than once
     */
    static void clearOtpResultListner() {
        synchronized (sLock) {
            sOtpListener = null;
        }
    }
}
