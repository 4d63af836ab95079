/*
 * Shows the confirm step of passcode entry with a cancel button. Its presenter is a
 * ConfirmPasscodePresenter built over a ConfirmPasscodeView, with settings read from the launching
 * intent.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ButtonHelper;

/**
 * Confirm Passcode activity, used to compare and match the passcode user enters.
 */
@Deprecated
public class ConfirmPasscodeActivity extends AbstractPasscodeActivity {

    private static final String TAG = "ConfirmPasscodeActivity";
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // super.onCreate sets the layout, creates the presenter and restores its state, so the
        // cancel button lookup and applyConfiguration must come after it.
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        cancelButton = findViewById(R.id.cancel_button);
        presenter.applyConfiguration();

        // Cancel takes the same path as the back key.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ConfirmPasscodePresenter)presenter).onBackTriggered();
            }
        });

        ButtonHelper.addTouchableDelegate(cancelButton, getApplicationContext());

    }

    @Override
    void setPasscodeContentView() {
        setContentView(R.layout.activity_confirm_passcode);
    }

    @Override
    void setPasscodePresenter() {
        presenter = new ConfirmPasscodePresenter(new ConfirmPasscodeView(this));
        presenter.setPasscodeSettings(new ConfirmPasscodeSettings(getIntent()));
    }

}
