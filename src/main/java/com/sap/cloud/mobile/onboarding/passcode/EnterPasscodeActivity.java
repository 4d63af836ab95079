/*
 * Hosts the enter-passcode screen: it builds an EnterPasscodePresenter whose settings come from
 * the launching intent, wires the reset, change-done and cancel buttons to presenter calls, and
 * passes the retry-exhausted dialog's click to the presenter. On first creation the reset
 * permission comes from the settings; after recreation it comes from the saved bundle, together
 * with the instruction label and progress bar state. presenter.applyConfiguration runs on every
 * start so the views follow the settings.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ButtonHelper;

/**
 * The Enter Passcode screen of the Application Lock feature, which prompts the user to input
 * their passcode for validation.
 * It also provides an option for the user to reset their passcode and view how many
 * attempts they have left before lockout.
 */
@Deprecated
public class EnterPasscodeActivity extends AbstractPasscodeActivity implements DialogInterface.OnClickListener {

    private static final String TAG = "EnterPasscodeActivity";
    Button resetButton;
    AlertDialog dialog;

    LinearLayout changeFooter;
    Button changeDoneButton;
    Button cancelButton;

    /**
     * Request code that the presenter compares in onActivityResult to tell the change-passcode
     * result apart from results it forwards to the action handler task.
     */
    static final int CHANGE_PASSCODE = 201;

    private static final String PRESENTER_RESET_STATE = "PasscodeResetState";
    private static final String ATTEMPTS_LABEL_TEXT = "AttemptsLabelText";
    private static final String ATTEMPTS_LABEL_VISIBILITY = "AttemptsLabelVisibility";
    private static final String PROGRESS_BAR_VISIBILITY = "ProgressBarVisibility";


    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        // resetEnabled lives on the presenter, so it is written here and read back in onCreate;
        // without this a reset unlocked by a wrong attempt would be lost on recreation.
        outState.putBoolean(PRESENTER_RESET_STATE, ((EnterPasscodePresenter) presenter).resetEnabled);
        outState.putString(ATTEMPTS_LABEL_TEXT, instructionText.getText().toString());
        outState.putInt(ATTEMPTS_LABEL_VISIBILITY, instructionText.getVisibility());
        outState.putInt(PROGRESS_BAR_VISIBILITY, progressBar.getVisibility());
        super.onSaveInstanceState(outState);
    }

    /**
     * Override only when changing state of objects, because it is called after
     * the Activity's onStart()
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // onRestoreInstanceState runs after onStart, where applyConfiguration sets the texts, so
        // the saved label text, label visibility and progress bar visibility written here
        // overwrite those defaults.
        super.onRestoreInstanceState(savedInstanceState);
        instructionText.setText(savedInstanceState.getString(ATTEMPTS_LABEL_TEXT));
        instructionText.setVisibility(savedInstanceState.getInt(ATTEMPTS_LABEL_VISIBILITY));
        progressBar.setVisibility(savedInstanceState.getInt(PROGRESS_BAR_VISIBILITY));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the retry-exhausted dialog held in the dialog field reaches the presenter; a click
        // from any other dialog using this listener is ignored.
        if (dialog == this.dialog)
            ((EnterPasscodePresenter) presenter).onDialogOKTriggered();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved value takes precedence over the settings so that reset stays available after
        // recreation once a wrong attempt has enabled it.
        if (savedInstanceState != null) {
            Log.i(TAG, "restore InstanceState");
            ((EnterPasscodePresenter) presenter).resetEnabled = savedInstanceState.getBoolean(PRESENTER_RESET_STATE);
        } else {
            EnterPasscodePresenter enterPasscodePresenter = (EnterPasscodePresenter) presenter;
            // First creation: reset is allowed only if the settings say so, until a wrong attempt
            // turns it on.
            enterPasscodePresenter.resetEnabled = ((EnterPasscodeSettings) presenter.settings).isResetEnabled();
        }


        resetButton = findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "reset passcode initiated");
                ((EnterPasscodePresenter) presenter).onResetTriggered();
            }
        });

        ButtonHelper.addTouchableDelegate(resetButton,
                this.getApplicationContext());


        // Created empty and kept in a field so onClick can match it by identity.
        dialog = new AlertDialog.Builder(this).create();

        changeFooter = findViewById(R.id.change_passcode_footer);
        changeDoneButton = findViewById(R.id.second_done_button);
        changeDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The change-done button goes through the same presenter done path as the normal
                // sign-in done.
                presenter.onDoneTriggered();
            }
        });

        ButtonHelper.addTouchableDelegate(changeDoneButton,
                this.getApplicationContext());

        cancelButton = findViewById(R.id.skip_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel is treated like back, so the presenter picks the outcome from its current
                // passcodeState.
                presenter.onBackTriggered();
            }
        });

        ButtonHelper.addTouchableDelegate(cancelButton,
                this.getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.applyConfiguration();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        resetButton.setOnClickListener(null);
        super.onDestroy();
    }

    @Override
    void setPasscodeContentView() {
        setContentView(R.layout.activity_enter_passcode_text_input);
    }

    @Override
    void setPasscodePresenter() {
        // onCreate casts presenter.settings to EnterPasscodeSettings, so the settings must be the
        // EnterPasscodeSettings built here from the launching intent.
        presenter = new EnterPasscodePresenter(new EnterPasscodeView(this));
        presenter.setPasscodeSettings(new EnterPasscodeSettings(getIntent()));
    }

    /**
     * Builds an explicit intent for the given class using this activity as context.
     */
    protected Intent generateIntent(Class<?> cls) {
        return new Intent(this, cls);
    }

}
