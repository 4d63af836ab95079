/*
 * Implements the presenter's view interface by writing straight into the fields
 * EnableFingerprintActivity assigns in onCreate, so every method here needs those lookups done
 * first. Settings are opened through the activity's generateIntent, and alert clicks are routed
 * back to the activity's onClick.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.DialogInterface;

import com.sap.cloud.mobile.onboarding.R;

@Deprecated
class EnableFingerprintView extends AbstractFingerprintView implements EnableFingerprintPresenter.EnableFingerprintView {

    //------------------------------------------Data-------------------------------------------
    EnableFingerprintActivity fingerprintActivity;

    //--------------------------------------Constructor-------------------------------------------
    EnableFingerprintView(EnableFingerprintActivity activity) {
        super(activity);
        this.fingerprintActivity = activity;
    }

    //--------------------------------------- Set Text ---------------------
    @Override
    public void setEnableHeadlineLabel(String message) {
        // Reads the activity's protected view fields directly, which works because both classes
        // share a package.
        fingerprintActivity.headlineLabel.setText(message);
    }

    @Override
    public void setEnableDetailLabel(String message) {
        fingerprintActivity.detailLabel.setText(message);
    }

    @Override
    public void setEnableButtonTitle(String message) {
        fingerprintActivity.enableButton.setText(message);
    }

    @Override
    public void setSkipForNowButtonTitle(String message) {
        fingerprintActivity.skipForNowButton.setText(message);
    }

    //-------------------------------------------UI CONTROL----------------------------------------
    @Override
    public void startSettings() {
        // The SETTINGS request code is what lets the presenter's onActivityResult recognise this
        // launch.
        fingerprintActivity.startActivityForResult(fingerprintActivity.generateIntent(), EnableFingerprintActivity.SETTINGS);
    }

    @Override
    public void setEnableButtonEnabled(boolean enable) {
        fingerprintActivity.enableButton.setEnabled(enable);
    }

    //--------------------------------------Manual Trigger----------------------------------------
    @Override
    public void startAlertDialog(String alertTitleText, String alertMessageText, String alertCancelButtonText, String alertSettingsButtonText) {
        // Each missing text falls back to a localized string resource, so a settings object with
        // no alert texts still yields a complete dialog.
        if (alertTitleText == null) {
            alertTitleText = fingerprintActivity.getLocalizedString(R.string.enable_fingerprint_alert_title);
        }

        if (alertMessageText == null) {
            alertMessageText = fingerprintActivity.getLocalizedString(R.string.enable_fingerprint_alert_message);
        }

        if (alertCancelButtonText == null) {
            alertCancelButtonText = fingerprintActivity.getLocalizedString(R.string.enable_fingerprint_alert_cancel_text);
        }

        if (alertSettingsButtonText == null) {
            alertSettingsButtonText = fingerprintActivity.getLocalizedString(R.string.enable_fingerprint_alert_settings_text);
        }

        fingerprintActivity.dialog.setTitle(alertTitleText);
        fingerprintActivity.dialog.setMessage(alertMessageText);
        // Both buttons report to the activity, whose onClick sends the positive one to settings
        // and every other to dismissal; setButton on the reused dialog replaces labels from an
        // earlier showing.
        fingerprintActivity.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, alertCancelButtonText, fingerprintActivity);
        fingerprintActivity.dialog.setButton(DialogInterface.BUTTON_POSITIVE, alertSettingsButtonText, fingerprintActivity);
        fingerprintActivity.dialog.show();
    }

    @Override
    public void dismissAlertDialog() {
        fingerprintActivity.dialog.dismiss();
    }

}
