/*
 * Inflates the activation layout and switches it between two modes chosen by
 * ActivationScreenSettings. In the choose mode, the email cell and discovery button are hidden and
 * the two choose buttons are shown. In any other mode, the email cell is shown with a discovery
 * button that is enabled only while the email value is non-empty. Callers construct the view, call
 * initialize with settings, then attach click listeners and read or write the email value. Texts
 * and the image from settings replace the layout's defaults only when they are non-null or
 * non-zero, and onScreenDestroy detaches the email cell's listeners.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.fiori.onboarding.ext.ActivationScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

/**
 * Child views are looked up once in the constructor and cached in final fields, so every other
 * method works on the views of the inflated layout.
 */
public class ActivationScreen extends FrameLayout implements BaseScreen<ActivationScreenSettings> {

    private final ImageView illustrationImage;
    private final TextView activationTitle;
    private final TextView activationInstruction;
    private final Button chooseDiscoveryButton;
    private final Button discoveryButton;
    private final Button chooseQRCodeButton;
    private final ProgressBar progressBar;

    public ActivationScreen(Context context) {
        this(context, null, 0);
    }

    public ActivationScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivationScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The shorter constructors all forward here. The layout must be inflated into this FrameLayout
     * before the lookups, because findViewById only searches views already placed beneath this
     * one.
     */
    public ActivationScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.screen_activation, this);
        illustrationImage = findViewById(R.id.illustration_image);
        activationTitle  = findViewById(R.id.activationscreen_title);
        activationInstruction = findViewById(R.id.activationscreen_instruction);
        discoveryButton = findViewById(R.id.activationscreen_button_discovery);
        chooseDiscoveryButton = findViewById(R.id.activationscreen_button_choose_discovery);
        chooseQRCodeButton = findViewById(R.id.activationscreen_button_choose_qrcode_scan);
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    public void initialize(ActivationScreenSettings settings) {
        // CHOOSE_ACTIVATION_METHOD shows the two choose buttons and hides the email cell and
        // discovery button; every other screen type takes the else branch.
        if (settings.getScreenType() == ActivationScreenSettings.ActivationScreenType.CHOOSE_ACTIVATION_METHOD) {
            // We show "Scan QR code" option on activation start only
            findViewById(R.id.activation_screen_email).setVisibility(GONE);
            discoveryButton.setVisibility(View.GONE);
            chooseDiscoveryButton.setVisibility(View.VISIBLE);
            if (settings.getChooseDiscoveryButtonText() != null) {
                chooseDiscoveryButton.setText(settings.getChooseDiscoveryButtonText());
            }
            chooseQRCodeButton.setVisibility(View.VISIBLE);
            if (settings.getChooseQRCodeButtonText() != null) {
                chooseQRCodeButton.setText(settings.getChooseQRCodeButtonText());
            }
        } else {
            discoveryButton.setVisibility(View.VISIBLE);
            // should be disabled by default
            discoveryButton.setEnabled(false);
            chooseDiscoveryButton.setVisibility(View.GONE);
            chooseQRCodeButton.setVisibility(View.GONE);
            if (settings.getDiscoveryButtonText() != null) {
                discoveryButton.setText(settings.getDiscoveryButtonText());
            }
            SimplePropertyFormCell emailwidget = findViewById(R.id.activation_screen_email);
            emailwidget.setVisibility(VISIBLE);
            // The listener keeps the button in step with the cell. For example, typing "a" enables
            // it and deleting back to "" disables it again, so after the disable just above it
            // stays off until a non-empty value arrives.
            emailwidget.setCellValueChangeListener(new FormCell.CellValueChangeListener<CharSequence>() {
                @Override
                protected void cellChangeHandler(CharSequence charSequence) {
                    // enable the discovery button, only when email field is not empty
                    discoveryButton.setEnabled(charSequence!= null && !charSequence.toString().isEmpty());
                }
            });
            if (settings.getEmailHint() != null) {
                emailwidget.setHint(settings.getEmailHint());
            }
        }
        // A resource id of 0 means no image was given, so the layout's default illustration stays
        // in place.
        if (settings.getImageResId() != 0) {
            illustrationImage.setImageResource(settings.getImageResId());
        }
        // there is a chance that the app may set empty settings
        if (settings.getTitle() != null) {
            activationTitle.setText(settings.getTitle());
        }
        if (settings.getInstruction() != null) {
            activationInstruction.setText(settings.getInstruction());
        }
    }

    @Override
    public void onScreenDestroy() {
        BaseScreen.super.onScreenDestroy();
        // Clears the value-change listener set in initialize, and any editor-action listener on
        // the cell's value view, so the cell no longer calls back into this screen or the caller.
        FormCell emailwidget = findViewById(R.id.activation_screen_email);
        emailwidget.setCellValueChangeListener(null);
        ((SimplePropertyFormCell) emailwidget).getValueView().setOnEditorActionListener(null);
    }

    public void setChooseDiscoveryButtonOnClickListener(OnClickListener clickListener) {
        chooseDiscoveryButton.setOnClickListener(clickListener);
    }

    public void setChooseQRCodeButtonOnClickListener(OnClickListener clickListener) {
        chooseQRCodeButton.setOnClickListener(clickListener);
    }

    public void setDiscoveryButtonOnClickListener(OnClickListener clickListener) {
        discoveryButton.setOnClickListener(clickListener);
    }

    public Button getDiscoveryButton() {
        return discoveryButton;
    }

    /**
     * Looks the email cell up by id on each call instead of keeping a field, and converts its
     * current value to a String.
     */
    public String getEmailDomainValue() {
        FormCell emailwidget = findViewById(R.id.activation_screen_email);
        return emailwidget.getValue().toString();
    }

    /**
     * Null and empty input are both turned into "" before the value is set, so the cell is never
     * handed null.
     */
    public void setEmailDomainValue(String email) {
        FormCell emailwidget = findViewById(R.id.activation_screen_email);
        if (email == null || email.isEmpty()) {
            email = "";
        }
        ((SimplePropertyFormCell)emailwidget).setValue(email);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the bar's space reserved, so hiding it does not shift the
     * surrounding views.
     */
    public void showProgress(boolean active) {
        if (active) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(INVISIBLE);
        }
    }

    public Button getChooseDiscoveryButton() {
        return chooseDiscoveryButton;
    }

}
