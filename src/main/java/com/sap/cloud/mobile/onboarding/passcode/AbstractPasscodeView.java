/*
 * Carries out the presenter's display requests by reading and writing the views that
 * AbstractPasscodeActivity holds in its fields. It reads and clears the passcode, toggles the done
 * button, the field and the progress bar, and shows errors under the input layout. It places the
 * clear icon on the left or right from a cached text direction. Task requests reach the activity's
 * task fragment only while the weak reference still holds it, and stopPasscode sets the activity
 * result and finishes the activity. The activity must have run its onCreate view lookups before
 * any method here is called.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;

import java.util.Locale;

/**
 * The core logic of showing UI components handled in this class.
 *
 * It has nothing to do with the creation of {@link AbstractPasscodeActivity};
 * it just shows data in the activity's views.
 */
@Deprecated
abstract class AbstractPasscodeView implements AbstractPasscodePresenter.PasscodeView {
    /**
     * Cached by determineRtl from the default locale; it stays false until that runs, so the icon
     * goes on the right until typing starts.
     */
    private boolean isRtl;
    protected AbstractPasscodeActivity passcodeActivity;

    /**
     * Constructor for AbstractPasscodeView.
     */
    protected AbstractPasscodeView(AbstractPasscodeActivity passcodeActivity) {
        this.passcodeActivity = passcodeActivity;
    }

    /**
     * @see AbstractPasscodePresenter.PasscodeView#stopDone()
     */
    @Override
    public void stopDone() {
        // Interrupts the running done task; if the fragment has already been collected nothing
        // happens.
        ActionHandlerTaskFragment actionHandlerTaskFragment = this.passcodeActivity.actionHandlerTaskFragment.get();
        if (actionHandlerTaskFragment != null) {
            actionHandlerTaskFragment.interrupt();
        }
    }

    @Override
    public void stopPasscode(boolean hasFailed) {
        // hasFailed true ends with RESULT_CANCELED and no data; false ends with RESULT_OK.
        int resultCode = hasFailed ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        this.stopPasscode(resultCode, null);
    }

    @Override
    public void stopPasscode(int resultCode, Intent data) {
        this.passcodeActivity.setResult(resultCode, data);
        this.passcodeActivity.finish();
    }

    @Override
    public int getPasscodeLength() {
        return passcodeActivity.passcodeField.length();
    }

    @Override
    public void getPasscode(char[] dest) {
        // Copies characters straight from the editable into dest without making a String; dest
        // needs at least length() slots or getChars throws, which is why callers size it with
        // getPasscodeLength.
        passcodeActivity.passcodeField.getText().getChars(0, passcodeActivity.passcodeField.length(), dest, 0);
    }

    @Override
    public void clearPasscode() {
        // Clearing the text fires the activity's text watcher with empty text before the icon is
        // hidden here.
        passcodeActivity.passcodeField.getText().clear();
        setVisibilityOfClearDrawable(false);
    }

    @Override
    public void setDoneEnabled(boolean isEnabled) {
        passcodeActivity.doneButton.setEnabled(isEnabled);
    }

    @Override
    public void setPasscodeFieldEnabled(boolean isEnabled) {
        passcodeActivity.passcodeField.setEnabled(isEnabled);
    }

    @Override
    public void setProgressBarHidden(boolean isHidden) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so hiding it does not
        // shift other views.
        passcodeActivity.progressBar.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setTitleText(int title) {
        passcodeActivity.title.setText(title);
    }

    @Override
    public void setInstructionText(int instruction) {
        passcodeActivity.instructionText.setText(instruction);
    }

    @Override
    public void setTitleText(String title) {
        passcodeActivity.title.setText(title);
    }

    @Override
    public void setInstructionText(String instruction) {
        passcodeActivity.instructionText.setText(instruction);
    }

