/*
 * Passcode entry view that inflates its layout and keeps references to the header, the passcode
 * form cell, the done and reset buttons, a progress bar and a footer with a second done button and
 * a skip button. The host calls initialize to apply texts and visibility, attaches click
 * listeners, reads the typed passcode with getPasscodeText, and gives feedback through the error,
 * progress and enable methods. The done button starts disabled after initialize, and a retry count
 * of zero locks both the field and the done button.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.fiori.onboarding.ext.EnterPasscodeScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

import java.text.MessageFormat;

public class EnterPasscodeScreen extends FrameLayout implements BaseScreen<EnterPasscodeScreenSettings> {
    /**
     * Views are looked up once by id in the four-argument constructor and never reassigned.
     */
    private final ImageView logo;
    private final TextView title;
    private final TextView instruction;
    private final SimplePropertyFormCell passCodeInputField;
    private final Button doneButton;
    private final Button resetButton;
    private final ProgressBar progressBar;
    private final View footer;
    private final Button footerDoneButton;
    private final Button footerSkipButton;

    /**
     * Each shorter constructor passes null attributes and zero style values down to the
     * four-argument one, so every construction path inflates the same layout.
     */
    public EnterPasscodeScreen(Context context) {
        this(context, null);
    }

    public EnterPasscodeScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnterPasscodeScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EnterPasscodeScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // inflate attaches the layout with this view as parent, which is why the findViewById
        // calls below can find its children right away.
        inflate(context, R.layout.activity_enter_passcode, this);
        logo = (ImageView) findViewById(R.id.header_logo);
        title = (TextView) findViewById(R.id.header_title);
        instruction = (TextView) findViewById(R.id.header_instruction_text);
        passCodeInputField = findViewById(R.id.passcode_field);
        // The password variation flag is passed together with the text class.
        passCodeInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        doneButton = findViewById(R.id.done_button);
        resetButton = findViewById(R.id.reset_button);
        progressBar = findViewById(R.id.progress_bar);
        footer = findViewById(R.id.change_passcode_footer);
        footerDoneButton = findViewById(R.id.second_done_button);
        footerSkipButton = findViewById(R.id.skip_button);
    }

    public Button getDoneButton() {
        return doneButton;
    }

    public Button getResetButton() {
        return resetButton;
    }

    public void setDoneButtonClickListener(OnClickListener listener) {
        doneButton.setOnClickListener(listener);
    }

    public void setResetButtonClickListener(OnClickListener listener) {
        resetButton.setOnClickListener(listener);
    }

    public void setFooterDoneButtonClickListener(OnClickListener listener) {
        footerDoneButton.setOnClickListener(listener);
    }

    public void setFooterSkipButtonClickListener(OnClickListener listener) {
        footerSkipButton.setOnClickListener(listener);
    }

    public void showProgressBar(boolean visibility) {
        // Hiding uses INVISIBLE rather than GONE, so the bar keeps its space and the layout does
        // not shift when it toggles.
        progressBar.setVisibility(visibility ? VISIBLE : INVISIBLE);
    }

    @Override
    public void initialize(EnterPasscodeScreenSettings passcodeSettings) {
        // A null text in the settings leaves the layout's text in place, so only values that were
        // set override the defaults.
        if (passcodeSettings.getTitle() != null){
            title.setText(passcodeSettings.getTitle());
        }

        if (passcodeSettings.getInstruction() != null){
            instruction.setText(passcodeSettings.getInstruction());
        }

        if (passcodeSettings.getDoneButtonText() != null){
            doneButton.setText(passcodeSettings.getDoneButtonText());
        }

        if (passcodeSettings.getFooterSkipButtonText() != null){
            footerSkipButton.setText(passcodeSettings.getFooterSkipButtonText());
        }

        if (passcodeSettings.getResetButtonText() != null){
            resetButton.setText(passcodeSettings.getResetButtonText());
        }

        if (passcodeSettings.getFooterDoneButtonText() != null){
            footerDoneButton.setText(passcodeSettings.getFooterDoneButtonText());
        }

        // A hidden reset button or footer stays INVISIBLE and keeps its space in the layout.
        resetButton.setVisibility(passcodeSettings.isResetButtonVisible()? VISIBLE: INVISIBLE);
        footer.setVisibility(passcodeSettings.isFooterVisible() ? VISIBLE : INVISIBLE);
        // Done is disabled on every initialize, so the host must call enableDoneButton before it
        // can be pressed.
        doneButton.setEnabled(false);
    }

    public void clearPasscodeField() {
        passCodeInputField.setValue("");
    }

    public void enabledPasscodeField(boolean enabled) {
        passCodeInputField.setEnabled(enabled);
    }

    /**
     *
     * @return passcode text or null if unset
     */
    public String getPasscodeText() {
        CharSequence cs = passCodeInputField.getValue();
        return cs != null ? cs.toString() : null;
    }

    public void enableDoneButton(boolean isEnable) {
        doneButton.setEnabled(isEnable);
    }

    public SimplePropertyFormCell getPassCodeInputField() {
        return passCodeInputField;
    }

    public Button getFooterSkipButton() {
        return footerSkipButton;
    }

    public Button getFooterDoneButton() {
        return footerDoneButton;
    }

    public void clearError() {
        passCodeInputField.setErrorEnabled(false);
    }

    public void showRetryLimitReachedError(int retryLeft) {
        // Exactly one remaining attempt uses its own message string; any other count, including
        // zero, is substituted into the attempts pattern by MessageFormat, so 3 gives that pattern
        // with 3 and 0 gives it with 0.
        String errorMsg = retryLeft == 1 ? getResources().getString(R.string.one_attempt_left_message)
                : MessageFormat.format(getResources().getString(R.string.attempts_left_message), retryLeft);
        showErrorMessage(errorMsg);

        // At zero attempts the message is still shown, then the field and done button are
        // disabled; only enabledPasscodeField and enableDoneButton turn them back on.
        if (retryLeft == 0){
            passCodeInputField.setEnabled(false);
            doneButton.setEnabled(false);
        }
    }

    public void showErrorMessage(String error) {
        // Error display is switched on before the text is set, so a new message undoes an earlier
        // clearError.
        passCodeInputField.setErrorEnabled(true);
        passCodeInputField.setError(error);
    }

    private int dpToPixel(int dpVal) {
        // Multiplies by the display density and truncates to int, e.g. 8 dp at density 2.75 gives
        // 22 px.
        return (int) (dpVal * getResources().getDisplayMetrics().density);
    }


}
