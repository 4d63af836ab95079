/*
 * Hosts the activation screen. onCreate finds or adds a task fragment under a fixed tag and binds
 * the layout views to an ActivationPresenter, forwarding every button click, text change and
 * clear-icon tap to it. Presenter state is saved to the Bundle in onSaveInstanceState and restored
 * in onCreate, before settings parsed from the launching Intent are applied. Activity results with
 * request code 150 or 160 go to the presenter and all others to the task fragment. The presenter
 * calls back into the package-private helpers for the action handler, localized strings and email
 * or code validation.
 */
package com.sap.cloud.mobile.onboarding.activation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerHelper;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;
import com.sap.cloud.mobile.onboarding.utility.ButtonHelper;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

/**
 * Entry point to the configuration flow, it focuses on 1) initializing the view, and 2) event dispatching
 */
@Deprecated
public class ActivationActivity extends AppCompatActivity {

    ActivationPresenter presenter;
    Button discoveryButton;
    Button chooseDiscoveryButton;
    Button qrcodeButton;
    Button chooseQrcodeButton;
    /**
     * Read directly by ActivationActionHandlerDiscoveryServiceTask to get the entered address.
     */
    EditText emailAddress;
    TextView instruction;
    TextView title;
    ImageView image;
    ProgressBar progressBar;
    Drawable clearDrawable;

    /**
     * Held weakly, so onActivityResult checks for null before forwarding results.
     */
    WeakReference<ActionHandlerTaskFragment> actionHandlerTaskFragment;
    private static final String TAG_TASK = "taskFragment";
    private static final String PRESENTER_STATE = "PresenterState";

    private static final String TAG = "ActivationMailActivity";

