/*
 * Inflates a login form and exposes its user name and password cells and its OK and Cancel
 * buttons, so a caller can wire up behaviour. initialize applies the optional texts and labels,
 * sets Cancel's visibility and leaves OK disabled. showValidationError and clearFormValue also
 * disable OK, and nothing in the class enables it again, so enabling it is left to the caller
 * through the exposed views. onScreenDestroy removes the listeners on both cells.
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
import com.sap.cloud.mobile.fiori.onboarding.ext.BasicAuthenticationScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

/**
 * Basic authentication screen with an illustration, title, instruction, user name and password fields, and OK and Cancel buttons
 */
public class BasicAuthenticationScreen extends FrameLayout implements BaseScreen<BasicAuthenticationScreenSettings> {

    private final ImageView illustrationImage;

    private final TextView title;

    private final TextView instruction;
    private final SimplePropertyFormCell userNameField;
    private final SimplePropertyFormCell passwordField;
    private final Button okButton;
    private final Button cancelButton;
    private final ProgressBar progressBar;


    public BasicAuthenticationScreen(Context context) {
        this(context, null);
    }

    public BasicAuthenticationScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasicAuthenticationScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The password cell's input type is set here, overriding any type from the layout;
     * TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD masks the entered characters.
     */
    public BasicAuthenticationScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.activity_basic_authentication, this);

        illustrationImage = findViewById(R.id.illustration_image);
        title = findViewById(R.id.screen_title);
        instruction = findViewById(R.id.screen_instruction);
        userNameField = findViewById(R.id.basic_auth_user_name_cell);
        passwordField = findViewById(R.id.basic_auth_password_cell);
        okButton = findViewById(R.id.basic_auth_screen_ok_button);
        cancelButton = findViewById(R.id.basic_auth_screen_cancel_button);
        progressBar = findViewById(R.id.progress_bar);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Returns the live cell, so listeners or values the caller sets act directly on this screen.
     */
    public SimplePropertyFormCell getUserNameField() {
        return userNameField;
    }

    public SimplePropertyFormCell getPasswordField() {
        return passwordField;
    }

    public Button getOkButton() {
        return okButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public void setOkButtonClickListener(OnClickListener clickListener) {
        okButton.setOnClickListener(clickListener);
    }

    public void setCancelButtonClickListener(OnClickListener clickListener) {
        cancelButton.setOnClickListener(clickListener);
    }

    public void showProgressBar(boolean active) {
        if (active) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void initialize(BasicAuthenticationScreenSettings settings) {
        if (settings.getImageResId() != 0) {
            illustrationImage.setImageResource(settings.getImageResId());
        }
        if (settings.getTitle() != null) {
            title.setText(settings.getTitle());
        }
        if (settings.getInstruction() != null) {
            instruction.setText(settings.getInstruction());
        }
        if (settings.getOkButtonText() != null) {
            okButton.setText(settings.getOkButtonText());
        }
        if (settings.getCancelButtonText() != null) {
            cancelButton.setText(settings.getCancelButtonText());
        }
        // Cancel is made INVISIBLE rather than GONE, so its space in the layout stays reserved
        // when it is hidden.
        cancelButton.setVisibility(settings.showCancelButton() ? VISIBLE : INVISIBLE);

        // The label from settings goes to the cell's key, while each hint goes to the cell's hint.
        if (settings.getUserNameLabel() != null) {
            userNameField.setKey(settings.getUserNameLabel());
        }
        if (settings.getUserNameHint() != null) {
            userNameField.setHint(settings.getUserNameHint());
        }
        if (settings.getPasswordLabel() != null) {
            passwordField.setKey(settings.getPasswordLabel());
        }
        if (settings.getPasswordHint() != null) {
            passwordField.setHint(settings.getPasswordHint());
        }

        // OK starts disabled every time initialize runs.
        okButton.setEnabled(false);
    }

    @Override
    public void onScreenDestroy() {
        BaseScreen.super.onScreenDestroy();
        // Removes the value-change and editor-action listeners from both cells. This class sets
        // neither of them, so any it clears were attached by callers through the getters.
        userNameField.setCellValueChangeListener(null);
        userNameField.getValueView().setOnEditorActionListener(null);
        passwordField.setCellValueChangeListener(null);
        passwordField.getValueView().setOnEditorActionListener(null);
    }

    /**
     * The error appears only on the user name cell, the password cell is left untouched, and OK is
     * disabled.
     */
    public void showValidationError(String error) {
        userNameField.setErrorEnabled(true);
        userNameField.setError(error);
        okButton.setEnabled(false);
    }

    /**
     * Empties both cells and disables OK, putting the form back to the state initialize leaves it
     * in, apart from texts.
     */
    public void clearFormValue() {
        userNameField.setValue("");
        passwordField.setValue("");
        okButton.setEnabled(false);
    }
}
