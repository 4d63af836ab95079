/*
 * Drives the enable-fingerprint screen through the inherited fingerprintState field, pushing texts
 * and enabled state to an EnableFingerprintView. From state 0 the enable button or the dialog's
 * settings button moves to IN_SETTINGS and opens settings. onActivityResult brings the state back
 * to 0 and then either ends with state 10 when fingerprints are enrolled and the device is secure,
 * or shows the alert.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

@Deprecated
class EnableFingerprintPresenter extends AbstractFingerprintPresenter {

    static final int IN_SETTINGS = 40;

    // Interact with Activity
    interface EnableFingerprintView extends AbstractFingerprintPresenter.AbstractFingerprintView {
        void setEnableHeadlineLabel(String message);

        void setEnableDetailLabel(String message);

        void setEnableButtonTitle(String message);

        void setSkipForNowButtonTitle(String message);

        void setEnableButtonEnabled(boolean enable);

        void startSettings();

        void startAlertDialog(String alertTitleText, String AlertMessageText, String AlertCancelButtonText, String AlertSettingsButtonText);

        void dismissAlertDialog();
    }


    //-------------------------------------------Data -------------------------------------------
    private EnableFingerprintView enableFingerprintView;

    /**
     * Starts as an empty configuration, so applyConfiguration works without
     * setFingerprintSettings; all getters then return null and the layout's own texts stay.
     */
    private EnableFingerprintSettings fingerprintSettings = new EnableFingerprintSettings();

    /**
     * Restored by the activity from its saved bundle before applyConfiguration.
     */
    int fingerprintErrorLabelState = 4;

    String errorMessage;

    //-------------------------------------------Constructor-------------------------------------------
    EnableFingerprintPresenter(EnableFingerprintView fingerview) {
        super(fingerview);
        this.enableFingerprintView = fingerview;
    }

    /**
     * Manually set the Fingerprint settings.
     * Note: must be Instantiated before activty calls applyConfiguration().
     *
     * @param fingerprintSettings Fingerprint Settings.
     */
    protected void setFingerprintSettings(EnableFingerprintSettings fingerprintSettings) {
        this.fingerprintSettings = fingerprintSettings;
    }

    @Override
    protected void applyConfiguration(boolean newFragment) {
        this.isNewFragment = newFragment;

        // A null text leaves whatever the layout already shows.
        if (fingerprintSettings.getEnableButtonTitle() != null) {
            enableFingerprintView.setEnableButtonTitle(fingerprintSettings.getEnableButtonTitle());
        }

        if (fingerprintSettings.getSkipForNowButtonTitle() != null) {
            enableFingerprintView.setSkipForNowButtonTitle(fingerprintSettings.getSkipForNowButtonTitle());
        }

        if (fingerprintSettings.getEnableDetailLabel() != null) {
            enableFingerprintView.setEnableDetailLabel(fingerprintSettings.getEnableDetailLabel());
        }

        if (fingerprintSettings.getEnableHeadlineLabel() != null) {
            enableFingerprintView.setEnableHeadlineLabel(fingerprintSettings.getEnableHeadlineLabel());
        }

        // Any state other than 0 shows the progress bar and disables the enable button.
        if (fingerprintState == 0) {
            enable();
        } else {
            disable();
        }
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only after this presenter opened settings itself and the request code matches;
        // resultCode is ignored because the fingerprint checks below are made directly.
        if (fingerprintState == IN_SETTINGS) {
            if (requestCode == EnableFingerprintActivity.SETTINGS) {
                // Returns to 0 first so that, if the alert is shown, its settings button passes
                // the state-0 guard. Example: enable tap moves 0 to 40, returning without enrolled
                // fingerprints moves 40 to 0 and shows the alert, and its settings button moves 0
                // to 40 again.
                fingerprintState = 0;
                enable();

                if (hasEnrolledFingerprints() && isDeviceSecure()) {
                    fingerprintState = 10;
                    enableFingerprintView.stopFingerprint(false);
                } else {
                    startAlertDialog();
                }
            }

        }
    }

    @Override
    Settings getSettings() {
        return this.fingerprintSettings;
    }

    @Override
    void onBackTriggered() {
        // Acts only in state 0, so skipping while settings are open is ignored; both branches end
        // in state 10 and differ only in the flag, which is true unless fingerprints are enrolled
        // and the device is secure.
        if (fingerprintState == 0) {
            if (hasEnrolledFingerprints() && isDeviceSecure()) { //able to skip
                fingerprintState = 10;
                enableFingerprintView.stopFingerprint(false);
            } else { //able to skip
                fingerprintState = 10;
                enableFingerprintView.stopFingerprint(true);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //                                       ENABLE / DISABLE
    //----------------------------------------------------------------------------------------------
    @Override
    protected void enable() {
        enableFingerprintView.setProgressBarHidden(true);
        enableFingerprintView.setEnableButtonEnabled(true);
    }

    @Override
    protected void disable() {
        enableFingerprintView.setProgressBarHidden(false);
        enableFingerprintView.setEnableButtonEnabled(false);
    }

    //------------------------------------------ButtonTriggered-----------------------------------------

    void enableButtonTriggered() {
        // A second tap cannot open settings twice, because the first tap already moved the state
        // to IN_SETTINGS.
        if (fingerprintState == 0) {
            fingerprintState = IN_SETTINGS;
            enableFingerprintView.startSettings();
        }
    }

    //------------------------------------------Manual Triggered----------------------------------------
    private void startAlertDialog() {
        // Texts may be null; the view substitutes a localized default for each missing one.
        enableFingerprintView.startAlertDialog(
                fingerprintSettings.getAlertTitleText(),
                fingerprintSettings.getAlertMessageText(),
                fingerprintSettings.getAlertCancelButtonText(),
                fingerprintSettings.getAlertSettingsButtonText()
        );
    }

    void onDialogGoSettingsButtonTriggered() {
        if (fingerprintState == 0) {
            fingerprintState = IN_SETTINGS;
            enableFingerprintView.startSettings();
        }
    }

    void onDialogNotNowButtonTriggered() {
        // Leaves the state at 0, so the enable button still works after dismissal.
        enableFingerprintView.dismissAlertDialog();
    }

}
