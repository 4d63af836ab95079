package com.sap.cloud.mobile.foundation.authentication;

import android.app.Activity;
import android.net.Uri;

import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import okhttp3.HttpUrl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles SAML challenges by navigating to an authentication URL in a WebView.
 */
public class SamlWebViewProcessor implements SamlProcessor {

    /**
     * Sets a process-wide certificate provider on WebViewAuth for the duration of each flow.
     */
    private final static Logger sLogger = LoggerFactory.getLogger(SamlWebViewProcessor.class);
    /**
     * The information needed to launch the WebView and detect completion of the authentication process.
     */
    private SamlConfiguration samlConfiguration;
    /**
     * The optional provider to choose a certificate for client certificate authentication.
     */
    private CertificateProvider certificateProvider;

    /**
     * This variable is being used to store onBackPress event listener of the
     * Activity.
     */
    private IBackPress iBackPress;

    public SamlWebViewProcessor(SamlConfiguration samlConfiguration) {
        this.samlConfiguration = samlConfiguration;
    }

    public SamlWebViewProcessor(SamlConfiguration samlConfiguration, IBackPress iBackPress) {
        this(samlConfiguration);
        this.iBackPress = iBackPress;
    }

    public SamlWebViewProcessor(SamlConfiguration samlConfiguration, CertificateProvider certificateProvider) {
        this(samlConfiguration);
        this.certificateProvider = certificateProvider;
    }

    public SamlWebViewProcessor(SamlConfiguration samlConfiguration, CertificateProvider certificateProvider, IBackPress iBackPress) {
        this(samlConfiguration);
        this.certificateProvider = certificateProvider;
        this.iBackPress = iBackPress;
    }

    /**
     * For backward compatibility. Creates a processor using settings from SettingsProvider and no certificate provider.
     * Requires SettingsProvider to be previously initialized, e.g. in Application.onCreate().
     */
    public SamlWebViewProcessor() {
        // Throws NullPointerException from build() when SettingsProvider is not initialised,
        // because no auth URL could be derived.
        samlConfiguration = new SamlConfiguration.Builder().build();
    }

    /**
     * Creates a processor using {@link SettingsParameters} settings and no certificate provider.
     * Suitable for use before initializing {@link SettingsProvider} in Application.onCreate().
     *
     * @param settingsParameters URL connection information
     */
    public SamlWebViewProcessor(SettingsParameters settingsParameters) {
        this.samlConfiguration = new SamlConfiguration.Builder(settingsParameters).build();
    }

    /**
     * Creates a processor using {@link SettingsParameters} settings and optional {@link CertificateProvider}.
     * Suitable for use before initializing {@link SettingsProvider} in Application.onCreate().
     *
     * @param settingsParameters URL connection information
     * @param certificateProvider PKI client certificate provider
     */
    public SamlWebViewProcessor(SettingsParameters settingsParameters, CertificateProvider certificateProvider) {
        this(settingsParameters);
        this.certificateProvider = certificateProvider;
    }

    /**
     * For backward compatibility. Creates a processor using settings from SettingsProvider and the given certificate
     * provider. Requires SettingsProvider to be previously initialized, e.g. in Application.onCreate().
     *
     * @param certificateProvider PKI client certificate provider
     */
    public SamlWebViewProcessor(CertificateProvider certificateProvider) {
        this(SettingsProvider.get(), certificateProvider);
    }

    @Override
    public void authenticate() throws IOException {
        sLogger.debug("SamlWebViewProcessor authenticate");
        // Must run off the main thread because it blocks on a latch until the user finishes or
        // dismisses the WebView.
        ThreadSafety.checkWorker();

        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array so the anonymous listener can set the result; it is read only after
        // the latch is released.
        final boolean[] result = {false};

        // Confirm there is an active Activity on which to show UI.
        Activity activity = AppLifecycleCallbackHandler.getInstance().getActivity();
        if (activity == null || !AppLifecycleCallbackHandler.getInstance().isInForeground()) {
            sLogger.warn("Foreground activity is not available; Cannot show UI to authenticate.");
            throw new IOException("No foreground activity to show UI");
        }

        // Consult registered AuthenticationUiCallback --if any--to ask whether it is okay to show UI to authenticate.
        if (!AuthenticationUiCallbackManager.allowShowingUiToAuthenticate()) {
            sLogger.debug("AuthenticationUiCallback did not allow showing UI to authenticate the user.");
            throw new IOException("AuthenticationUiCallback did not allow showing UI to authenticate the user.");
        }

        // Set before the WebView starts so client-certificate requests from it use this
        // processor's provider; cleared in the finally block below.
        WebViewAuth.setCertificateProvider(certificateProvider);
        WebViewActivity.WebViewListener webViewListener = new WebViewActivity.WebViewListener() {
            private Boolean closed = false;

            @Override
            public boolean shouldOverrideUrlLoading(Uri url) {
                // Once the finish URL is seen, all further loads are blocked while the WebView
                // closes.
                return closed;
            }

            @Override
            public void onNavigationStart(Uri url) {
                if (url != null) {
                    HttpUrl blabla = HttpUrl.parse(url.toString());
                    HttpUrl toUrl = HttpUrl.parse(samlConfiguration.getFinishUrl());

                    // Both URLs are normalised by handleURL, so a difference in port, fragment or
                    // query order alone does not stop detection.
                    if (blabla != null && handleURL(blabla).equals(handleURL(toUrl))) {
                        sLogger.debug("SAML end URL detected");
                        result[0] = true;
                        closed = true;
                        closeWebView();
                    }
                }
            }
            @Override
            public void onDismiss() {
                // Counted down whether or not the flow succeeded; result[0] decides which one it
                // was.
                latch.countDown();
            }
        };

        activity.startActivity(
                WebViewActivity.createStartIntent(activity,
                        samlConfiguration.getAuthUrl(),
                        webViewListener,iBackPress));

        try {
            latch.await();
        } catch (InterruptedException e) {
            sLogger.error("Interrupted while waiting for WebView: " + e.getMessage(), e);
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for WebView", e);
        } finally {
            WebViewAuth.setCertificateProvider(null);
        }

        if (!result[0]) {
            sLogger.error("SAML webview flow cancelled");
            throw new IOException("SAML webview flow cancelled");
        }
    }

    @Override
    public void cancelAuthentication() {
        closeWebView();
    }

    private void closeWebView() {
        Activity activity = AppLifecycleCallbackHandler.getInstance().getActivity();
        if (activity != null) {
            if (activity instanceof WebViewActivity) {
                ((WebViewActivity) activity).finishWebview();
            }
            activity.startActivity(WebViewActivity.createFinishIntent(activity));
        } else {
            sLogger.warn("Foreground activity is not available.");
        }
    }

    private String handleURL(HttpUrl url) {
        Uri.Builder builder = Uri.parse(url.scheme() + "://" + url.host()).buildUpon();
        List<String> segments = url.encodedPathSegments();
        for (String s : segments) {
            builder.appendPath(s);
        }
        Set<String> parameters = url.queryParameterNames();
        for (String s : parameters) {
            String value = url.queryParameter(s);
            builder.appendQueryParameter(s, value);
        }
        return builder.toString();
    }
}
