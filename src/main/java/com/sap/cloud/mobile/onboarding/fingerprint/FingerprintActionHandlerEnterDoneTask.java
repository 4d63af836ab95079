/*
 * Passes the cipher to the FingerprintActionHandler's startDone for the given fragment, then
 * reports to the presenter of the hosting FingerprintActivity. A FingerprintException is held
 * instead of thrown, so after routes it to onStartDoneFailed; otherwise onStartDoneFinished
 * receives the cancelled flag.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

import javax.crypto.Cipher;

@Deprecated
class FingerprintActionHandlerEnterDoneTask extends AbstractActionHandlerTask {
    private static final String TAG = "FingerprintDoneTask";

    private Cipher cipher;

    private FingerprintException exception;

    protected FingerprintActionHandlerEnterDoneTask(Fragment authenticatorFragment, Cipher cipher) {
        super(authenticatorFragment);
        this.cipher = cipher;
    }

    @Override
    public void execute() throws InterruptedException {
        try {
            ((FingerprintActionHandler) actionHandler).startDone(fragment, cipher);
        } catch (FingerprintException e) {
            exception = e;
        }

        // Logged whether or not startDone threw, since the exception is caught above.
        Log.i(TAG, "Passcode checked");
    }

    @Override
    public void after() {
        if (exception == null) {
            ((FingerprintPresenter) ((FingerprintActivity) (fragment.getActivity())).presenter)
                    .onStartDoneFinished(cancelled);
        }
        else {
            ((FingerprintPresenter)((FingerprintActivity)(fragment.getActivity())).presenter)
                    .onStartDoneFailed(exception);
        }
    }
}
