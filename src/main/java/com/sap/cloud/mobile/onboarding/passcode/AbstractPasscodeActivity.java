/*
 * Hosts a passcode entry screen. It builds the views and wires the done button, the keyboard done
 * action, the text field and the touch area of the clear icon. Each of these events goes to a
 * presenter, which decides what the screen shows. Subclasses supply the layout and the presenter
 * through the two abstract hooks, which onCreate calls before it looks up any view. The
 * presenter's state integer survives recreation through the saved-instance bundle. A fragment
 * found by tag carries the background task that the view starts and interrupts.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerHelper;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;
import com.sap.cloud.mobile.onboarding.utility.ButtonHelper;

import java.lang.ref.WeakReference;

/**
 * The activity for dealing with various Passcode operations such as user
 * typing Passcode etc.
 */
@Deprecated
abstract class AbstractPasscodeActivity extends AppCompatActivity {

    private static final String TAG = "PasscodeActivity";

    /**
     * Bundle key under which the presenter's passcodeState integer is saved, and from which
     * onCreate reads it back.
     */
    static final String PRESENTER_STATE = "PasscodePresenterState";

    /**
     * Tag used to find the task fragment again after the activity is recreated, so only one such
     * fragment is added.
     */
    private static final String TAG_TASK = "PasscodeDoneTask";

