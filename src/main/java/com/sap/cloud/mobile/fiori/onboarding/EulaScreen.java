/*
 * Shows an end user license agreement in a WebView with a title, agree and reject buttons and a
 * progress bar. In night mode the constructor enables the WebView dark rendering that fits the
 * app's target SDK. The host calls initialize to store settings and apply texts, attaches the
 * click listeners, then calls setWebViewClientAndLoad, which reads raw-resource addresses into
 * HTML text and loads any other address as a URL.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.onboarding.ext.EulaScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * WebView showing the eula, with buttons to reject or accept it.
 */
public class EulaScreen extends FrameLayout implements BaseScreen<EulaScreenSettings> {

    /**
     * Holds the builder's default settings until initialize replaces them; setWebViewClientAndLoad
     * reads the address from whatever is stored, so initialize must run first for the configured
     * address to load.
     */
    private EulaScreenSettings eulaScreenSettings = new EulaScreenSettings.Builder().build();
    private final TextView eulaTitle;
    private final WebView eulaWebView;
    private final Button rejectButton;
    private final Button confirmButton;
    private final ProgressBar progressBar;

    public EulaScreen(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.activity_eula_screen, this);
        eulaTitle = findViewById(R.id.eula_title);
        eulaWebView = findViewById(R.id.eula_webview);
        rejectButton = findViewById(R.id.eula_reject);
        confirmButton = findViewById(R.id.eula_confirm);
        progressBar = findViewById(R.id.progress_bar);
        if (Utility.isNightMode(getContext())) {
                int targetSDK = context.getApplicationContext().getApplicationInfo().targetSdkVersion;
                // Apps targeting TIRAMISU or higher get algorithmic darkening, older targets get
                // force dark; each is applied only if the installed WebView reports the feature,
                // otherwise nothing changes.
                if (targetSDK >= Build.VERSION_CODES.TIRAMISU) {
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                        WebSettingsCompat.setAlgorithmicDarkeningAllowed(eulaWebView.getSettings(), true);
                    }
                } else {
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                        WebSettingsCompat.setForceDark(eulaWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    }
                }
        }

    }

    public EulaScreen(@NonNull Context context) {
        this(context, null);
    }

    public EulaScreen(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EulaScreen(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @Override
    public void initialize(EulaScreenSettings eulaSettings) {
        this.eulaScreenSettings = eulaSettings;
        if (eulaSettings.getTitle() != null){
            eulaTitle.setText(eulaSettings.getTitle());
        }
        // GONE removes the title from layout entirely rather than only hiding it.
        eulaTitle.setVisibility(eulaSettings.isTitleVisible() ? VISIBLE : GONE);

        if (eulaSettings.getAgreeButtonText() != null){
            confirmButton.setText(eulaSettings.getAgreeButtonText());
        }

        if (eulaSettings.getRejectButtonText() != null) {
            rejectButton.setText(eulaSettings.getRejectButtonText());
        }
    }


    public void setAgreeClickListener(OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setRejectClickListener(OnClickListener listener) {
        rejectButton.setOnClickListener(listener);
    }

    public void setWebViewClientAndLoad(WebViewClient client) {
        // The bar is shown before loading starts; this class hides it again only through a later
        // showProgressBar(false).
        showProgressBar(true);
        eulaWebView.setWebViewClient(client);

        if (eulaScreenSettings.getEulaUrl().startsWith("file:///android_res/raw/")) {

            String extension = eulaScreenSettings.getEulaUrl().lastIndexOf(".") < 0 ? "" : eulaScreenSettings.getEulaUrl().substring(eulaScreenSettings.getEulaUrl().lastIndexOf(".")).toLowerCase();
            String eulaPath = eulaScreenSettings.getEulaUrl().replace("file:///android_res/raw/", "").replace(extension, "");
            int resId = getContext().getResources().getIdentifier(eulaPath, "raw", getContext().getPackageName());


            StringBuilder eulaContents = new StringBuilder();

            // Reads one char at a time; try-with-resources closes the reader, and on an
            // IOException the stack trace is printed and whatever was read so far is still loaded.
            try (InputStreamReader inputStreamReader = new InputStreamReader(getContext().getResources().openRawResource(resId))) {
                int buf = inputStreamReader.read();
                while (buf != -1) {
                    eulaContents.append((char) buf);
                    buf = inputStreamReader.read();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String eulaString = eulaContents.toString();
            // Raw content is loaded as HTML with UTF-8 encoding and no base URL.
            eulaWebView.loadDataWithBaseURL(null, eulaString, "text/html", "utf-8", null);

        } else {
            eulaWebView.loadUrl(eulaScreenSettings.getEulaUrl());
        }
    }

    public void showProgressBar(boolean visibility) {
        // GONE here, unlike INVISIBLE, releases the bar's space when hidden.
        progressBar.setVisibility(visibility ? VISIBLE : GONE);
    }

    public WebView getEulaWebView() {
        return eulaWebView;
    }

}
