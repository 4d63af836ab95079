/*
 * Base presenter holding the fingerprint screen's int state and its view. Subclasses supply
 * settings, configuration, enable/disable and activity-result handling. The shared logic is
 * onBackTriggered, which acts as a two-step back: the first press while not ENABLED cancels the
 * work, and a press while ENABLED leaves the screen.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;
import com.sap.cloud.mobile.onboarding.utility.Settings;

import java.util.Objects;

@Deprecated
abstract class AbstractFingerprintPresenter {
    protected final AbstractFingerprintView fingerprintView;
    /**
     * Saved and restored by the activity as a plain int; the values are ENABLED 0, IN_EXECUTE 2
     * and STOPPED 10.
     */
    protected int fingerprintState = ENABLED;
    protected boolean isNewFragment = false;
    static final int ENABLED = 0;
    static final int IN_EXECUTE = 2;
    static final int STOPPED = 10;

    AbstractFingerprintPresenter(AbstractFingerprintView fingerprintView) {
        Objects.requireNonNull(fingerprintView, "Invalid null view for AbstractFingerprintPresenter");
        this.fingerprintView = fingerprintView;
    }

    abstract Settings getSettings();

    abstract void applyConfiguration(boolean flag);

    abstract void enable();

    abstract void disable();

    abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Example: from IN_EXECUTE, the first back resets to ENABLED, re-enables the UI and interrupts
     * the task; a second back sets STOPPED and finishes with a cancelled result.
     */
    void onBackTriggered() {
        if (fingerprintState != ENABLED) {
            fingerprintState = ENABLED;
            enable();
            // interrupt the running action handler task
            fingerprintView.stopTask();
        } else {
            // user navigates back: leave with a cancelled result
            fingerprintState = STOPPED;
            fingerprintView.stopFingerprint(true);
        }
    }

    /**
     * These three checks delegate to the view, which reports false when the needed system service
     * is missing.
     */
    boolean hasEnrolledFingerprints() {
        return fingerprintView.hasEnrolledFingerprints();
    }

    boolean hasEnrolledBiometrics() {
        return fingerprintView.hasEnrolledBiometrics();
    }

    boolean isDeviceSecure() {
        return fingerprintView.isDeviceSecured();
    }

    /**
     * Operations the presenter needs from the activity side: progress, task control via the
     * fragment, finishing, and device capability queries.
     */
    protected interface AbstractFingerprintView {
        void setProgressBarHidden(boolean hidden);

        void startTask(ActionHandlerTask task);

        void stopTask();

        void stopFingerprint(boolean cancelledFlag);

        boolean hasEnrolledFingerprints();

        boolean hasEnrolledBiometrics();

        boolean isDeviceSecured();

        void actionHandlerTaskOnActivityResult(int requestCode, int resultCode, Intent data);
    }
}
