package com.sap.cloud.mobile.privacy;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

/**
 * Privacy notice activity allows the application to request a permission from the user in a way that
 * the function or feature that requires the permission is clear to the user. It can greatly help to explain
 * what is happening and why to the user.
 * <p> </p>
 * This very flexible activity first presents a privacy notice consistent with application's look and feel to the user.
 * From that initial screen, application can request permissions from the user just as usual (through the already
 * familiar Android OS dialogs).
 * <p> </p>
 * This activity can be used in a standalone fashion; When the activity is done, it will return its result.
 */
public class PrivacyNoticeActivity extends AppCompatActivity {

    /**
     * The key for obtaining the privacy request result from the activity result.
     */
    public static final String PRIVACY_RESULTS_KEY = "PRIVACY_RESULTS_KEY";

    /**
     * The key for obtaining the type of privacy permissions that have be responded to and for which the result will
     * be returned.
     */
    public static final String PRIVACY_PERMISSION_TYPE = "PRIVACY_REQUEST_CODE_KEY";

    /**
     * Created in onCreate and used by the button listener and permission callback, so both must
     * not fire before onCreate has run.
     */
    private PrivacyNoticePresenter mPresenter;
    private ActivityResultLauncher<String[]> mRequestPermissionLauncher;
    /**
     * The settings are read from the launching intent, so the intent must have been filled with
     * PrivacyNoticeSettings.saveToIntent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_notice);

        // Setup the presenter...
        mPresenter = new PrivacyNoticePresenter(new PrivacyNoticeView(this));

        //Hide the action bar if it is showing...
        ActionBar actionBar = getSupportActionBar();
        // The privacy notice draws its own title, so any action bar from the theme is hidden.
        if ((actionBar != null) && actionBar.isShowing()) {
            actionBar.hide();
        }

        //Listen for button presses...
        ((AppCompatButton) findViewById(R.id.privacy_next_button)).setOnClickListener(v -> mPresenter.onNextButtonPressed());

        // Settings with defaults...
        final PrivacyNoticeSettings screenSettings = new PrivacyNoticeSettings(getIntent());

        // Settings must be given to the presenter before applyConfigurations, which reads the type
        // from them.
        mPresenter.setSettings(screenSettings);

        //Register for the permission result, so this activity can receive the permission callback...
        mRequestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            // Notify the presenter the permission response as received from the user...
            mPresenter.onPermissionResponded(result);
        });

        // The orientation lock is controlled by a boolean resource, so an app can allow rotation
        // by overriding it.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            // The default is that this activity needs to be only displayed in the portrait orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Apply the configurations with the read settings...
        mPresenter.applyConfigurations();
    }

    /**
     * Back handling is delegated so the presenter can report the current type to the view instead
     * of just finishing.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called here, so the view decides whether and how the
        // activity finishes.
        mPresenter.onBackPressed();
    }

    /**
     * Request for a specific permission.
     *
     * @param permissions The permissions that will be requested by this API.
     */
    void requestPermission(String[] permissions) {

        // Each permission's count is incremented before the system dialog is launched, whether or
        // not the system actually shows it.
        for (String permission: permissions) {
            PrivacyNoticePermissionRequestTracker.incrementPermissionRequestCount(this, permission);
        }
        // The launcher was registered in onCreate, which the activity result API requires before
        // the activity is started.
        mRequestPermissionLauncher.launch(permissions);
    }
}
