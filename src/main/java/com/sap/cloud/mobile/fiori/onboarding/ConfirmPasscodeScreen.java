/*
 * Inflates a passcode confirmation form with one masked input cell and Done and Cancel buttons.
 * initialize applies optional texts, empties the input and disables Done. showErrorMessage and
 * clearErrorMessage then switch the cell's error state together with Done, so inside this class
 * Done is enabled only by clearErrorMessage. getPasscodeText reads the current input, and
 * onScreenDestroy removes the cell's listeners.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.fiori.onboarding.ext.ConfirmPasscodeScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

/**
 * Implementation of Confirm Passcode screen, that shows Done and Cancel Buttons, along with Passcode Input box
 */
public class ConfirmPasscodeScreen  extends FrameLayout implements BaseScreen<ConfirmPasscodeScreenSettings> {

    private final ImageView illustrationImage;

    private final TextView title;

    private final TextView instruction;

    private final SimplePropertyFormCell confirmPassCodeInputField;
    private final Button cancelButton;
    private final Button doneButton;
    private final ProgressBar progressBar;

    public ConfirmPasscodeScreen(Context context) {
        this(context, null);
    }

    public ConfirmPasscodeScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfirmPasscodeScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ConfirmPasscodeScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.screen_confirm_passcode,this);

        illustrationImage = findViewById(R.id.illustration_image);
        title = findViewById(R.id.header_title);
        instruction = findViewById(R.id.header_instruction_text);
        confirmPassCodeInputField = findViewById(R.id.confirm_passcode_cell);
        cancelButton = findViewById(R.id.cancel_button);
        doneButton = findViewById(R.id.done_button);
        progressBar = findViewById(R.id.progress_bar);
        // Combining TYPE_CLASS_TEXT with the password variation masks the typed passcode,
        // overriding any input type set by the layout.
        confirmPassCodeInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Show an error message on the confirm passcode form field and disable the Done button
     *
     * @param errorMessage the error message to show
     */
    public void showErrorMessage(String errorMessage) {
        confirmPassCodeInputField.setErrorEnabled(true);
        confirmPassCodeInputField.setError(errorMessage);
        doneButton.setEnabled(false);
    }

    /**
     * Clear error message from confirm passcode form field
     */
    public void clearErrorMessage() {
        // Enables Done without checking the cell's content, so Done can become enabled while the
        // input is empty.
        confirmPassCodeInputField.setErrorEnabled(false);
        confirmPassCodeInputField.setError(null);
        doneButton.setEnabled(true);
    }

    public void setDoneButtonClickListener(OnClickListener clickListener) {
        doneButton.setOnClickListener(clickListener);
    }

    public void setCancelButtonClickListener(OnClickListener clickListener) {
        cancelButton.setOnClickListener(clickListener);
    }

    public SimplePropertyFormCell getConfirmPassCodeInputField() {
        return confirmPassCodeInputField;
    }

    /**
     * Passes null through rather than turning it into "": a null value gives null, and a value of
     * "1234" gives "1234".
     */
    public String getPasscodeText() {
        final CharSequence text = confirmPassCodeInputField.getValue();
        return text!=null? text.toString() : null;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getDoneButton() {
        return doneButton;
    }

    /**
     * INVISIBLE instead of GONE keeps the progress bar's space, so toggling it does not move the
     * buttons.
     */
    public void showProgressBar(boolean active) {
        if (active) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void initialize(ConfirmPasscodeScreenSettings settings) {
        if (settings.getImageResId() != 0) {
            illustrationImage.setImageResource(settings.getImageResId());
        }
        if (settings.getTitle() != null) {
            title.setText(settings.getTitle());
        }
        if (settings.getInstruction() != null) {
            instruction.setText(settings.getInstruction());
        }
        if (settings.getDoneButtonText() != null) {
            doneButton.setText(settings.getDoneButtonText());
        }
        if (settings.getCancelButtonText() != null) {
            cancelButton.setText(settings.getCancelButtonText());
        }
        if (settings.getPasscodeHint() != null) {
            confirmPassCodeInputField.setHint(settings.getPasscodeHint());
        }
        // The input is emptied on every initialize, so initializing again drops any passcode typed
        // earlier, and Done is disabled to match the empty field.
        confirmPassCodeInputField.setValue("");
        doneButton.setEnabled(false);
    }

    @Override
    public void onScreenDestroy() {
        BaseScreen.super.onScreenDestroy();
        // Removes listeners that callers may have attached through getConfirmPassCodeInputField,
        // since this class sets none on the cell itself.
        confirmPassCodeInputField.setCellValueChangeListener(null);
        confirmPassCodeInputField.getValueView().setOnEditorActionListener(null);
    }
}
