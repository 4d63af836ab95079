/*
 * Runs the set passcode screen. The two hook overrides supply the activity_set_passcode layout and
 * a SetPasscodePresenter bound to a SetPasscodeView of this activity and to settings read from the
 * launching intent. onCreate looks up the skip button, the policy group rows and an empty alert
 * dialog, then forwards skip taps and dialog buttons to the presenter. Every start applies the
 * configuration and then calls the presenter's onStart. getValidationActionHandler resolves the
 * validation handler named in the settings.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerHelper;
import com.sap.cloud.mobile.onboarding.utility.ButtonHelper;

/**
 * The Set Passcode screen of the Application Lock feature, which lets the user create a new passcode that meets the
 * passcode policy provided by the {@link PasscodeActionHandler}, and then confirm it on the
 * {@link ConfirmPasscodeActivity}. If the policy allows it, the user can skip setting a passcode.
 */
@Deprecated
public class SetPasscodeActivity extends AbstractPasscodeActivity implements DialogInterface.OnClickListener {

    private static final String TAG = "SetPasscodeActivity";

    Button skipButton;
    /**
     * Compared by identity in onClick, so only this one dialog's buttons reach the presenter.
     */
    AlertDialog dialog;

    /**
     * The stack holding the policy group rows; rows of groups the policy does not use are removed from it.
     */
    LinearLayout mainLinearLayout;

    /**
     * Package-private view fields for the lowercase, uppercase, digit and symbol group rows, with
     * their images and labels below; all are filled in onCreate.
     */
    LinearLayout lowercaseLayout;
    LinearLayout uppercaseLayout;
    LinearLayout digitLayout;
    LinearLayout symbolLayout;

    ImageView lowercaseImage;
    ImageView uppercaseImage;
    ImageView digitImage;
    ImageView symbolImage;

    TextView lowerCaseLabel;
    TextView upperCaseLabel;
    TextView digitCaseLabel;
    TextView symbolCaseLabel;

    /**
     * The casts hold because setPasscodePresenter always installs a SetPasscodePresenter. The
     * neutral button and any other dialog are ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the null policy dialog is handled: its positive button retries the policy download,
        // its negative button ends the screen.
        if (dialog == this.dialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                ((SetPasscodePresenter) presenter).onDialogRetryTriggered();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                ((SetPasscodePresenter) presenter).onDialogCancelTriggered();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // These lookups need activity_set_passcode to be the content view by now. Without the
        // skip_button id, findViewById gives null and the next line throws.
        skipButton = findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SetPasscodePresenter) presenter).onSkipTriggered();
            }
        });

        ButtonHelper.addTouchableDelegate(skipButton, getApplicationContext());

        mainLinearLayout = findViewById(R.id.group_stack);
        lowercaseLayout = findViewById(R.id.lowercase_layout);
        uppercaseLayout = findViewById(R.id.uppercase_layout);
        digitLayout = findViewById(R.id.digit_layout);
        symbolLayout = findViewById(R.id.symbol_layout);
        lowercaseImage = findViewById(R.id.lowercase_image);
        uppercaseImage = findViewById(R.id.uppercase_image);
        digitImage = findViewById(R.id.digit_image);
        symbolImage = findViewById(R.id.symbol_image);
        lowerCaseLabel = findViewById(R.id.lowercase_label);
        upperCaseLabel = findViewById(R.id.uppercase_label);
        digitCaseLabel = findViewById(R.id.digit_label);
        symbolCaseLabel = findViewById(R.id.symbol_label);

        // Created empty here; its texts and buttons are filled in when the view shows the null
        // policy alert.
        dialog = new AlertDialog.Builder(this).create();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The configuration is applied first, then the policy is downloaded (first start) or the
        // stored policy is applied again.
        presenter.applyConfiguration();
        ((SetPasscodePresenter) presenter).onStart();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // The anonymous listener holds a reference to this activity, so it is cleared before the
        // activity is destroyed.
        skipButton.setOnClickListener(null);
        super.onDestroy();
    }

    @Override
    void setPasscodeContentView() {
        setContentView(R.layout.activity_set_passcode);
    }

    @Override
    void setPasscodePresenter() {
        // The presenter exists before its settings are set. Both must be in place before onStart
        // applies the configuration and before getValidationActionHandler casts
        // presenter.settings.
        presenter = new SetPasscodePresenter(new SetPasscodeView(this));
        presenter.setPasscodeSettings(new SetPasscodeSettings(getIntent()));
    }

    /**
     * Builds an explicit intent from this activity to the given class; subclasses may override it.
     */
    protected Intent generateIntent(Class<?> cls) {
        return new Intent(this, cls);
    }

    /**
     * Returns the handler that validates a new passcode, as named in
     * {@link SetPasscodeSettings#getValidationActionHandler()}. Without one, a handler that accepts every passcode
     * is returned, since the passcode policy's rules were already checked on input.
     *
     * @return the configured validation action handler or the default one
     */
    ActionHandler getValidationActionHandler() {
        // The cast holds because setPasscodePresenter stores a SetPasscodeSettings. A null return
        // from the helper is treated as having no usable handler.
        ActionHandler actionHandler = ActionHandlerHelper.initializeActionHandler(PasscodeValidationActionHandler.class,
                ((SetPasscodeSettings) presenter.settings).getValidationActionHandler());
        if (actionHandler == null) {
            actionHandler = new PasscodeValidationActionHandler() {
                @Override
                public void validate(Fragment fragment, char[] passcode) {
                    // intentionally empty
                }
            };
        }
        // Callers need a cast to PasscodeValidationActionHandler to call validate.
        return actionHandler;
    }
}
