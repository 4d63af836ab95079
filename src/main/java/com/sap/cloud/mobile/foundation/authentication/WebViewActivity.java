/*
 * Hosts a WebView that runs a web sign-in flow and reports the flow's events back to the code that
 * started it. A start intent carries the URL and a nested bundle holding a binder that wraps a
 * WebViewListener. onCreate checks both, sets up the view and loads the URL. WebViewActivityClient
 * then forwards each navigation decision and page start through that binder and injects page
 * scripts after every load: target _blank links reopen outside the app, and window.close ends the
 * activity. Popups open as child views that close when their page does. HTTP auth prompts a
 * credentials dialog, and client certificates come from the provider held by WebViewAuth.
 * onDestroy sends the dismiss event.
 */
package com.sap.cloud.mobile.foundation.authentication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.sap.cloud.mobile.foundation.R;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity that contains a WebView used for authentication.
 * <p>
 * Navigation events are forwarded to the {@link WebViewListener} supplied through {@link #createStartIntent},
 * which decides whether a URL load should be overridden.
 */
public class WebViewActivity extends ComponentActivity {

    /**
     * Marker that SCRIPT_ADD_NEW_TAB puts in front of link targets. shouldOverrideUrlLoading
     * strips it and opens the rest with an external ACTION_VIEW intent, so a link to page P
     * becomes "newtab:" plus P.
     */
    private static final String NEW_TAB = "newtab:";
    /**
     * Loaded as a javascript: URL after each page finishes. Each anchor whose target is _blank
     * gets the newtab: prefix and target _self. A click then becomes a navigation inside this view
     * that the client can catch, rather than a new window.
     */
    private static final String SCRIPT_ADD_NEW_TAB = "javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {" +
            "var i;for (i=0; i<allLinks.length; i++) {" +
            "var link = allLinks[i];" +
            "var target = link.getAttribute('target'); if (target && target == '_blank') {" +
            "link.href = 'newtab:'+link.href;" +
            "link.setAttribute('target','_self');}}}";
    /**
     * Name under which JavaScriptInterface is exposed to page scripts in both the main and the
     * popup view. The two scripts below call through it.
     */
    private static final String SCRIPT_OBJECT_NAME = "sapWindow";
    /**
     * Evaluated in the popup after each page load. On beforeunload it passes window.closed to
     * closePopup, which removes the popup only when that value is true.
     */
    private static final String SCRIPT_POPUP_CLOSE = "window.addEventListener('beforeunload', (event) => {" +
            SCRIPT_OBJECT_NAME + ".closePopup(window.closed)})";
    /**
     * Evaluated in the main view after each page load. If the window already reports closed, it
     * calls the bridge's close at once. Otherwise it wraps window.close so that the page's own
     * close also calls the bridge, which finishes the activity.
     */
    private static final String SCRIPT_EXTEND_CLOSE = "(function() { if (window.closed) { " +
            SCRIPT_OBJECT_NAME + ".close()}" +
            "var originalWindowClose = window.close;" +
            "window.close = function() {" +
            "originalWindowClose();" +
            SCRIPT_OBJECT_NAME + ".close();" +
            "}; " +
            "})()";

    /**
     * EXTRA_RESPONSE is stored inside the EXTRA_BUNDLE bundle, and onCreate requires that bundle
     * to be present.
     */
    private static final String EXTRA_URL = "url";
    private final static String EXTRA_BUNDLE = "bundle";
    private final static String EXTRA_RESPONSE = "response";

    private final static Logger sLogger = LoggerFactory.getLogger(WebViewActivity.class);

    /**
     * Main view. It stays null when onCreate finishes early, so code that uses it checks for null
     * first.
     */
    private WebView webView;
    /**
     * Non-null only while a popup is shown. The popup is attached as a child of webView.
     */
    private WebView popupWebView;
    /**
     * Observer binder read from the start bundle. It can be null, and every use checks for that.
     */
    private IBinder callback;
    /**
     * Static, so it is shared by all instances and outlives them. Only the four-argument
     * createStartIntent sets it, and it keeps that value until the next such call.
     */
    private static IBackPress mIBackPress;

    /**
     * Create an intent to create WebViewActivity
     *
     * @param context  Context can be app context or activity context
     * @param url      url to load in WebView
     * @param observer observer from client
     */
    static Intent createStartIntent(Context context, String url, WebViewListener observer) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        Objects.requireNonNull(intent.getExtras()).putBinder(EXTRA_RESPONSE, new WebViewResponse(observer));
        // onCreate reads the binder from this nested bundle under EXTRA_RESPONSE. Each call wraps
        // the observer in a new WebViewResponse.
        Bundle bundle = new Bundle();
        bundle.putBinder(EXTRA_RESPONSE, new WebViewResponse(observer));
        intent.putExtra(EXTRA_BUNDLE, bundle);
        return intent;
    }

    /**
     * Adds no EXTRA_BUNDLE, so a fresh launch from this intent is finished by onCreate. When an
     * instance is already running, CLEAR_TOP with SINGLE_TOP delivers the intent to onNewIntent
     * instead, which loads the URL in the existing view.
     */
    static Intent createStartIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    /**
     * Same extras as the three-argument overload, plus the back-press handler stored in the static
     * field.
     */
    static Intent createStartIntent(Context context, String url, WebViewListener observer, IBackPress iBackPress) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        Objects.requireNonNull(intent.getExtras()).putBinder(EXTRA_RESPONSE, new WebViewResponse(observer));
        Bundle bundle = new Bundle();
        bundle.putBinder(EXTRA_RESPONSE, new WebViewResponse(observer));
        intent.putExtra(EXTRA_BUNDLE, bundle);
        mIBackPress = iBackPress;
        return intent;
    }

    /**
     * Create an intent to finish WebViewActivity
     *
     * @param context context can be app context or activity context
     */
    static Intent createFinishIntent(Context context) {
        // Carries no EXTRA_URL. A running instance that receives it through onNewIntent therefore
        // finishes itself.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses are handled in this order: close an open popup, else step back in the main
        // view's history, else hand off to mIBackPress, else finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (popupWebView != null) {
                    finishPopupWebView();
                } else if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (mIBackPress != null) {
                        mIBackPress.onBackPress();
                    } else {
                        finish();
                    }
                }
            }
        });
        // Block screenshots and screen recording unless the app is debuggable.
        boolean isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (!isDebuggable) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // A recreated activity reads its arguments from the saved state, which onSaveInstanceState
        // fills. A first start reads them from the intent extras.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getIntent().getExtras();
        }

        if (args != null) {
            String url = args.getString(EXTRA_URL);
            // Needs both the bundle and an http or https URL; URLUtil.isNetworkUrl returns false
            // for null. Finishing here happens before setContentView, which is why webView can
            // still be null in the back callback and finishWebview.
            if (!args.containsKey(EXTRA_BUNDLE) || !URLUtil.isNetworkUrl(url)) {
                finish();
                return;
            }

            setContentView(R.layout.activity_webview);
            webView = findViewById(R.id.webview);

            // getBundle is non-null here because containsKey passed above. The binder inside it
            // may still be absent, which leaves callback null.
            callback = Objects.requireNonNull(args.getBundle(EXTRA_BUNDLE)).getBinder(EXTRA_RESPONSE);

            webView.setWebViewClient(new WebViewActivityClient());
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    // The popup gets the same settings and bridge as the main view, so
                    // SCRIPT_POPUP_CLOSE can call back. It is sized to the opener's current width
                    // and height.
                    popupWebView = new WebView(WebViewActivity.this);
                    popupWebView.getSettings().setJavaScriptEnabled(true);
                    popupWebView.getSettings().setDomStorageEnabled(true);
                    popupWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    popupWebView.getSettings().setSupportMultipleWindows(true);
                    popupWebView.addJavascriptInterface(new JavaScriptInterface(), SCRIPT_OBJECT_NAME);
                    webView.addView(popupWebView, view.getWidth(), view.getHeight());

                    // Putting the new view into the transport and sending the message links the
                    // page's window.open to the popup. Returning true tells WebView that a window
                    // was created.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(popupWebView);
                    resultMsg.sendToTarget();

                    popupWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // Re-registers the beforeunload listener on each load, because every
                            // new page starts without the earlier script.
                            popupWebView.evaluateJavascript(SCRIPT_POPUP_CLOSE, null);
                        }
                    });
                    return true;
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.addJavascriptInterface(new JavaScriptInterface(), SCRIPT_OBJECT_NAME);
            // Apps targeting API 33 or higher use algorithmic darkening, and older targets use
            // FORCE_DARK. Each is applied only if the installed WebView supports that feature.
            if (isDarkMode()) {
                if (getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                        WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), true);
                    }
                } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                }
            }
            webView.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent from createFinishIntent has no extras, so it ends the activity.
        if (intent.getExtras() == null || !intent.getExtras().containsKey(EXTRA_URL)) {
            finish();
        } else {
            String url = intent.getExtras().getString(EXTRA_URL);
            if (url != null) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the values from the launching intent rather than the current page. A recreated
        // activity therefore reloads the original URL and keeps the binder bundle, so callback
        // survives.
        outState.putString(EXTRA_URL, getIntent().getStringExtra(EXTRA_URL));
        outState.putBundle(EXTRA_BUNDLE, getIntent().getBundleExtra(EXTRA_BUNDLE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // notify the client that the WebView was dismissed; a recreation, such as on rotation,
        // is no dismissal
        if (callback != null && !isChangingConfigurations()) {
            IWebViewObserver observer = IWebViewObserver.Stub.asInterface(callback);
            try {
                observer.onDismiss();
            } catch (RemoteException e) {
                sLogger.error("Failed to send dismiss event", e);
            }
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Stops and destroys the main view but leaves the field set, so webView must not be used after
     * this call.
     */
    void finishWebview() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    private void finishPopupWebView() {
        if (popupWebView != null) {
            // The popup is detached from its parent before it is destroyed. Clearing the field
            // lets the back handler fall through to the main view's history.
            webView.removeView(popupWebView);
            popupWebView.destroy();
            popupWebView = null;
        }
    }

    private boolean isDarkMode() {
        // Checks only the night bits of uiMode: night-yes gives true, while night-no or undefined
        // gives false.
        return ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
    }

    /**
     * A true result from shouldOverrideUrlLoading stops the WebView from loading that URL.
     * onDismiss arrives from onDestroy unless the activity is being recreated.
     */
    interface WebViewListener {
        boolean shouldOverrideUrlLoading(Uri url);

        default void onNavigationStart(Uri url) {
            // default do-nothing implementation
        }

        void onDismiss();
    }

    /**
     * Binder stub that passes each observer call straight to the wrapped listener. The activity
     * reaches it through IWebViewObserver.Stub.asInterface on callback.
     */
    private static class WebViewResponse extends IWebViewObserver.Stub {
        public final WebViewListener listener;

        private WebViewResponse(WebViewListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean shouldOverrideUrlLoading(Uri url) {
            return listener.shouldOverrideUrlLoading(url);
        }

        @Override
        public void onNavigationStart(Uri url) {
            listener.onNavigationStart(url);
        }

        @Override
        public void onDismiss() {
            listener.onDismiss();
        }
    }

    private class JavaScriptInterface {

        @JavascriptInterface
        public void close() {
            finish();
        }

        @JavascriptInterface
        public void closePopup(boolean isClosed) {
            // The popup is removed only when the page reports that it really closed; a plain
            // navigation also fires beforeunload. The bridge calls in on a background thread, so
            // the removal runs on the main thread, as WebView requires.
            if (isClosed) {
                runOnUiThread(WebViewActivity.this::finishPopupWebView);
            }
        }
    }

    private class WebViewActivityClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.startsWith(NEW_TAB)) {
                // replace removes every "newtab:" in the string, not just the prefix, so "newtab:"
                // plus P becomes P. Returning true keeps the WebView from loading the marked URL
                // itself.
                Uri uri = Uri.parse(url.replace(NEW_TAB, ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            } else {
                // The observer decides whether to override. With no callback, or when the binder
                // call throws, false lets the WebView load the URL.
                if (callback != null) {
                    IWebViewObserver observer = IWebViewObserver.Stub.asInterface(callback);
                    try {
                        return observer.shouldOverrideUrlLoading(Uri.parse(url));
                    } catch (RemoteException e) {
                        sLogger.error("Failed to send navigation event", e);
                    }
                }
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Reports every page start, including redirects the WebView follows, to the observer.
            // Failures are only logged.
            if (callback != null) {
                IWebViewObserver observer = IWebViewObserver.Stub.asInterface(callback);
                try {
                    observer.onNavigationStart(Uri.parse(url));
                } catch (RemoteException e) {
                    sLogger.error("Failed to send navigation event", e);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Both scripts run again after every finished page, since each load replaces the DOM.
            // The javascript: URL runs in the current page instead of navigating away.
            view.loadUrl(SCRIPT_ADD_NEW_TAB);
            view.evaluateJavascript(SCRIPT_EXTEND_CLOSE, null);
        }

        @Override
        public void onReceivedHttpAuthRequest(
                WebView view, final HttpAuthHandler handler, final String host, final String realm) {
            sLogger.debug("onReceivedHttpAuthRequest for host {} and realm {}", host, realm);

            // The username is trimmed but the password is not. Both the cancel button and
            // dismissing the dialog reach the cancel listener, which cancels the auth request, so
            // it is never left pending.
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_credentials, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
            builder.setView(dialogView)
                    .setTitle(R.string.authentication_required)
                    .setPositiveButton(R.string.log_in, (dialog, which) -> {
                        // get the username and password and continue
                        String username = ((EditText) dialogView.findViewById(R.id.username)).getText().toString().trim();
                        String password = ((EditText) dialogView.findViewById(R.id.password)).getText().toString();
                        handler.proceed(username, password);
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                    .setOnCancelListener(dialog -> handler.cancel());
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, final ClientCertRequest request) {
            // The provider is global state set through WebViewAuth. It answers later through the
            // callback with either proceed or ignore. Without a provider, the default
            // WebViewClient handling cancels the request.
            CertificateProvider certificateProvider = WebViewAuth.getCertificateProvider();
            if (certificateProvider != null) {
                certificateProvider.onCertificateRequest(new CertificateRequest(new CertificateRequestCallback() {
                    @Override
                    public void proceed(PrivateKey privateKey, X509Certificate[] chain) {
                        sLogger.debug("Proceeding with certificate.");
                        request.proceed(privateKey, chain);
                    }

                    @Override
                    public void ignore() {
                        sLogger.debug("Certificate request ignored.");
                        request.ignore();
                    }
                }, request.getKeyTypes(), request.getPrincipals(), request.getHost(), request.getPort()));
            } else {
                super.onReceivedClientCertRequest(view, request);
            }
        }
    }
}
