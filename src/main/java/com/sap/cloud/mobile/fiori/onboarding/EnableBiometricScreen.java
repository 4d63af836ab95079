package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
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

import com.sap.cloud.mobile.fiori.onboarding.ext.EnableBiometricScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

/**
 * Enable biometric screen displays a screen that allows a end user to enables biometric from the onboarding flow when
 * biometric option is supported by application. It contains text and logo.
 */

public class EnableBiometricScreen extends FrameLayout implements BaseScreen<EnableBiometricScreenSettings> {

    /**
     * Constructs a new EnableBiometricScreen.
     *
     * @param context the current context.
     */
    public EnableBiometricScreen(@NonNull Context context){
        this(context, null);
    }

    /**
     * Constructs a new EnableBiometricScreen.
     *
     * @param context the current context.
     * @param attrs   the attributes of the XML tag that is inflating the view.
     */
    public EnableBiometricScreen(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructs a new EnableBiometricScreen.
     *
     * @param context  the current context.
     * @param attrs    the attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a reference to a style resource that supplies
     *                 default values for the view.
     */
    public EnableBiometricScreen(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Constructs a new EnableBiometricScreen.
     *
     * @param context  the current context.
     * @param attrs    the attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a reference to a style resource that supplies
     *                 default values for the view.
     * @param defStyleRes   A resource identifier of a style resource that supplies default values for the view, used only if
     *                     defStyleAttr is 0 or can not be found in the theme.
     */
    public EnableBiometricScreen(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        inflate(context, R.layout.activity_enable_biometric, this);

        logo = findViewById(R.id.header_logo);
        title = findViewById(R.id.enable_biometric_headline_label);
        detailText = findViewById(R.id.enable_biometric_detail_label);
        skipButton = findViewById(R.id.skip_for_now_button);
        enableButton = findViewById(R.id.enable_biometric_button);
        progressBar = findViewById(R.id.progress_bar);
        footnoteLabel = findViewById(R.id.biometricscreen_footnote);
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
     * Return footnote label
     */
    @Nullable
    @VisibleForTesting
    public TextView getFootnoteLabel() {
        return footnoteLabel;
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
     * Sets the security URL shown as a link in the footnote.
     *
     * @param urlSecurity the security URL
     */
    @VisibleForTesting
    public void setFootnoteUrls(String urlSecurity) {
        footnoteLabel.setText(getLinkableUrl(urlSecurity));
        footnoteLabel.setMovementMethod(getLinkedMovementInstance());
    }

    /**
     * Return hypertext spannable instance linked to the url address
     *
     * @param urlSecurity the security URL
     */
    private Spanned getLinkableUrl(String urlSecurity) {
        // The string resource is filled with the URL and read as HTML, so it becomes a clickable
        // link in the footnote.
        return Html.fromHtml(getContext().getResources().getString(R.string.biometricscreen_footnote, urlSecurity));
    }

    private LinkMovementMethod getLinkedMovementInstance() {
        // Without this movement method the link in the footnote would show but could not be
        // tapped.
        return (LinkMovementMethod) LinkMovementMethod.getInstance();
    }

    /**
     * Updates a view according to the provided settings.
     *
     * @param componentSettings the settings object containing the configuration.
     */
    @Override
    public void initialize(@NonNull EnableBiometricScreenSettings componentSettings) {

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
        // Hidden buttons use INVISIBLE instead of GONE, so they keep their space and the layout
        // does not shift.
        skipButton.setVisibility(componentSettings.isSkipButtonVisible() ? VISIBLE : INVISIBLE);
        enableButton.setVisibility(componentSettings.isEnableButtonVisible() ? VISIBLE : INVISIBLE);
        // The footnote visibility is set whether or not a security URL is given; with no URL the
        // text from the layout stays.
        footnoteLabel.setVisibility(componentSettings.isFooterLabelVisible() ? VISIBLE : INVISIBLE);
        // The footnote text is only replaced when a security URL is set.
        if(componentSettings.getUrlSecurity() != null) {
            this.setFootnoteUrls(componentSettings.getUrlSecurity());
        }
    }

    /**
     * Assigned in the four-argument constructor, which the other constructors all chain to.
     */
    private final ImageView logo;
    private final TextView title;
    private final TextView detailText;
    private final Button skipButton;
    private final Button enableButton;
    private final TextView footnoteLabel;
    private final ProgressBar progressBar;
}
