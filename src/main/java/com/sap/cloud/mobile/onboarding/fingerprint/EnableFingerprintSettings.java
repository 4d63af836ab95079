package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

/**
 * Fingerprint Feature Configuration.
 */
@Deprecated
public class EnableFingerprintSettings extends Settings {
    /**
     * These extra keys are shared by saveToIntent and the intent constructor; renaming one breaks
     * the round trip between them.
     */
    static final String KEY_ENABLE_HEADLINE_LABEL = "enable_headline_label";
    static final String KEY_ENABLE_DETAIL_LABEL = "enable_detail_label";
    static final String KEY_ENABLE_BUTTON_TITLE = "enable_button_title";
    static final String KEY_SKIP_FOR_NOW_BUTTON_TITLE = "skip_for_now_button_title";
    static final String KEY_ENABLE_ALERT_TITLE = "enable_alert_title";
    static final String KEY_ENABLE_ALERT_MESSAGE = "enable_alert_message";
    static final String KEY_ENABLE_ALERT_CANCEL_BUTTON_TEXT = "enable_alert_cancel_button_text";
    static final String KEY_ENABLE_ALERT_SETTINGS_BUTTON_TEXT = "enable_alert_settings_button_text";

    /**
     * Every field may be null, meaning "use the default". The presenter and view then fall back to
     * the layout text or to localized resources.
     */
    private String enableHeadlineLabel;
    private String enableDetailLabel;
    private String enableButtonTitle;
    private String skipForNowButtonTitle;
    private String alertTitleText;
    private String alertMessageText;
    private String alertSettingsButtonText;
    private String alertCancelButtonText;

    /**
     * Fingerprint Settings.
     * Set all setters when initializing an activity.
     */
    public EnableFingerprintSettings() {
        super();
    }

    /**
     * Fingerprint Settings initialized with intent.
     * <p>
     *
     * @param intent the intent of the Activity.  Pass in <code>getIntent()</code>.
     */
    public EnableFingerprintSettings(Intent intent) {
        // Only extras that are present are copied, so missing keys leave their fields null. The
        // intent itself must not be null.
        if (intent.hasExtra(KEY_ENABLE_HEADLINE_LABEL)) {
            this.enableHeadlineLabel = intent.getStringExtra(KEY_ENABLE_HEADLINE_LABEL);
        }

        if (intent.hasExtra(KEY_ENABLE_DETAIL_LABEL)) {
            this.enableDetailLabel = intent.getStringExtra(KEY_ENABLE_DETAIL_LABEL);
        }

        if (intent.hasExtra(KEY_ENABLE_BUTTON_TITLE)) {
            this.enableButtonTitle = intent.getStringExtra(KEY_ENABLE_BUTTON_TITLE);
        }

        if (intent.hasExtra(KEY_ENABLE_ALERT_TITLE)) {
            this.alertTitleText = intent.getStringExtra(KEY_ENABLE_ALERT_TITLE);
        }
        if (intent.hasExtra(KEY_ENABLE_ALERT_MESSAGE)) {
            this.alertMessageText = intent.getStringExtra(KEY_ENABLE_ALERT_MESSAGE);
        }
        if (intent.hasExtra(KEY_ENABLE_ALERT_CANCEL_BUTTON_TEXT)) {
            this.alertCancelButtonText = intent.getStringExtra(KEY_ENABLE_ALERT_CANCEL_BUTTON_TEXT);
        }
        if (intent.hasExtra(KEY_ENABLE_ALERT_SETTINGS_BUTTON_TEXT)) {
            this.alertSettingsButtonText = intent.getStringExtra(KEY_ENABLE_ALERT_SETTINGS_BUTTON_TEXT);
        }
        if (intent.hasExtra(KEY_SKIP_FOR_NOW_BUTTON_TITLE)) {
            this.skipForNowButtonTitle = intent.getStringExtra(KEY_SKIP_FOR_NOW_BUTTON_TITLE);
        }
    }

    @Override
    public void saveToIntent(Intent intent) {
        // Null fields are left out, so reading the intent back gives null again rather than an
        // empty string.
        if (enableHeadlineLabel != null)
            intent.putExtra(KEY_ENABLE_HEADLINE_LABEL, this.enableHeadlineLabel);

        if (enableDetailLabel != null)
            intent.putExtra(KEY_ENABLE_DETAIL_LABEL, this.enableDetailLabel);

        if (enableButtonTitle != null)
            intent.putExtra(KEY_ENABLE_BUTTON_TITLE, this.enableButtonTitle);

        if( alertTitleText != null) {
            intent.putExtra(KEY_ENABLE_ALERT_TITLE, this.alertTitleText);
        }

        if( alertMessageText != null) {
            intent.putExtra(KEY_ENABLE_ALERT_MESSAGE, this.alertMessageText);
        }

        if(alertSettingsButtonText != null) {
            intent.putExtra(KEY_ENABLE_ALERT_SETTINGS_BUTTON_TEXT, this.alertSettingsButtonText);
        }

        if( alertCancelButtonText != null ) {
            intent.putExtra(KEY_ENABLE_ALERT_CANCEL_BUTTON_TEXT, this.alertCancelButtonText);
        }

        if (skipForNowButtonTitle != null)
            intent.putExtra(KEY_SKIP_FOR_NOW_BUTTON_TITLE, this.skipForNowButtonTitle);
    }


