/*
 * Implements the fingerprint view contract by reaching into the activity's fields. Task start,
 * stop and result forwarding go through the weak fragment reference and do nothing if the fragment
 * is gone. Each capability check returns false when the matching system service is null.
 * stopFingerprint is the exit path, setting the result and finishing.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.biometric.BiometricManager;

import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;

@Deprecated
abstract class AbstractFingerprintView implements AbstractFingerprintPresenter.AbstractFingerprintView {
    private AbstractFingerprintActivity abstractFingerprintActivity;

    protected AbstractFingerprintView(AbstractFingerprintActivity fingerprintActivity) {
        this.abstractFingerprintActivity = fingerprintActivity;
    }

    @Override
    public void setProgressBarHidden(boolean hidden) {
        // INVISIBLE keeps the bar's layout space, so surrounding views do not shift.
        abstractFingerprintActivity.progressBar.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void startTask(ActionHandlerTask task) {
        // The reference may have been cleared; a null fragment means the task is silently not
        // started.
        FingerprintFragment fragment = abstractFingerprintActivity.fingerprintFragmentWeakReference.get();
        if (fragment != null) {
            fragment.start(task);
        }
    }

    @Override
    public void stopTask() {
        FingerprintFragment fragment = abstractFingerprintActivity.fingerprintFragmentWeakReference.get();
        if (fragment != null) {
            fragment.interrupt();
        }
    }

    @Override
    public void stopFingerprint(boolean cancelledFlag) {
        // The launching intent is returned as the result data, so the caller gets its own extras
        // back along with the result code.
        abstractFingerprintActivity.setResult(cancelledFlag ? Activity.RESULT_CANCELED : Activity.RESULT_OK, abstractFingerprintActivity.getIntent());
        abstractFingerprintActivity.finish();
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        // Short-circuits to false when the fingerprint service is unavailable.
        return (abstractFingerprintActivity.fingerprintManager != null)
                && (abstractFingerprintActivity.fingerprintManager.hasEnrolledFingerprints());
    }

    @Override
    public boolean hasEnrolledBiometrics(){
        // Only BIOMETRIC_SUCCESS counts; any other code from canAuthenticate, such as no hardware
        // or nothing enrolled, gives false.
        return (abstractFingerprintActivity.biometricManager != null)
                && (abstractFingerprintActivity.biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS);
    }


    @Override
    public boolean isDeviceSecured() {
        // True only when the keyguard service exists and reports a secured lock screen.
        return (abstractFingerprintActivity.keyguardManager != null)
                && (abstractFingerprintActivity.keyguardManager.isDeviceSecure());
    }

    @Override
    public void actionHandlerTaskOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the fragment's task receive results of activities it launched.
        FingerprintFragment fragment = abstractFingerprintActivity.fingerprintFragmentWeakReference.get();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
