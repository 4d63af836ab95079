/*
 * Hosts the screen that offers to turn on fingerprint sign-in, wiring its two buttons and one
 * alert dialog to an EnableFingerprintPresenter, which is reached by casting the inherited
 * presenter field. The presenter is built in setFingerprintPresenter from the launching intent's
 * extras. Taps and dialog clicks are forwarded to presenter methods. Saved error-label values are
 * pushed into the presenter before applyConfiguration runs.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ButtonHelper;

/**
 * Prompts the user to optionally enable Fingerprint Authentication.
 * The screen is configured through {@link EnableFingerprintSettings}, read from the intent extras.
 */
@Deprecated
public class EnableFingerprintActivity extends AbstractFingerprintActivity
        implements DialogInterface.OnClickListener {

    private static final String TAG = "EnableFingerprint";

    // Views
    protected Button enableButton;
    protected Button skipForNowButton;

    protected TextView headlineLabel;
    protected TextView detailLabel;

    // State
    static final String ERROR_LABEL_STATE = "ErrorLabelState";
    static final String ERROR_LABEL_STRING = "ErrorLabelString";

    /**
     * Request code 201 for the settings launch; the presenter's onActivityResult ignores results
     * under any other code.
     */
    static final int SETTINGS = 201; //startActivityForResult
    /**
     * Created once in onCreate and reused for every alert; onClick compares against this exact
     * instance, so clicks from any other dialog are dropped.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");

        // These lookups need the layout from fingerprintContentView to be in place already, as
        // this method never sets a content view itself.
        enableButton = findViewById(R.id.enable_fingerprint_button);
        skipForNowButton = findViewById(R.id.skip_for_now_button);

        headlineLabel = findViewById(R.id.enable_fingerprint_headline_label);
        detailLabel = findViewById(R.id.enable_fingerprint_detail_label);

        dialog = new AlertDialog.Builder(this).create();

        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EnableFingerprintPresenter)(presenter)).enableButtonTriggered();
            }
        });

        skipForNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EnableFingerprintPresenter)(presenter)).onBackTriggered();
            }
        });

        ButtonHelper.addTouchableDelegate(enableButton, getApplicationContext());
        ButtonHelper.addTouchableDelegate(skipForNowButton, getApplicationContext());

        //restore State
        if (savedInstanceState != null) {
            // Bundle.getInt gives 0 and getString gives null for a missing key, so a bundle
            // without these keys still overwrites the presenter's values.
            Log.i(TAG, "restore InstanceState");
            ((EnableFingerprintPresenter) presenter).fingerprintErrorLabelState = savedInstanceState.getInt(ERROR_LABEL_STATE);
            ((EnableFingerprintPresenter) presenter).errorMessage = savedInstanceState.getString(ERROR_LABEL_STRING);
        }

        // Runs last so every view field above is assigned before the presenter writes texts and
        // button state through the view.
        presenter.applyConfiguration(isNewFragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == this.dialog) {
            // Every button other than the positive one, the negative one included, is handled as
            // not now.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                ((EnableFingerprintPresenter)(presenter)).onDialogGoSettingsButtonTriggered();
            } else {
                ((EnableFingerprintPresenter)(presenter)).onDialogNotNowButtonTriggered();
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Detaches the click listeners, which reference this activity, before the base teardown.
        enableButton.setOnClickListener(null);
        skipForNowButton.setOnClickListener(null);
        super.onDestroy();
    }


    @Override
    void fingerprintContentView() {
        setContentView(R.layout.activity_enable_fingerprint);
    }

    @Override
    void setFingerprintPresenter() {
        presenter = new EnableFingerprintPresenter(new EnableFingerprintView(this));
        ((EnableFingerprintPresenter) presenter).setFingerprintSettings(new EnableFingerprintSettings(getIntent()));
    }

    /**
     * Protected so a subclass can open a different screen; the view starts whatever this returns
     * under the SETTINGS request code.
     */
    protected Intent generateIntent() {
        return new Intent(Settings.ACTION_SECURITY_SETTINGS);
    }

}
