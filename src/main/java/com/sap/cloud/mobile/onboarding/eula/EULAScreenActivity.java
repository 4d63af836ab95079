package com.sap.cloud.mobile.onboarding.eula;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.onboarding.R;

/**
 * The EULA screen dialog displays a scrollable EULA text and two buttons to
 * confirm or reject the EULA. It is intended be used during onboarding. 
 *
 * The EULA screen implements the MVP pattern and therefore behaviour logic
 * is pushed into the presenter and view.
 * 
 * EULAScreenActivity implements the View part of the MVP pattern. 
 */
 
@Deprecated
public class EULAScreenActivity extends AppCompatActivity {
    private static final String TAG = "EULAScreenActivity";
    /** Bundle key for presenter state. */
    private static final String PRESENTER_STATE = "PresenterState";

    EULAScreenPresenter presenter;
    Button confirmButton, rejectButton;
    TextView titleText;
    WebView webView;
    ProgressBar progressBar;

    DisplayMetrics displayMetrics;

    // WebViewClient
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "web view client finished");
            // Reached on every page finish; the presenter only acts while it is still loading, so
            // later navigations inside the page do not re-enable anything.
            presenter.onWebViewClientFinished();
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Non-web schemes such as the local file URL stay inside the WebView; returning false
            // lets it load them itself.
            if(!url.startsWith("http://") && !url.startsWith("https://"))
                return false;

            // Web links go to an external browser instead of replacing the EULA page, and true
            // tells the WebView not to load them.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
    };

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // Back first walks the WebView history so the reader can return to the EULA after
        // following an in-page link; only at the first page does back count as a rejection.
        if(webView.canGoBack()){
            webView.goBack();
        } else {
            presenter.onBackTriggered();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onSaveInstanceState");
        // The presenter state must be saved, or a recreated activity would start in the loading
        // state again.
        savedInstanceState.putSerializable(PRESENTER_STATE, presenter.getState());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");

        // The configuration comes with the launching intent
        Intent intent = getIntent();

        // Construct view/presenter
        setContentView(R.layout.activity_eula_screen);
        // The presenter is built before the view references are looked up, but nothing calls it
        // until applyConfiguration, so the order is harmless.
        presenter = new EULAScreenPresenter(new EULAScreenView(this));

        confirmButton = (Button) findViewById(R.id.eula_confirm);
        rejectButton = (Button) findViewById(R.id.eula_reject);
        titleText = (TextView) findViewById(R.id.eula_title);
        webView = (WebView) findViewById(R.id.eula_webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        displayMetrics = new DisplayMetrics();
        // The metrics are filled in here, yet nothing in this class reads them afterwards.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // set listeners
        confirmButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "confirm button pressed");
                presenter.onEULAConfirmed();
            }
        });
        rejectButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "reject button pressed");
                presenter.onEULARejected();
            }
        });
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //set webViewClient in order to open links in a new activity with an external browser
        webView.setWebViewClient(webViewClient);

        //applyConfiguration
        presenter.setEULAScreenSettings(new EULAScreenSettings(intent));
        // This either reloads the page and disables the buttons, or, if the state is already
        // ENABLED, just enables them.
        presenter.applyConfiguration();
        Log.i(TAG, "onCreate - DONE");

        // if device uses night mode, then enable darkening of the web view
        if (Utility.isNightMode(this)) {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            }
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                // Darkening is limited to pages that provide a dark theme, so the EULA's own
                // styling is not inverted.
                WebSettingsCompat.setForceDarkStrategy(
                        webView.getSettings(),
                        WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Listeners are detached so the anonymous classes, which hold this activity, no longer
        // hang on to it after destruction.
        webView.setWebViewClient(null);
        confirmButton.setOnClickListener(null);
        rejectButton.setOnClickListener(null);
        super.onDestroy();
    }
}