    TextInputLayout inputLayout;
    Button doneButton;
    TextView title;
    TextView instructionText;
    EditText passcodeField;
    ProgressBar progressBar;
    Drawable clearDrawable;
    /**
     * Held weakly; each reader in the view calls get() and skips its work when the fragment is
     * gone.
     */
    WeakReference<ActionHandlerTaskFragment> actionHandlerTaskFragment;
    /**
     * Set by the subclass in setPasscodePresenter; most callbacks here use it without a null
     * check, so it must be set by the end of that hook.
     */
    AbstractPasscodePresenter presenter;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        // Only the presenter's state integer is stored; the settings are built again from the
        // intent when the subclass creates the presenter.
        outState.putInt(PRESENTER_STATE, presenter.passcodeState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the presenter instead of the default finish, so while a task runs the
        // presenter can interrupt the task rather than close the screen.
        presenter.onBackTriggered();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // A recreated activity finds the fragment already in the fragment manager and reuses it;
        // only when none exists is a new one added, with no container.
        ActionHandlerTaskFragment actionHandlerTaskFragment = (ActionHandlerTaskFragment) fm.findFragmentByTag(TAG_TASK);
        if (actionHandlerTaskFragment == null) {
            actionHandlerTaskFragment = new ActionHandlerTaskFragment();
            fm.beginTransaction().add(actionHandlerTaskFragment, TAG_TASK).commit();
        }
        this.actionHandlerTaskFragment = new WeakReference<>(actionHandlerTaskFragment);

        // Content must be set before the findViewById calls below, and the presenter must exist
        // before saved state is written into it.
        setPasscodeContentView();
        setPasscodePresenter();

        inputLayout = findViewById(R.id.inputLayout);
        doneButton = findViewById(R.id.done_button);
        title = findViewById(R.id.header_title);
        instructionText = findViewById(R.id.header_instruction_text);
        passcodeField = findViewById(R.id.passcode_field);
        progressBar = findViewById(R.id.progress_bar);

        clearDrawable = ContextCompat.getDrawable(this, R.drawable.ic_cancel_black_24dp);
        // setCompoundDrawables draws with the drawable's current bounds, so they are fixed here to
        // its intrinsic size; left unset they are empty and the hit test below would see a zero
        // width.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());

        if (savedInstanceState != null) {
            Log.i(TAG, "restore InstanceState");
            // Overrides the presenter's initial ENABLED state; ConfirmPasscodeActivity then
            // applies it, e.g. a restored IN_EXECUTE keeps the field disabled and the progress bar
            // shown.
            presenter.passcodeState = savedInstanceState.getInt(PRESENTER_STATE);
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDoneTriggered();
            }
        });

        ButtonHelper.addTouchableDelegate(doneButton, getApplicationContext());

        passcodeField.addTextChangedListener(passcodeTextWatcher);
        passcodeField.setOnEditorActionListener((v,actionId,event) -> {
            // Either a hardware Enter key-down or the IME done action counts; the event is
            // consumed even when done is not allowed, so the keyboard does nothing else with it.
            if ((event!=null && (event.getAction()== KeyEvent.ACTION_DOWN) && (event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                // The keyboard done action only triggers the done button while it is enabled.
                if (presenter.isSoftKeyboardDoneEnable()) {
                    doneButton.callOnClick();
                }
                return true;
            }
            return false;
        });

        passcodeField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Extra touch margin around the clear drawable, in pixels.
                int scaled = Math.round(getApplicationContext().getResources().getDisplayMetrics().density * 6.0F);

                Drawable[] drawables = passcodeField.getCompoundDrawables();
                int layoutDirection = passcodeField.getLayoutDirection();
                // The array is left, top, right, bottom: in right-to-left layouts the clear icon
                // is read from index 0, otherwise from index 2.
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    Drawable leftDrawable = null;
                    if (drawables != null && drawables.length == 4) {
                        leftDrawable = drawables[0];
                    }
                    if (leftDrawable != null && event.getX() >= (v.getPaddingLeft() - scaled)
                            && (event.getX() <= (v.getPaddingLeft() + leftDrawable.getBounds().width() + scaled))
                            && event.getY() >= (v.getPaddingTop() - scaled)
                            && (event.getY() <= (v.getHeight() - v.getPaddingBottom()) + scaled)) {
                        presenter.onClearPasscodeFieldTriggered(true);
                        return true;
                    }

                } else {
                    Drawable rightDrawable = null;
                    if (drawables != null && drawables.length == 4) {
                        rightDrawable = drawables[2];
                    }
                    // Example: width 400, right padding 16, icon width 48 and slack 12 accept x
                    // from 324 to 396. A hit clears the text and hides the icon, and returning
                    // true keeps the field's own touch handling from running.
                    if (rightDrawable != null && event.getX() >= v.getWidth() - v.getPaddingRight() - rightDrawable.getBounds().width() - scaled
                            && event.getX() <= v.getWidth() - v.getPaddingRight() + scaled
                            && event.getY() >= v.getPaddingTop() - scaled
                            && event.getY() <= (v.getHeight() - v.getPaddingBottom()) + scaled) {
                        presenter.onClearPasscodeFieldTriggered(true);
                        return true;
                    }
                }
                // Touches elsewhere return false so the field still handles focus and cursor
                // placement.
                return false;
            }
        });
        // A boolean resource decides whether the screen is locked to portrait.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        doneButton.setOnClickListener(null);
        passcodeField.removeTextChangedListener(passcodeTextWatcher);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
		super.onPause();
		// Hiding the keyboard clears focus from the field, so the keyboard does not stay open
		// while the screen is in the background.
		presenter.hideKeyboard();
    }

    /**
     * Passes the result of startActivityForResult on to the presenter.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.i(TAG, "onActivityResult");
        // The presenter gets the result first; the Confirm presenter passes it on to the task
        // fragment.
        presenter.onActivityResult(requestCode, resultCode, data);
    	super.onActivityResult(requestCode, resultCode, data);
    }

    // We set the content for passcode activity.
    abstract void setPasscodeContentView();

    // Assign passcode Presenter to implement the real logic.
    abstract void setPasscodePresenter();

    String getLocalizedString(int id) {
        return getResources().getString(id);
    }

    /**
     * The getter get Action Handler. The action handler is created from the settings,
     * or from the activity otherwise.
     *
     * @return an ActionHandler
     */
    ActionHandler getActionHandler() {
        Log.i(TAG, "get action handler PasscodeActionHandler");
        // A handler named in the settings wins; otherwise one is looked up from the activity under
        // the key action_handler. This reads presenter.settings, so it must run after
        // setPasscodePresenter has set them.
        if(this.presenter.settings.getActionHandler() != null){
            return ActionHandlerHelper.initializeActionHandler(PasscodeActionHandler.class, this.presenter.settings.getActionHandler());
        } else {
            return ActionHandlerHelper.initializeActionHandler(this, "action_handler", PasscodeActionHandler.class);
        }
    }

    public AbstractPasscodePresenter getPresenter() {
        return presenter;
    }
    
    /**
     * Listen to the keyboard input - when the passcode length is greater than 0, then we take Done button enable.
     */
    private final TextWatcher passcodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing here.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text, for instance after clearPasscode, hides the clear icon without clearing
            // again (false); any text shows the icon and clears a stale error.
            if (s.length() == 0) {
                presenter.onClearPasscodeFieldTriggered(false);
            } else {
                // update drawable on base of text direction
                presenter.onTypeStartedTriggered();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reports after every edit whether text exists, so the presenter can enable or disable
            // done.
            presenter.afterTextChanged(s.length() > 0);
        }
    };

}