    /**
     * The headline text inside the label of the Fingerprint Screen.
     *
     * @return Headline Label Text
     */
    public String getEnableHeadlineLabel() {
        return enableHeadlineLabel;
    }

    /**
     * Sets the headline Text inside the label of the Fingerprint Screen.
     *
     * @param enableHeadlineLabel Headline text
     */
    public void setEnableHeadlineLabel(String enableHeadlineLabel) {
        this.enableHeadlineLabel = enableHeadlineLabel;
    }

    /**
     * The detailed instructional text inside the label of the Fingerprint Screen.
     *
     * @return Detail Label Text
     */
    public String getEnableDetailLabel() {
        return enableDetailLabel;
    }

    /**
     * Sets the detail Text inside the label of the Fingerprint Screen.
     *
     * @param enableDetailLabel Text describing can enable fingerprint.
     */
    public void setEnableDetailLabel(String enableDetailLabel) {
        this.enableDetailLabel = enableDetailLabel;
    }

    /**
     * The Text inside the button to start the Fingerprint Settings Activity.  (enable Fingerprint).
     *
     * @return Enable Fingerprint Button Text.
     */
    public String getEnableButtonTitle() {
        return enableButtonTitle;
    }

    /**
     * The Text inside the skip for now button allows the user to continue without enabling the Biometrical API.
     *
     * @return Skip For now button title String.
     */
    public String getSkipForNowButtonTitle() {
        return skipForNowButtonTitle;
    }


    /**
     * The Text inside the button to start the Fingerprint Settings Activity.
     *
     * @param enableButtonTitle Fingerprint Enable Button Title.
     */
    public void setEnableButtonTitle(String enableButtonTitle) {
        this.enableButtonTitle = enableButtonTitle;
    }

    /**
     * The Text inside the skip for now button allows the user to continue without enabling the Biometrical API..
     *
     * @param skipForNowButtonTitle Skip For now button title String.
     */
    public void setSkipForNowButtonTitle(String skipForNowButtonTitle) {
        this.skipForNowButtonTitle = skipForNowButtonTitle;
    }

    /**
     * The title text of the alert dialog informing the user either that they have deleted their last
     * fingerprint, or that they have not set up fingerprint.  Only appears if the alert dialog appears.
     *
     * @return title text String.
     */
    public String getAlertTitleText() {
        // A null value makes the view use its localized default alert title.
        return alertTitleText;
    }

    /**
     * The title text of the alert dialog informing the user either that they have deleted their last
     * fingerprint, or that they have not set up fingerprint.  Only appears if the alert dialog appears.
     *
     * @param alertTitleText title text String.
     */
    public void setAlertTitleText(String alertTitleText) {
        this.alertTitleText = alertTitleText;
    }

    /**
     * The text of the message portion of the alert dialog informing the user either that they have deleted their last
     * fingerprint, or that they have not set up fingerprint.  Only appears if alert dialog appears.
     *
     * @return title text String.
     */
    public String getAlertMessageText() {
        // A null value makes the view use its localized default alert message.
        return alertMessageText;
    }

    /**
     * The text of the message portion of the alert dialog informing the user either that they have deleted their last
     * fingerprint, or that they have not set up fingerprint.  Only appears if alert dialog appears.
     *
     * @param alertMessageText title text String.
     */
    public void setAlertMessageText(String alertMessageText) {
        this.alertMessageText = alertMessageText;
    }

    /**
     * The title text of the button that shows the Android Settings activity.
     * Only appears if alert dialog appears.
     *
     * @return alert settings button text.
     */
    public String getAlertSettingsButtonText() {
        // A null value makes the view use its localized default text. This button is the dialog's
        // positive button, which opens settings.
        return alertSettingsButtonText;
    }

    /**
     * The title text of the button that shows the Android Settings activity.
     * Only appears if alert dialog appears.
     *
     * @param alertSettingsButtonText the title text of the settings button of the Alert Dialog.
     */
    public void setAlertSettingsButtonText(String alertSettingsButtonText) {
        this.alertSettingsButtonText = alertSettingsButtonText;
    }

    /**
     * The title text of the button that cancels the Android Settings activity.
     * Only appears if alert dialog appears.
     *
     * @return alert cancel button text.
     */
    public String getAlertCancelButtonText() {
        // A null value makes the view use its localized default text. This button is the dialog's
        // negative button, which dismisses the dialog.
        return alertCancelButtonText;
    }

    /**
     * The title text of the button that cancels the Android Settings activity.
     * Only appears if alert dialog appears.
     *
     * @param alertCancelButtonText Title text of the cancel button.
     */
    public void setAlertCancelButtonText(String alertCancelButtonText) {
        this.alertCancelButtonText = alertCancelButtonText;
    }
}