    @Override
    public void startTask(ActionHandlerTask task) {
        ActionHandlerTaskFragment actionHandlerTaskFragment = passcodeActivity.actionHandlerTaskFragment.get();
        if (actionHandlerTaskFragment != null) {
            actionHandlerTaskFragment.start(task);
        }
    }

    @Override
    public void stopTask() {
        ActionHandlerTaskFragment actionHandlerTaskFragment = passcodeActivity.actionHandlerTaskFragment.get();
        if (actionHandlerTaskFragment != null) {
            actionHandlerTaskFragment.interrupt();
        }
    }

    /**
     * Display a cancel drawable on the trailing side when user input the passcode.
     *
     */
    @Override
    public void setVisibilityOfClearDrawable(boolean isTyping) {
        if (isTyping) {
            // Display clear drawable based on RTL
            if (isRtl) {
                // Uses the bounds that the activity's onCreate set on clearDrawable.
                passcodeActivity.passcodeField.setCompoundDrawables(passcodeActivity.clearDrawable, null, null, null);
            } else {
                passcodeActivity.passcodeField.setCompoundDrawables(null, null, passcodeActivity.clearDrawable, null);
            }
        } else {
            // Do not show cancel editable drawable.
            passcodeActivity.passcodeField.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void determineRtl() {
        // Based on the default locale, not on the field's layout direction, which the activity's
        // touch check uses.
        isRtl = (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL);
    }

    @Override
    public void setErrorOnEditText(String errorMsg) {
        // The error is switched off, given the text and switched back on before the lookup below,
        // which expects the layout's error view under R.id.textinput_error.
        passcodeActivity.inputLayout.setErrorEnabled(false);
        passcodeActivity.inputLayout.setError(errorMsg);
        passcodeActivity.inputLayout.setErrorEnabled(true);
        // Example: at density 2.75 the minimum height is 44 px and the top padding 11 px.
        passcodeActivity.inputLayout.findViewById(R.id.textinput_error).setMinimumHeight(dpToPixel(16));
        passcodeActivity.inputLayout.findViewById(R.id.textinput_error).setPadding(0,dpToPixel(4),0,0);
    }

    @Override
    public void setErrorOnEditText(int errorMsg) {
        // Sets only the text; the height and padding applied by the String overload are not
        // applied here.
        passcodeActivity.inputLayout.setError(passcodeActivity.getString(errorMsg));
    }

    @Override
    public void setDoneButtonText(String doneButtonText) {
        passcodeActivity.doneButton.setText(doneButtonText);
    }

    /*
     *  Set focus to Edit Text and open Soft keyboard
     */
    @Override
    public void passcodeFieldRequestFocus() {
        // Posted to the field's message queue, so focus and the keyboard request run after the
        // work already pending on the UI thread.
        passcodeActivity.passcodeField.post(() -> {
            passcodeActivity.passcodeField.requestFocus();
            InputMethodManager imm = (InputMethodManager)
                    passcodeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                // SHOW_FORCED opens the keyboard even though the user has not touched the field.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    @Override
    public void hideKeyboard() {
        // Focus is cleared first; the keyboard is then hidden through the field's window token.
        passcodeActivity.passcodeField.clearFocus();
        InputMethodManager imm = (InputMethodManager) passcodeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(passcodeActivity.passcodeField.getWindowToken(), 0);
        }
    }

    /**
     * Received the result of calling startActivityForResult from its parent activity and pass it to the fragment.
     */
    @Override
    public void actionHandlerTaskOnActivityResult(final int requestCode, final int resultCode, final Intent data) {
        ActionHandlerTaskFragment actionHandlerTaskFragment = passcodeActivity.actionHandlerTaskFragment.get();
        if (actionHandlerTaskFragment != null) {
            // Hands the result to the task fragment only while it is still referenced.
            actionHandlerTaskFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private int dpToPixel(int dp) {
        // The cast truncates toward zero, e.g. 4 dp at density 1.5 gives 6 px and at 2.75 gives 11
        // px.
        return (int)(dp * passcodeActivity.getResources().getDisplayMetrics().density);
    }
}
