/*
 * Holds the fingerprint screen's optional texts and two flags, and round-trips them through Intent
 * extras on top of the base Settings. The Intent constructor reads only keys that are present, so
 * absent keys keep the defaults: fallback off, confirmation required, texts null. saveToIntent
 * writes texts only when they are non-null but always writes both flags. FingerprintPresenter
 * reads the getters and applies only non-null texts.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

/**
 * Settings for the fingerprint UI component. Instances are saved and restored from an
 * intent.
 */
@Deprecated
public class FingerprintSettings extends Settings {

    /**
     * Keys shared by the Intent constructor and saveToIntent; both sides must use the same string
     * for a value to survive the round trip.
     */
    protected static final String KEY_FINGERPRINT_HEADLINE_LABEL = "fingerprint_headline_label";
    protected static final String KEY_FINGERPRINT_DETAIL_LABEL = "fingerprint_detail_label";
    protected static final String KEY_FINGERPRINT_BUTTON_ENABLED = "fallback_button_enabled";
    protected static final String KEY_FINGERPRINT_BUTTON_TITLE = "fallback_button_title";
    protected static final String KEY_BIOMETRIC_PROMPT_SUBTITLE = "biometric_subtitle_label";
    protected static final String KEY_BIOMETRIC_PROMPT_DESC = "biometric_desc_label";
    protected static final String KEY_BIOMETRIC_PROMPT_CONFIRM_REQUIRED = "biometric_prompt_confirm_required";

    /**
     * Defaults used by the no-argument constructor and by the Intent constructor for keys that are
     * absent.
     */
    private static final boolean DEFAULT_FALLBACK_ENABLED = false;
    private static final boolean DEFAULT_CONFIRMATION_REQUIRED = true;

    private boolean fallbackButtonEnabled = DEFAULT_FALLBACK_ENABLED;
    private boolean confirmationRequired = DEFAULT_CONFIRMATION_REQUIRED;

    /**
     * Null means not configured: the value is not written to the intent, and the presenter leaves
     * the view's own text in place.
     */
    private String headlineLabel;
    private String detailLabel;
    private String fallbackButtonTitle;
    private String promptSubtitle;
    private String promptDesc;

    /**
     * All fields stay at their defaults.
     */
    public FingerprintSettings() {
        super();
    }

    /**
     * Base fields are restored first, then each extra replaces its default only when its key is
     * present.
     */
    public FingerprintSettings(Intent intent) {
        super(intent);

        if (intent.hasExtra(KEY_FINGERPRINT_HEADLINE_LABEL)) {
            headlineLabel = intent.getStringExtra(KEY_FINGERPRINT_HEADLINE_LABEL);
        }

        if (intent.hasExtra(KEY_FINGERPRINT_DETAIL_LABEL)) {
            detailLabel = intent.getStringExtra(KEY_FINGERPRINT_DETAIL_LABEL);
        }

        if (intent.hasExtra(KEY_FINGERPRINT_BUTTON_TITLE)) {
            fallbackButtonTitle = intent.getStringExtra(KEY_FINGERPRINT_BUTTON_TITLE);
        }

        if (intent.hasExtra(KEY_FINGERPRINT_BUTTON_ENABLED)) {
            // Because of the hasExtra check, the default argument applies only when the extra
            // exists but is not a boolean, in which case getBooleanExtra returns it.
            fallbackButtonEnabled = intent.getBooleanExtra(KEY_FINGERPRINT_BUTTON_ENABLED, DEFAULT_FALLBACK_ENABLED);
        }

        if (intent.hasExtra(KEY_BIOMETRIC_PROMPT_SUBTITLE)) {
            promptSubtitle = intent.getStringExtra(KEY_BIOMETRIC_PROMPT_SUBTITLE);
        }

        if (intent.hasExtra(KEY_BIOMETRIC_PROMPT_DESC)) {
            promptDesc = intent.getStringExtra(KEY_BIOMETRIC_PROMPT_DESC);
        }

        if (intent.hasExtra(KEY_BIOMETRIC_PROMPT_CONFIRM_REQUIRED)) {
            confirmationRequired = intent.getBooleanExtra(KEY_BIOMETRIC_PROMPT_CONFIRM_REQUIRED, DEFAULT_CONFIRMATION_REQUIRED);
        }
    }

    @Override
    public void saveToIntent(Intent intent) {
        super.saveToIntent(intent);

        if (headlineLabel != null) {
            intent.putExtra(KEY_FINGERPRINT_HEADLINE_LABEL, headlineLabel);
        }

        if (detailLabel != null) {
            intent.putExtra(KEY_FINGERPRINT_DETAIL_LABEL, detailLabel);
        }

        if (fallbackButtonTitle != null) {
            intent.putExtra(KEY_FINGERPRINT_BUTTON_TITLE, fallbackButtonTitle);
        }

        if (promptSubtitle != null) {
            intent.putExtra(KEY_BIOMETRIC_PROMPT_SUBTITLE, promptSubtitle);
        }

        if (promptDesc != null) {
            intent.putExtra(KEY_BIOMETRIC_PROMPT_DESC, promptDesc);
        }

        // Both flags are always written, so a restored instance gets exactly these values even
        // when they equal the defaults.
        intent.putExtra(KEY_FINGERPRINT_BUTTON_ENABLED, fallbackButtonEnabled);
        intent.putExtra(KEY_BIOMETRIC_PROMPT_CONFIRM_REQUIRED, confirmationRequired);
    }

    public String getHeadlineLabel() {
        return headlineLabel;
    }

    public void setHeadlineLabel(String headlineLabel) {
        this.headlineLabel = headlineLabel;
    }

    public String getDetailLabel() {
        return detailLabel;
    }

    public void setDetailLabel(String detailLabel) {
        this.detailLabel = detailLabel;
    }

    public String getPromptSubtitle() {
        return promptSubtitle;
    }

    public void setPromptSubtitle(String promptSubtitle) {
        this.promptSubtitle = promptSubtitle;
    }

    public String getPromptDesc() {
        return promptDesc;
    }

    public void setPromptDesc(String promptDesc) {
        this.promptDesc = promptDesc;
    }

    public String getFallbackButtonTitle() {
        return fallbackButtonTitle;
    }

    public void setFallbackButtonTitle(String fallbackButtonTitle) {
        this.fallbackButtonTitle = fallbackButtonTitle;
    }

    public boolean isFallbackButtonEnabled() {
        return fallbackButtonEnabled;
    }

    public void setFallbackButtonEnabled(boolean fallbackButtonEnabled) {
        this.fallbackButtonEnabled = fallbackButtonEnabled;
    }

    public boolean isConfirmationRequired() {
        return confirmationRequired;
    }

    public void setConfirmationRequired(boolean confirmationRequired) {
        this.confirmationRequired = confirmationRequired;
    }
}
