package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.sap.cloud.mobile.fiori.onboarding.ext.EnableFingerprintScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

/**
 * Enable fingerprint screen displays a screen that allows a end user to enables fingerprint from the onboarding flow when
 * biometric option is supported by application. It contains text and logo.
 */
@Deprecated
public class EnableFingerprintScreen extends FrameLayout implements BaseScreen<EnableFingerprintScreenSettings> {

    /**
     * Constructs a new EnableFingerprintScreen.
     *
     * @param context the current context.
     */
    public EnableFingerprintScreen(@NonNull Context context){
        this(context, null);
    }

    /**
     * Constructs a new EnableFingerprintScreen.
     *
     * @param context the current context.
     * @param attrs   the attributes of the XML tag that is inflating the view.
     */
    public EnableFingerprintScreen(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructs a new EnableFingerprintScreen.
     *
     * @param context  the current context.
     * @param attrs    the attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a reference to a style resource that supplies
     *                 default values for the view.
     */
    public EnableFingerprintScreen(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Constructs a new EnableFingerprintScreen.
     *
     * @param context  the current context.
     * @param attrs    the attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a reference to a style resource that supplies
     *                 default values for the view.
     * @param defStyleRes   A resource identifier of a style resource that supplies default values for the view, used only if
     *                     defStyleAttr is 0 or can not be found in the theme.
     */
    public EnableFingerprintScreen(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // The layout must be inflated before the views below are looked up.
        inflate(context, R.layout.activity_enable_fingerprint, this);

        logo = findViewById(R.id.header_logo);
        title = findViewById(R.id.enable_fingerprint_headline_label);
        detailText = findViewById(R.id.enable_fingerprint_detail_label);
        skipButton = findViewById(R.id.skip_for_now_button);
        enableButton = findViewById(R.id.enable_fingerprint_button);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * Return skip button
     */
    @NonNull
    @VisibleForTesting
    public Button getSkipButton() {
        return skipButton;
    }

    /**
     * Return enable button
     */
    @NonNull
    @VisibleForTesting
    public Button getEnableButton() {
        return enableButton;
    }

    /**
     * Sets the given listener to be invoked when skip button is clicked.
     *
     * @param listener listener for listening skip button events
     */
    public void setSkipButtonClickListener(@Nullable View.OnClickListener listener) {
        skipButton.setOnClickListener(listener);
    }

    /**
     * Sets the given listener to be invoked when enable button is clicked.
     *
     * @param listener listener for listening enable button events
     */
    public void setEnableButtonClickListener(@Nullable View.OnClickListener listener) {
        enableButton.setOnClickListener(listener);
    }

    /**
     * Updates a view according to the provided settings.
     *
     * @param componentSettings the settings object containing the configuration.
     */
    @Override
    public void initialize(@NonNull EnableFingerprintScreenSettings componentSettings) {

        if (componentSettings.getTitle() != null) {
            title.setText(componentSettings.getTitle());
        }

        if (componentSettings.getDetailText() != null) {
            detailText.setText(componentSettings.getDetailText());
        }

        if (componentSettings.getEnableButtonText() != null) {
            enableButton.setText(componentSettings.getEnableButtonText());
        }

        if (componentSettings.getSkipButtonText() != null) {
            skipButton.setText(componentSettings.getSkipButtonText());
        }
        // Hidden buttons use INVISIBLE instead of GONE, so they keep their space in the layout.
        skipButton.setVisibility(componentSettings.isSkipButtonVisible() ? VISIBLE : INVISIBLE);
        enableButton.setVisibility(componentSettings.isEnableButtonVisible() ? VISIBLE : INVISIBLE);
    }

    /**
     * Assigned in the four-argument constructor, which the other constructors all chain to.
     */
    private final ImageView logo;
    private final TextView title;
    private final TextView detailText;
    private final Button skipButton;
    private final Button enableButton;
    private final ProgressBar progressBar;
}
