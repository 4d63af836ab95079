/*
 * Inflates a biometric confirmation layout with a headline, detail text, passcode and confirm
 * buttons, a progress bar and a footnote. initialize sets texts only when they are non-null and
 * turns the buttons and footnote between VISIBLE and INVISIBLE. When a URL is given, it builds the
 * footnote by putting the URL into a string resource and parsing the result as HTML. Callers
 * attach click listeners through the setters or the returned buttons.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.onboarding.ext.ConfirmBiometricScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

public class ConfirmBiometricScreen extends FrameLayout implements BaseScreen<ConfirmBiometricScreenSettings> {
    private final ImageView logo;
    private final TextView title;
    private final TextView detailText;
    private final ImageView biometricImage;
    private final Button passcodeButton;
    private final Button confirmButton;
    private final ProgressBar progressBar;
    private final TextView footnoteLabel;

    public ConfirmBiometricScreen(Context context) {
        this(context, null);
    }

    public ConfirmBiometricScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfirmBiometricScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ConfirmBiometricScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.activity_confirm_biometric, this);

        logo = findViewById(R.id.header_logo);
        title = findViewById(R.id.confirm_biometric_headline_label);
        detailText = findViewById(R.id.confirm_biometric_detail_label);
        biometricImage = findViewById(R.id.confirm_biometric_imageview);
        passcodeButton = findViewById(R.id.confirm_use_passcode_button);
        confirmButton = findViewById(R.id.confirm_biometric_button);
        progressBar = findViewById(R.id.progress_bar);

        footnoteLabel = findViewById(R.id.biometricscreen_footnote);
    }

    public Button getPasscodeButton() {
        return passcodeButton;
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    public TextView getFootnoteLabel() {
        return footnoteLabel;
    }

    public void setPasscodeButtonClickListener(OnClickListener clickListener) {
        passcodeButton.setOnClickListener(clickListener);
    }

    public void setConfirmButtonClickListener(OnClickListener clickListener) {
        confirmButton.setOnClickListener(clickListener);
    }

    public void showProgressBar(boolean active) {
        if (active) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(INVISIBLE);
        }
    }

    /**
     * Setting the text alone only styles any link spans; LinkMovementMethod also makes them
     * respond to taps.
     */
    public void setFootnoteUrls(String url) {
        footnoteLabel.setText(getLinkableUrl(url));
        footnoteLabel.setMovementMethod(getLinkedMovementInstance());
    }

    /**
     * The URL fills the format argument of the footnote string resource, and Html.fromHtml turns
     * any markup in the formatted string into spans.
     */
    private Spanned getLinkableUrl(String url) {
        String footnote_label = getContext().getResources().getString(R.string.biometricscreen_footnote, url);
        return Html.fromHtml(footnote_label);
    }

    /**
     * LinkMovementMethod.getInstance() returns a shared instance declared as MovementMethod, hence
     * the cast.
     */
    private LinkMovementMethod getLinkedMovementInstance() {
        return (LinkMovementMethod) LinkMovementMethod.getInstance();
    }

    @Override
    public void initialize(ConfirmBiometricScreenSettings settings) {
        if (settings.getTitle() != null) {
            title.setText(settings.getTitle());
        }
        if (settings.getDetailText() != null) {
            detailText.setText(settings.getDetailText());
        }
        if (settings.getPasscodeButtonText() != null) {
            passcodeButton.setText(settings.getPasscodeButtonText());
        }
        if (settings.getConfirmButtonText() != null) {
            confirmButton.setText(settings.getConfirmButtonText());
        }

        // Each flag picks VISIBLE or INVISIBLE, so hidden views still keep their space in the
        // layout.
        passcodeButton.setVisibility(settings.isPasscodeButtonVisible() ? VISIBLE : INVISIBLE);
        confirmButton.setVisibility(settings.isConfirmButtonVisible() ? VISIBLE : INVISIBLE);
        footnoteLabel.setVisibility(settings.isFooterLabelVisible() ? VISIBLE : INVISIBLE);
        // Without a URL the footnote keeps its layout text, while its visibility has already been
        // set by the line above.
        if (settings.getUrlSecurity() != null) {
            setFootnoteUrls(settings.getUrlSecurity());
        }
    }
}
