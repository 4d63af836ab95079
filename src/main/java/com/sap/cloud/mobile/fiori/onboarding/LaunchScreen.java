package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sap.cloud.mobile.fiori.onboarding.ext.LaunchScreenSettings;
import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ButtonHelper;

import java.util.List;

/**
 * Main screen users will see during onboarding. It contains the information and control options.
 */
public class LaunchScreen extends FrameLayout implements BaseScreen<LaunchScreenSettings> {

    private TextView headlineLabel;
    private ViewFlipper viewFlipper;
    private Button primaryButton;
    private Button demoButton;
    private CheckBox agreeButton;
    private TextView footnoteLabel;
    private TextView eulaText;
    private ProgressBar progressBar;

    public LaunchScreen(@NonNull Context context) {
        this(context, null);
    }

    public LaunchScreen(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LaunchScreen(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LaunchScreen(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.activity_launch_screen, this);
        headlineLabel = findViewById(R.id.launchscreen_headline);
        viewFlipper = findViewById(R.id.launchscreen_viewflipper);
        primaryButton = findViewById(R.id.launchscreen_button_primary);
        demoButton = findViewById(R.id.launchscreen_button_demo);
        agreeButton = findViewById(R.id.launchscreen_button_eula);
        footnoteLabel = findViewById(R.id.launchscreen_footnote);
        eulaText = findViewById(R.id.launchscreen_eula_description);
        progressBar = findViewById(R.id.progress_bar);

        // This widens the primary button's touch area via ButtonHelper.
        ButtonHelper.addTouchableDelegate(primaryButton, context.getApplicationContext());
    }

    /**
     * @param headline Headline Line Label for a Launch Screen.
     */
    public void setHeadline(String headline) {
        headlineLabel.setText(headline);
    }

    /**
     * Primary action button label for a Launch Screen.
     * @param buttonText Primary Button Text.
     */
    public void setPrimaryButtonText(String buttonText) {
        primaryButton.setText(buttonText);
    }

    /**
     * Demo button label for a Launch Screen.
     * @param buttonText Demo Button Text.
     */
    public void setDemoButtonText(String buttonText) {
        demoButton.setText(buttonText);
    }

    /**
     * Primary action chosen for a Launch Screen.
     * @param listener Primary Button OnClick Listener.
     */
    public void setPrimaryButtonOnClickListener(OnClickListener listener) {
        primaryButton.setOnClickListener(listener);
    }

    /**
     * Demo button action for a Launch Screen.
     * @param listener Demo Button OnClick Listener.
     */
    public void setDemoButtonOnClickListener(OnClickListener listener) {
        demoButton.setOnClickListener(listener);
    }

    /**
     * Agree button action for a Launch Screen.
     * @param listener Agree Checkbox OnClick Listener.
     */
    public void setAgreeButtonOnClickListener(OnClickListener listener) {
        agreeButton.setOnClickListener(listener);
    }

    public void clearLaunchInfoViews() {
        // This removes every card, including any declared in the layout.
        viewFlipper.removeAllViews();
    }

    public void addLaunchInfoView(LaunchInfoView launchInfoView) {
        viewFlipper.addView(launchInfoView);
    }

    /**
     * Sets the link for EULA and sets the text for the agree text view for a Launch Screen.
     * @param PROD_EULA_URL End User License Agreement (EULA) URL used in the Launch Screen.
     * @param PROD_URL_AGREE_PRIVACY Privacy URL used in the Launch Screen.
     */
    public void setAgreementUrls(String PROD_EULA_URL, String PROD_URL_AGREE_PRIVACY) {
        eulaText.setText(getLinkableEula(PROD_EULA_URL, PROD_URL_AGREE_PRIVACY));
        // LinkMovementMethod is needed so the links produced by Html.fromHtml respond to taps.
        eulaText.setMovementMethod(getLinkedMovementInstance());
    }

    /**
     * Sets the link for Terms of Use and Privacy Policy for a Launch Screen.
     * @param PROD_URL_TOS Terms of Use URL used in the Launch Screen.
     * @param PROD_URL_PRIVACY Privacy Policy URL used in the Launch Screen.
     */
    @Deprecated
    public void setFootnoteUrls(String PROD_URL_TOS, String PROD_URL_PRIVACY) {
        // Both URLs are inserted into the launchscreen_footnote format string and parsed as HTML.
        footnoteLabel.setText(getLinkableUrl(PROD_URL_TOS, PROD_URL_PRIVACY));
        footnoteLabel.setMovementMethod(getLinkedMovementInstance());
    }

    /**
     * Sets the link for Terms of Use footer for a Launch Screen.
     * @param PROD_URL_TOS Terms of Use URL used in the Launch Screen.
     */
    public void setFooterUrl(String PROD_URL_TOS) {
        footnoteLabel.setText(getLinkableFooterUrl(PROD_URL_TOS));
        footnoteLabel.setMovementMethod(getLinkedMovementInstance());
    }

    /**
     * View Flipper between several screens showing multiple segments of product features to the user for a Launch Screen.
     * @param time Sets the flip time interval.
     */
    public void setViewFlipper(int time) {
        viewFlipper.setInAnimation(setViewFlipperInRightAnimation());
        viewFlipper.setOutAnimation(setViewFlipperOutLeftAnimation());
        // The interval is passed straight to ViewFlipper and is in milliseconds. Flipping starts
        // at once.
        viewFlipper.setFlipInterval(time);
        viewFlipper.startFlipping();
    }

    public void setPrimaryActionEnabled(boolean enabled) {
        primaryButton.setEnabled(enabled);
    }

    public void setDemoActionEnabled(boolean enabled) {
        demoButton.setEnabled(enabled);
    }

    public void setAgreeCheckboxVisibility(boolean visible) {
        // The checkbox and its EULA text are always shown or hidden together.
        agreeButton.setVisibility(visible ? VISIBLE : INVISIBLE);
        eulaText.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setDemoButtonVisibility(boolean visible) {
        demoButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public TextView getHeadlineView() {
        return headlineLabel;
    }

    public ViewFlipper getViewFlipper() {
        return viewFlipper;
    }

    public Button getPrimaryButton() {
        return primaryButton;
    }

    public Button getDemoButton() {
        return demoButton;
    }

    public CheckBox getAgreeCheckBox() {
        return agreeButton;
    }

    public TextView getFootnoteView() {
        return footnoteLabel;
    }

    public TextView getEulaText() {
        return eulaText;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }


    private Spanned getLinkableUrl(String PROD_URL_TOS, String PROD_URL_PRIVACY) {
        return Html.fromHtml(getContext().getResources().getString(R.string.launchscreen_footnote, PROD_URL_TOS, PROD_URL_PRIVACY));
    }

    private Spanned getLinkableFooterUrl(String PROD_URL_TOS) {
        return Html.fromHtml(getContext().getResources().getString(R.string.launchscreen_footer_term, PROD_URL_TOS));
    }

    private Spanned getLinkableEula(String PROD_EULA_URL, String PROD_URL_AGREE_PRIVACY) {
        return Html.fromHtml(getContext().getResources().getString(R.string.launchscreen_eula_text, PROD_EULA_URL, PROD_URL_AGREE_PRIVACY));
    }

    private LinkMovementMethod getLinkedMovementInstance() {
        return (LinkMovementMethod) LinkMovementMethod.getInstance();
    }

    private Animation setViewFlipperInRightAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
    }

    private Animation setViewFlipperOutLeftAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
    }


    @Override
    public void initialize(LaunchScreenSettings settings) {
        if (settings.getDemoButtonText() != null){
            demoButton.setText(settings.getDemoButtonText());
        }
        if (settings.getPrimaryButtonText() != null){
            primaryButton.setText(settings.getPrimaryButtonText());
        }

        // Hidden items use INVISIBLE, so they keep their space in the layout.
        footnoteLabel.setVisibility(settings.isFooterVisible()? VISIBLE: INVISIBLE);
        demoButton.setVisibility(settings.isDemoButtonVisible() ? VISIBLE : INVISIBLE);
        setAgreeCheckboxVisibility(settings.isEulaAgreeVisible());
        // The checkbox default also gates the primary button. When the agree box is hidden, the
        // button's enabled state is left unchanged.
        if (settings.isEulaAgreeVisible()){
            agreeButton.setChecked(settings.getDefaultAgreeStatus());
            primaryButton.setEnabled(settings.getDefaultAgreeStatus());
        }

        // A privacy URL selects the two-link footnote. Otherwise only the terms-of-use footer is
        // shown.
        if (settings.getUrlPrivacy() != null) {
            setFootnoteUrls(settings.getUrlTermsOfService(), settings.getUrlPrivacy());
        } else {
            setFooterUrl(settings.getUrlTermsOfService());
        }

        setAgreementUrls(settings.getUrlEula(), settings.getUrlAgreePrivacy());

        setHeadline(settings.getHeaderLineLabel());

        // Existing cards are cleared first, so calling initialize again does not duplicate them.
        clearLaunchInfoViews();
        List<LaunchScreenSettings.LaunchScreenInfoViewSettings> viewSettings = settings.getInfoViewSettings();
        for (LaunchScreenSettings.LaunchScreenInfoViewSettings infoViewSettings : viewSettings){
            LaunchInfoView launchInfoView = new LaunchInfoView(getContext());
            // -1 means no image, and the layout's default image is kept.
            if (infoViewSettings.getImageResId() != -1) {
                launchInfoView.setImage(infoViewSettings.getImageResId());
            }
            launchInfoView.setTitle(infoViewSettings.getTitle());
            launchInfoView.setDescription(infoViewSettings.getDescription());
            addLaunchInfoView(launchInfoView);
        }

        // Flipping starts only with at least two cards and an interval of 0 or more. A single card
        // stays static.
        if (settings.getFlipIntervalInMilliseconds() > -1 && settings.getInfoViewSettings().size() > 1) {
            setViewFlipper(settings.getFlipIntervalInMilliseconds());
        }
    }
}
