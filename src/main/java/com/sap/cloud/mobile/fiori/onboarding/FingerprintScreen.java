/*
 * Deprecated view for confirming a fingerprint: it inflates its layout and holds a headline,
 * detail text, fingerprint image, a button to fall back to the passcode, an error label with an
 * icon and a progress bar. initialize applies texts and visibility from settings, the host
 * attaches the passcode button listener, and showError reports a message or clears it. Hidden
 * elements are set INVISIBLE, so they keep their space in the layout.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sap.cloud.mobile.fiori.onboarding.ext.FingerprintScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

/**
 * A custom view for the Confirm Fingerprint screen.
 */
@Deprecated
public class FingerprintScreen extends FrameLayout implements BaseScreen<FingerprintScreenSettings> {

    /**
     * Views are found once by id in the four-argument constructor and never reassigned.
     */
    private final ImageView logo;
    private final TextView title;
    private final TextView detailText;
    private final ImageView fingerprintImage;
    private final Button passcodeButton;
    private final TextView errorText;
    private final ImageView errorImage;
    private final ProgressBar progressBar;

    /**
     * Shorter constructors pass null attributes and zero styles down to the four-argument
     * constructor, so all of them inflate the same layout.
     */
    public FingerprintScreen(@NonNull Context context) {
        this(context, null);
    }

    public FingerprintScreen(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerprintScreen(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FingerprintScreen(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.activity_confirm_fingerprint, this);
        logo = findViewById(R.id.header_logo);
        title = findViewById(R.id.confirm_fingerprint_headline_label);
        detailText = findViewById(R.id.confirm_fingerprint_detail_label);
        fingerprintImage = findViewById(R.id.confirm_fingerprint_imageview);
        passcodeButton = findViewById(R.id.confirm_fingerprint_try_password_button);
        errorText = findViewById(R.id.fingerprint_error_label);
        errorImage = findViewById(R.id.error_sign_image);
        progressBar = findViewById(R.id.progress_bar);
    }

    public Button getPasscodeButton() {
        return passcodeButton;
    }

    public void showError(String errorMsg) {
        // A null message clears the label text and hides both label and icon; any non-null
        // message, even an empty one, shows both.
        errorText.setText(errorMsg == null ? "" : errorMsg);
        errorText.setVisibility(errorMsg == null ? INVISIBLE : VISIBLE);
        errorImage.setVisibility(errorMsg == null ? INVISIBLE : VISIBLE);
    }

    public void setPasscodeButtonClickListener(OnClickListener listener) {
        passcodeButton.setOnClickListener(listener);
    }

    @Override
    public void initialize(FingerprintScreenSettings fingerprintScreenSettings) {
        // Each text is replaced only when its setting is non-null, while visibility is always
        // applied from its flag, so a hidden element can still hold its default or earlier text.
        if (fingerprintScreenSettings.getTitle() != null) {
            title.setText(fingerprintScreenSettings.getTitle());
        }
        title.setVisibility(fingerprintScreenSettings.isTitleVisible()? VISIBLE: INVISIBLE);
        if (fingerprintScreenSettings.getDetailText() != null) {
            detailText.setText(fingerprintScreenSettings.getDetailText());
        }
        detailText.setVisibility(fingerprintScreenSettings.isDetailTextVisible()? VISIBLE: INVISIBLE);
        if (fingerprintScreenSettings.getPasscodeButtonText() != null) {
            passcodeButton.setText(fingerprintScreenSettings.getPasscodeButtonText());
        }
        passcodeButton.setVisibility(fingerprintScreenSettings.isPasscodeButtonVisible()? VISIBLE: INVISIBLE);
        fingerprintImage.setVisibility(fingerprintScreenSettings.isFingerprintImageVisible() ? VISIBLE: INVISIBLE);
    }

}
