package com.sap.cloud.mobile.foundation.authentication;

import android.net.Uri;

/**
 * Receives the navigation events of WebViewActivity's WebView, through a binder carried in the
 * start intent.
 */
interface IWebViewObserver {
    /**
     * Asks whether the WebView should leave the loading of this URL to the observer.
     */
    boolean shouldOverrideUrlLoading(in Uri url);

    /**
     * Tells that the WebView started loading this URL.
     */
    void onNavigationStart(in Uri url);

    /**
     * Tells that the WebViewActivity was dismissed.
     */
    void onDismiss();
}