    /**
     * intercept Android back press action
     */
    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        presenter.onBackTriggered();
    }

    /**
     * store presenter state during activity lifecycle interrupt
     * @param instanceState store presenter state in this object
     */
    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        Log.i(TAG, "onSaveInstanceState");
        // Saved under PRESENTER_STATE; onCreate reads the same key to restore the presenter after
        // recreation.
        instanceState.putSerializable(PRESENTER_STATE, presenter.getState());
        super.onSaveInstanceState(instanceState);
    }

    /**
     * When activity is ready, perform following initialization works:
     *
     * 1. create action handler task fragment
     * 2. create ActivationPresenter
     * 3. initialize UI layouts:
     *      - find layout elements
     *      - setup button callback functions
     *      - add text watcher
     *      - initialize presenter state
     * 4. apply configuration parameters
     *
     * @param instanceState stored object
     */
    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        Log.i(TAG, "onCreate");

        FragmentManager fm = getSupportFragmentManager();
        // Reusing a fragment already registered under TAG_TASK keeps one task fragment per
        // activity instead of adding another each time the activity is recreated.
        ActionHandlerTaskFragment fragment = (ActionHandlerTaskFragment) fm.findFragmentByTag(TAG_TASK);

        // If the Fragment is non-null, then it is currently being retained across a configuration change.
        if (fragment == null) {
            fragment = new ActionHandlerTaskFragment();
            // commit() only schedules the transaction, so the local reference is kept below
            // instead of looking the fragment up again.
            fm.beginTransaction().add(fragment, TAG_TASK).commit();
        }

        actionHandlerTaskFragment = new WeakReference<>(fragment);

        // parse setting parameters from Intent
        ActivationSettings settings = new ActivationSettings(getIntent());

        // set layout
        setContentView(R.layout.activity_activation);

        // initialize presenter
        presenter = new ActivationPresenter(new ActivationView(this));

        title = findViewById(R.id.activationscreen_title);
        instruction = findViewById(R.id.activationscreen_instruction);
        emailAddress = findViewById(R.id.activation_email_address);
        clearDrawable = ContextCompat.getDrawable(this, R.drawable.ic_cancel_black_24dp);
        // A Drawable has empty bounds until they are set; this gives the clear icon its intrinsic
        // size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        discoveryButton = findViewById(R.id.activationscreen_button_discovery);
        chooseDiscoveryButton = findViewById(R.id.activationscreen_button_choose_discovery);
        chooseQrcodeButton = findViewById(R.id.activationscreen_button_choose_qrcode_scan);
        qrcodeButton = findViewById(R.id.activationscreen_button_qrcode_scan);
        image = findViewById(R.id.activationscreen_image);
        progressBar = findViewById(R.id.progress_bar);

        discoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onDiscoveryButtonTriggered();
            }
        });
        chooseDiscoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onChooseDiscoveryButtonTriggered();
            }
        });
        chooseQrcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onChooseQRCodeScanButtonTriggered();
            }
        });
        qrcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onQRCodeScanButtonTriggered();
            }
        });

        ButtonHelper.addTouchableDelegate(discoveryButton, getApplicationContext());
        ButtonHelper.addTouchableDelegate(chooseDiscoveryButton, getApplicationContext());
        ButtonHelper.addTouchableDelegate(qrcodeButton, getApplicationContext());
        ButtonHelper.addTouchableDelegate(chooseQrcodeButton, getApplicationContext());

        // The watcher is a field initializer, so it already exists here although it is declared
        // further down; onDestroy removes this same instance.
        emailAddress.addTextChangedListener(emailAddressTextWatcher);

        emailAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Touch slop of 6dp converted to pixels; at density 2.0 it is 12 px, widening the
                // hit area on every side of the clear icon.
                final int DELTA = (int) Math.round(6f * getApplicationContext().getResources().getDisplayMetrics().density);
                Drawable[] drawables = emailAddress.getCompoundDrawables();

                int layoutDirection = emailAddress.getLayoutDirection();
                Drawable clearDrawable = null;
                // getCompoundDrawables returns left, top, right and bottom, so the clear icon is
                // index 0 in right-to-left layouts and index 2 otherwise.
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    if (drawables != null && drawables.length == 4)
                        clearDrawable = drawables[0];
                    // Hit test against the left edge: x must lie between paddingLeft minus DELTA
                    // and paddingLeft plus icon width plus DELTA, and y within the padded height
                    // widened by DELTA.
                    if (clearDrawable != null && motionEvent.getX() >= (view.getPaddingLeft() - DELTA) &&
                        motionEvent.getX() <= (view.getPaddingLeft() + clearDrawable.getBounds().width() + DELTA) &&
                            motionEvent.getY() >= (view.getPaddingTop() - DELTA) &&
                            motionEvent.getY() <= (view.getHeight() - view.getPaddingBottom()) + DELTA) {
                        presenter.clearEmailAddress();
                        // Returning true consumes the touch so the EditText does not also handle
                        // it.
                        return true;
                    }
                } else {
                    if (drawables != null && drawables.length == 4)
                        clearDrawable = drawables[2];
                    // Example: width 500, paddingRight 20, icon width 48 and DELTA 12 give an x
                    // range of 420 to 492.
                    if (clearDrawable != null && motionEvent.getX() >= (view.getWidth() - view.getPaddingRight() - clearDrawable.getBounds().width() - DELTA) &&
                            motionEvent.getX() <= (view.getWidth() - view.getPaddingRight() + DELTA) &&
                            motionEvent.getY() >= (view.getPaddingTop() - DELTA) &&
                            motionEvent.getY() <= (view.getHeight() - view.getPaddingBottom()) + DELTA) {
                        presenter.clearEmailAddress();
                        return true;
                    }
                }
                // Touches outside the icon, or with no icon present, fall through to the
                // EditText's normal handling.
                return false;
            }
        });

        // Restoring happens after the presenter exists and before setActivationSettings and
        // applyConfiguration, so the recovered state is in place when configuration is applied.
        if (instanceState != null) {
            Log.i(TAG, "restore InstanceState");
            presenter.setState((ActivationPresenter.ActivationScreenState) instanceState.getSerializable(PRESENTER_STATE));
        }

        // Locks the screen to portrait only when the boolean resource portrait_only is true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // getActionHandler reads presenter.settings, so it depends on this call having run.
        presenter.setActivationSettings(settings);

        presenter.applyConfiguration();
    }

    /**
     * action execute when activity is destroyed
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Detaches the text watcher and click listeners registered in onCreate before teardown.
        emailAddress.removeTextChangedListener(emailAddressTextWatcher);
        chooseDiscoveryButton.setOnClickListener(null);
        discoveryButton.setOnClickListener(null);
        chooseQrcodeButton.setOnClickListener(null);
        qrcodeButton.setOnClickListener(null);
        super.onDestroy();
    }

    private final TextWatcher emailAddressTextWatcher = new TextWatcher() {
        public void afterTextChanged (Editable s) {
            // Notifies the presenter after every edit of the field.
            presenter.onEmailOrCodeEntered();
        }
        public void beforeTextChanged (CharSequence s, int start, int count, int after) {
            // do nothing, this is required so need to override
        }
        public void onTextChanged (CharSequence s, int start, int before, int count) {
            // Passes true only when the field has just become empty; any non-empty text passes
            // false.
            if (s.length() == 0)
                presenter.setDrawableVisibility(true);
            else
                presenter.setDrawableVisibility(false);
        }
    };

    /**
     * handles QR code scan result, other results go to the task fragment
     * @param requestCode request code
     * @param resultCode result code
     * @param intent redirect intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG, "onActivityResult");

        // Request codes 150 and 160 both go to the presenter; any other code goes to the task
        // fragment if it is still reachable.
        if (requestCode == 150) {
            presenter.onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 160) {
            presenter.onActivityResult(requestCode, resultCode, intent);
        } else {
            ActionHandlerTaskFragment fragment = actionHandlerTaskFragment.get();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }

        // super runs after dispatch, for every request code.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * return activity creation intent
     * @return intent
     */
    Intent getCopyIntent() {
        // The Intent copy constructor gives callers a separate object, so changing it leaves the
        // launching intent unchanged.
        return new Intent(super.getIntent());
    }

    /**
     * instantiate action handler
     *
     * @return ActionHandler
     */
    ActionHandler getActionHandler() {
        // Builds the handler from ActivationActionHandler.class and the action-handler value in
        // the presenter's settings, so it is usable only after setActivationSettings has run.
        return ActionHandlerHelper.initializeActionHandler(ActivationActionHandler.class, presenter.settings.getActionHandler());
    }

    /**
     * get localized strings by id
     * @param resId resource id
     * @return string
     */
    String getLocalizedString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * if email address is valid
     * @param emailAddress email address to check
     * @return if valid
     */
    boolean checkEmailValidation(@Nullable CharSequence emailAddress) {
        // Null yields false; otherwise matches() requires the whole text to fit Android's
        // EMAIL_ADDRESS pattern, so an address embedded in other text is rejected.
        return emailAddress != null && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

    /**
     * check if code is valid
     * @param code code to check
     * @return if valid
     */
    boolean checkCodeValidation(CharSequence code) {
        // matches() requires the entire input to be digits, at least eight of them: 12345678
        // passes, while 1234567 or 1234-5678 fails.
        return Pattern.compile("\\d{8,}").matcher(code).matches();
    }
}
