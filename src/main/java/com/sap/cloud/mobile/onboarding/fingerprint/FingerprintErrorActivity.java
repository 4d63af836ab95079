/*
 * Shows the screen for a locked-out fingerprint and lets the user start a reset. onCreate looks up
 * the headline, detail label and reset button, sends button clicks to the presenter's
 * onResetTriggered, and then asks the presenter to apply its settings, which writes text,
 * visibility and enablement back into these same fields through FingerprintErrorView.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ButtonHelper;

/**
 * Activity implementation of AbstractFingerprintActivity, invoked when fingerprint is locked out
 */
@Deprecated
public class FingerprintErrorActivity extends AbstractFingerprintActivity {

    protected TextView detailLabel;
    protected TextView headlineLabel;
    protected Button resetButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups need the activity_error_fingerprint layout from fingerprintContentView to
        // be set already; without it they return null.
        resetButton = this.findViewById(R.id.fingerprint_error_reset_button);
        headlineLabel = this.findViewById(R.id.fingerprint_error_headline_label);
        detailLabel = this.findViewById(R.id.fingerprint_error_detail_label);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FingerprintErrorPresenter) FingerprintErrorActivity.this.presenter).onResetTriggered();
            }
        });

        ButtonHelper.addTouchableDelegate(resetButton, getApplicationContext());
        ((FingerprintErrorPresenter) presenter).applyConfiguration(isNewFragment);

    }

    @Override
    void fingerprintContentView() {
        setContentView(R.layout.activity_error_fingerprint);
    }

    @Override
    void setFingerprintPresenter() {
        // The view wrapper keeps this activity so presenter calls reach resetButton and the
        // labels; the settings are read from the extras of the Intent that started this activity.
        presenter = new FingerprintErrorPresenter(new FingerprintErrorView(this));
        ((FingerprintErrorPresenter)presenter).setFingerprintSettings(new FingerprintErrorSettings(getIntent()));
    }
}
