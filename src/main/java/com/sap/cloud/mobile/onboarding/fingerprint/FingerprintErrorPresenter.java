/*
 * Controls the lockout screen through fingerprintState: state 0 keeps the reset button enabled and
 * the progress bar hidden, and state 2 is set while a reset runs, with the button disabled and
 * progress shown. applyConfiguration copies texts from FingerprintErrorSettings into the view and
 * picks enable or disable from the current state. onResetTriggered moves 0 to 2 and starts the
 * reset through the view, and onStartResetFinished moves 2 back to 0. setFingerprintSettings must
 * be called before applyConfiguration or onResetTriggered, since both read fingerprintSettings.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.Settings;

/**
 * FingerprintErrorPresenter acts as the controller for FingerprintErrorActivity. It implements the logic to set up
 * FingerprintErrorActivity and handle its reset requests
 */
@Deprecated
class FingerprintErrorPresenter extends AbstractFingerprintPresenter {
    FingerprintErrorSettings fingerprintSettings;

    FingerprintErrorPresenter(AbstractFingerprintPresenter.AbstractFingerprintView fingerprintErrorView){
        super(fingerprintErrorView);
    }

    @Override protected void applyConfiguration(boolean isNewFragment) {
        this.isNewFragment = isNewFragment;
        // A null text leaves the view's current text in place; only supplied texts overwrite it.
        if(fingerprintSettings.getFingerprintErrorDetailLabel()!= null)
            ((FingerprintErrorView)fingerprintView).setDetailLabelText(fingerprintSettings.getFingerprintErrorDetailLabel());
        if(fingerprintSettings.getFingerprintErrorHeadlineLabel()!= null)
            ((FingerprintErrorView)fingerprintView).setHeadlineLabelText(fingerprintSettings.getFingerprintErrorHeadlineLabel());
        if(fingerprintSettings.getFingerprintErrorResetButtonTitle() != null)
            ((FingerprintErrorView)fingerprintView).setResetButtonText(fingerprintSettings.getFingerprintErrorResetButtonTitle());
        ((FingerprintErrorView)fingerprintView).setResetButtonVisibile(fingerprintSettings.isFingerprintErrorResetEnabled());
        // Any other state, such as 2 while a reset runs, shows the progress bar and keeps the
        // button disabled.
        if (this.fingerprintState == 0) {
            this.enable();
        } else {
            this.disable();
        }
    }

    @Override void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        fingerprintView.actionHandlerTaskOnActivityResult(requestCode, resultCode, resultData);
    }
    @Override Settings getSettings() {return fingerprintSettings;}
    @Override
    protected void disable() {
        // setProgressBarHidden(false) shows the progress bar while reset taps are blocked.
        fingerprintView.setProgressBarHidden(false);
        ((FingerprintErrorView)fingerprintView).setResetButtonEnable(false);
    }

    @Override
    protected void enable() {
        fingerprintView.setProgressBarHidden(true);
        ((FingerprintErrorView)fingerprintView).setResetButtonEnable(true);
    }
    /**
     * The success flag is not used: either outcome returns state 2 to 0 and re-enables the button,
     * and a call in any other state does nothing.
     */
    void onStartResetFinished(boolean isSuccessfulRegister) {
        if (fingerprintState == 2) {
            fingerprintState = 0;
            enable();
        }
    }
    /**
     * Both guards must pass: reset enabled in settings and state 0, so a second tap while the
     * state is 2 is dropped and starts no second task.
     */
    void onResetTriggered() {
        if(fingerprintSettings.isFingerprintErrorResetEnabled()) {
            if (fingerprintState == 0) {
                // The state is set before startReset so a completion callback reaching
                // onStartResetFinished finds 2 and restores the screen.
                fingerprintState = 2;
                disable();
                ((FingerprintErrorView)fingerprintView).startReset();
            }
        }
    }

    protected FingerprintErrorSettings getFingerprintSettings() {return fingerprintSettings;}
    protected void setFingerprintSettings(FingerprintErrorSettings fingerprintSettings) {this.fingerprintSettings = fingerprintSettings;}

    /**
     * Screen calls this presenter needs beyond the base view; FingerprintErrorView implements them
     * against the activity's widgets.
     */
    interface FingerprintErrorView extends AbstractFingerprintPresenter.AbstractFingerprintView{
        void setHeadlineLabelText(String headline);
        void setResetButtonText(String resetButtonTitle);
        void setDetailLabelText(String detail);
        void setResetButtonVisibile(boolean resetEnabled);
        void setResetButtonEnable(boolean enabled);
        void startReset();
    }
}
