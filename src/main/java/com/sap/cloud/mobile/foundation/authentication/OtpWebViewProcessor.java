/*
 * Runs an OTP login by opening a WebView at the authorization endpoint and blocking the calling
 * worker thread until the WebView reports dismissal. While it waits, the processor is registered
 * with OtpResponseActivity, so onOtpResult can reload the endpoint with a passcode read from a
 * returned URI. Links with the sapauthenticator scheme are handed to an external app, or to its
 * store page if that app is absent. Success depends only on the listener having seen the finish
 * URL; every other way out of authenticate is an IOException.
 */
package com.sap.cloud.mobile.foundation.authentication;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtpWebViewProcessor implements OtpProcessor, OtpResultListener {

    private final static Logger sLogger = LoggerFactory.getLogger(OtpWebViewProcessor.class);

    /**
     * Explicit component targeted by the deep-link intent; startSAPAuthenticator checks that it
     * resolves before launching it.
     */
    private final static String SAP_AUTHENTICATOR_PACKAGE_NAME = "com.sap.csi.authenticator";
    private final static String SAP_AUTHENTICATOR_CLASS_NAME = "com.sap.csi.authenticator.ui.CustomSchemeLauncherActivity";
    final OtpConfiguration otpConfiguration;
    /**
     * Static, so every instance shares this one monitor; authenticate waits on it and the
     * listener's onDismiss notifies it.
     */
    private final static Object sLock = new Object();
    /**
     * Reset at the start of each authenticate and set by onDismiss; it is the condition that ends
     * the wait loop.
     */
    private boolean webViewFlowFinishNotified;
    /**
     * Reset by showWebView and set by the first closeWebView, so the finish intent goes out once
     * per flow.
     */
    private volatile boolean hasWebViewClosed;

    /**
     * This variable is being used to store onBackPress event listener of the
     * Activity.
     */
    private IBackPress iBackPress;

    public OtpWebViewProcessor(OtpConfiguration otpConfiguration) {
        this.otpConfiguration = otpConfiguration;
    }

    public OtpWebViewProcessor(OtpConfiguration otpConfiguration, IBackPress iBackPress) {
        this(otpConfiguration);
        this.iBackPress = iBackPress;
    }

    @Override
    public void authenticate() throws IOException {
        ThreadSafety.checkWorker();
        sLogger.debug("OtpWebViewProcessor authenticate");
        // Cleared before the WebView opens, so a dismissal left over from an earlier flow cannot
        // end this wait early.
        webViewFlowFinishNotified = false;

        Activity activity = AppLifecycleCallbackHandler.getInstance().getActivity();
        if (activity == null || !AppLifecycleCallbackHandler.getInstance().isInForeground()) {
            sLogger.warn("Foreground activity is not available; Cannot show UI to authenticate.");
            throw new IOException("No foreground activity to show UI");
        }
        if (!AuthenticationUiCallbackManager.allowShowingUiToAuthenticate()) {
            sLogger.debug("AuthenticationUiCallback did not allow showing UI to authenticate the user.");
            throw new IOException("AuthenticationUiCallback did not allow showing UI to authenticate the user.");
        }

        OtpWebViewListener webViewListener = new OtpWebViewListener();
        synchronized (sLock) {
            OtpResponseActivity.registerOtpResultListener(this);
            showWebView(activity, webViewListener);
            try {
                // The loop re-checks the flag after each wake-up, so only onDismiss can end the
                // wait; wait releases sLock, which lets onDismiss take the lock to notify.
                while (!webViewFlowFinishNotified) {
                    sLock.wait();
                }
            } catch (InterruptedException e) {
                sLogger.error("Interrupted while waiting for WebView: " + e.getMessage(), e);
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while waiting for WebView", e);
            } finally {
                // Runs on both a normal exit and an interrupt. Here closeWebView does nothing if
                // the finish URL already closed the WebView.
                closeWebView();
                OtpResponseActivity.clearOtpResultListner();
            }
        }

        // otpFinished is set only when the finish URL is seen, so a dismissal without it (for
        // example a back press) is treated as a cancel.
        if (!webViewListener.isOtpFinished()) {
            sLogger.error("OTP webview flow cancelled");
            throw new IOException("OTP webview flow cancelled");
        }
    }

    private void showWebView(Activity activity, OtpWebViewListener listener) {
        hasWebViewClosed = false;
        activity.startActivity(
                WebViewActivity.createStartIntent(activity,
                        // Authorization endpoint with parameter "redirecttooriginalurl" = false
                        Uri.parse(otpConfiguration.getAuthorizationEndpointUrl())
                                .buildUpon()
                                .appendQueryParameter("redirecttooriginalurl", "false")
                                .build()
                                .toString(),
                        listener, iBackPress));
    }

    private class OtpWebViewListener implements WebViewActivity.WebViewListener {

        private boolean otpFinished = false;


        @Override
        public boolean shouldOverrideUrlLoading(Uri url) {
            // Exact string comparison with the finish endpoint; returning true keeps the WebView
            // from loading that URL.
            if (url.toString().equals(otpConfiguration.getFinishEndpointUrl())) {
                sLogger.debug("OTP finish URL detected");
                otpFinished = true;
                closeWebView();
                return true;
            } else if (url.toString().toLowerCase(Locale.getDefault())
                    .startsWith("sapauthenticator://")) {
                startSAPAuthenticator(url);
                return true;
            }
            return false;
        }

        @Override
        public void onDismiss() {
            // The flag is written before notifyAll, so the woken waiter finds it true when it
            // re-checks the loop condition.
            webViewFlowFinishNotified = true;
            synchronized (sLock) {
                sLock.notifyAll();
            }
        }

        public boolean isOtpFinished() {
            return otpFinished;
        }
    }

    /**
     * Opens SAP Authenticator App with the specified Uri.  If the SAP Authenticator is not found then the Google Play
     * Store is opened to download and install SAP Authenticator.
     * @param uri The deeplink url to open the SAP Authenticator app.
     */
    private void startSAPAuthenticator(Uri uri) {
        sLogger.debug("Checking for SAP Authenticator");
        Activity activity = AppLifecycleCallbackHandler.getInstance().getActivity();
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setClassName(SAP_AUTHENTICATOR_PACKAGE_NAME, SAP_AUTHENTICATOR_CLASS_NAME);

        List<ResolveInfo> resolveInfo = packageManager.
                queryIntentActivities(intent, 0);
        // An empty result means no activity matches the explicit component, so the Play Store page
        // for that package is opened instead.
        if(!resolveInfo.isEmpty()) {
            sLogger.debug("Starting SAP Authenticator");
            activity.startActivity(intent);
        } else {
            sLogger.error("SAP Authenticator not found.");
            sLogger.debug("Opening Play Store for SAP Authenticator");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id="+ SAP_AUTHENTICATOR_PACKAGE_NAME));
            activity.startActivity(marketIntent);
        }
    }

    @Override
    public void cancelAuthentication() {
        closeWebView();
    }

    @Override
    public void onOtpResult(Uri uri) {
        Activity activity = AppLifecycleCallbackHandler.getInstance().getActivity();
        if (activity != null) {
            String username = uri.getQueryParameter("username_paramvalue");
            String passcode = uri.getQueryParameter("passcode_paramvalue");
            if (passcode != null) {
                // With passcode_paramvalue=123456 and username_paramvalue=u1 the WebView loads
                // endpoint?passcode=123456&redirecttooriginalurl=false&username=u1. This WebView
                // is started without a listener.
                Uri.Builder builder = Uri.parse(otpConfiguration.getAuthorizationEndpointUrl()).buildUpon()
                        .appendQueryParameter("passcode", passcode)
                        .appendQueryParameter("redirecttooriginalurl", "false");

                if (username != null) {
                    builder.appendQueryParameter("username", username);
                }
                activity.startActivity(WebViewActivity.createStartIntent(activity, builder.build().toString()));
            } else {
                // A result with no passcode ends the flow by closing the WebView.
                sLogger.error("passcode_paramvalue was null on OTP result.  Cancelling Authentication.");
                cancelAuthentication();
            }
        } else {
            sLogger.error("onOtpResult called when there is no active WebView.");
        }
    }

    private void closeWebView() {
        // The hasWebViewClosed flag ensures that the finish intent is only sent to the WebView once,
        // even if this method is invoked repeatedly.
        if (!hasWebViewClosed) {
            hasWebViewClosed = true;
            Activity activity = AppLifecycleCallbackHandler.getInstance().getActivity();
            if (activity != null) {
                // A WebViewActivity in the foreground is finished directly; the finish intent is
                // sent in every case where an activity exists.
                if (activity instanceof WebViewActivity) {
                    ((WebViewActivity) activity).finishWebview();
                }
                activity.startActivity(WebViewActivity.createFinishIntent(activity));
            } else {
                sLogger.warn("Foreground activity is not available.");
            }
        } else {
            sLogger.debug("WebView is already closed.");
        }
    }
}
