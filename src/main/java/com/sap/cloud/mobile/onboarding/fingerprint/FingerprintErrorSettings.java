package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

/**
 * FingerprintErrorSettings defines the customizable attributes that are utilized by FingerprintErrorActivity
 * and provides methods to load/store the settings to Intents.
 */
@Deprecated
public class FingerprintErrorSettings extends Settings {


    /**
     * Reset is off unless the caller enables it explicitly.
     */
    private static final boolean DEFAULT_FINGERPRINT_ERROR_RESET_ENABLED = false;
    protected static final String KEY_FINGERPRINT_ERROR_HEADLINE_LABEL = "error_headline_label";
    protected static final String KEY_FINGERPRINT_ERROR_DETAIL_LABEL = "error_detail_label";
    protected static final String KEY_FINGERPRINT_ERROR_RESET_BUTTON_TITLE = "error_reset_button";
    protected static final String KEY_FINGERPRINT_ERROR_RESET_ENABLED = "error_reset_enabled";

    private String fingerprintErrorHeadlineLabel;
    private String fingerprintErrorDetailLabel;
    private boolean fingerprintErrorResetEnabled = DEFAULT_FINGERPRINT_ERROR_RESET_ENABLED;
    private String fingerprintErrorResetButtonTitle;

    public FingerprintErrorSettings(){
        super();
    }
    public FingerprintErrorSettings(Intent intent) {
        super(intent);
        // Each label is read only when present, so a missing extra keeps null and the screen keeps
        // its layout text.
        if (intent.hasExtra(KEY_FINGERPRINT_ERROR_HEADLINE_LABEL))
            fingerprintErrorHeadlineLabel = intent.getStringExtra(KEY_FINGERPRINT_ERROR_HEADLINE_LABEL);
        if (intent.hasExtra(KEY_FINGERPRINT_ERROR_DETAIL_LABEL))
            fingerprintErrorDetailLabel = intent.getStringExtra(KEY_FINGERPRINT_ERROR_DETAIL_LABEL);
        if (intent.hasExtra(KEY_FINGERPRINT_ERROR_RESET_BUTTON_TITLE))
            fingerprintErrorResetButtonTitle = intent.getStringExtra(KEY_FINGERPRINT_ERROR_RESET_BUTTON_TITLE);
        // Always read, defaulting to false when the extra is absent.
        fingerprintErrorResetEnabled = intent.getBooleanExtra(KEY_FINGERPRINT_ERROR_RESET_ENABLED, DEFAULT_FINGERPRINT_ERROR_RESET_ENABLED);
    }

    /**
     * Null texts are not written, so a round trip through an Intent preserves their unset state;
     * the reset flag is always written.
     */
    @Override public void saveToIntent(Intent intent) {
        super.saveToIntent(intent);
        if (fingerprintErrorHeadlineLabel != null)
            intent.putExtra(KEY_FINGERPRINT_ERROR_HEADLINE_LABEL, fingerprintErrorHeadlineLabel);
        if (fingerprintErrorDetailLabel != null)
            intent.putExtra(KEY_FINGERPRINT_ERROR_DETAIL_LABEL, fingerprintErrorDetailLabel);
        if (fingerprintErrorResetButtonTitle != null)
            intent.putExtra(KEY_FINGERPRINT_ERROR_RESET_BUTTON_TITLE, fingerprintErrorResetButtonTitle);
        intent.putExtra(KEY_FINGERPRINT_ERROR_RESET_ENABLED,fingerprintErrorResetEnabled);
    }

    public String getFingerprintErrorHeadlineLabel() {
        return fingerprintErrorHeadlineLabel;
    }

    /**
     * Specify the text for headline label of FingerprintErrorActivity
     * Use default if not set
     * @param fingerprintErrorHeadlineLabel headline Label text, default is null
     */
    public void setFingerprintErrorHeadlineLabel(String fingerprintErrorHeadlineLabel) {
        this.fingerprintErrorHeadlineLabel = fingerprintErrorHeadlineLabel;
    }

    public String getFingerprintErrorDetailLabel() {
        return fingerprintErrorDetailLabel;
    }

    /**
     * Specify the text for detail label of FingerprintErrorActivity
     * Use default if not set
     * @param fingerprintErrorDetailLabel detail Label text, default is null
     */
    public void setFingerprintErrorDetailLabel(String fingerprintErrorDetailLabel) {
        this.fingerprintErrorDetailLabel = fingerprintErrorDetailLabel;
    }

    public String getFingerprintErrorResetButtonTitle() {
        return fingerprintErrorResetButtonTitle;
    }

    /**
     * Specify the text for reset button of FingerprintErrorActivity
     * Use default if not set
     * @param title button text, default is null
     */
    public void setFingerprintErrorResetButtonTitle(String title) {
        this.fingerprintErrorResetButtonTitle = title;
    }

    public boolean isFingerprintErrorResetEnabled() {
        return fingerprintErrorResetEnabled;
    }

    /**
     * Specify the visibility of reset button
     * Default set to be false
     * @param fingerprintErrorResetEnabled fingerprint reset button enable flag
     */
    public void setFingerprintErrorResetEnabled(boolean fingerprintErrorResetEnabled) {
        this.fingerprintErrorResetEnabled = fingerprintErrorResetEnabled;
    }
}
