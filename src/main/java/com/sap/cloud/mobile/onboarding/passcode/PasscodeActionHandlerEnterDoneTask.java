/*
 * Background step for the enter-passcode screen. It passes the typed passcode and the presenter's
 * input mode to shouldTryPasscode and records any validation exception. In after() it reports
 * either success, with the cancelled flag, or the recorded failure to the EnterPasscodeActivity
 * presenter.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

/**
 * Class to pass Passcode validation.
 *
 * @see PasscodeActivity
 */
@Deprecated
public class PasscodeActionHandlerEnterDoneTask extends AbstractActionHandlerTask {

    private final static String TAG = "EnterDoneTask";

    private char[] passcode;
    private Exception exception;

    public PasscodeActionHandlerEnterDoneTask(Fragment fragment,
                                              char[] passcode) {
        super(fragment);
        this.passcode = passcode;
    }

    @Override
    public void execute() throws InterruptedException {
        try {
            // Assumes the fragment is attached to an EnterPasscodeActivity whose presenter is an
            // EnterPasscodePresenter; otherwise these casts throw ClassCastException.
            PasscodeInputMode inputMode = ((EnterPasscodePresenter) ((EnterPasscodeActivity) fragment
                    .getActivity()).presenter).getInputMode();
            ((PasscodeActionHandler) actionHandler).shouldTryPasscode(passcode, inputMode, fragment);
            Log.i(TAG, "Passcode checked");
        } catch (PasscodeValidationFailedToMatchException e) {
            exception = e;
            Log.e(TAG, "Passcode failed to match validation error", e);
            // Zero remaining tries is accepted, but a negative count is rejected: exception is
            // already set, yet the IllegalArgumentException leaves execute instead of returning
            // normally.
            if (e.getTriesRemaining() < 0) {
                throw new IllegalArgumentException(
                        "Number of remaining attempts is negativ", e);
            }
        } catch (PasscodeValidationException e) {
            exception = e;
            Log.e(TAG, "Passcode validation error", e);
        }
    }

    @Override
    public void after() {
        // A null exception means the handler accepted the passcode without throwing.
        if (exception == null) {
            ((EnterPasscodeActivity) fragment.getActivity()).presenter
                    .onStartDoneFinished(cancelled);
        } else {
            ((EnterPasscodeActivity) fragment.getActivity()).presenter
                    .onStartDoneFailed(exception);
        }
    }
}
