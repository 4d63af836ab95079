/*
 * Background step for setting a passcode. It asks the validation action handler whether the new
 * passcode is acceptable, then reports success or the validation failure to the
 * SetPasscodeActivity presenter.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

/**
 * Class to perform Passcode validation.
 * 
 * @see PasscodeActivity
 */
@Deprecated
class PasscodeActionHandlerSetDoneTask extends AbstractActionHandlerTask {

	private final static String TAG = "SetDoneTask";

	private char[] passcode;
	private Exception exception;

	public PasscodeActionHandlerSetDoneTask(Fragment fragment, char[] passcode) {
		super(fragment);
		this.passcode = passcode;
	}

	@Override
	public void execute() throws InterruptedException {
		try {
			// Unlike the other passcode tasks, the handler is cast to
			// PasscodeValidationActionHandler, so the set action needs a handler of that type.
			PasscodeValidationActionHandler handler = (PasscodeValidationActionHandler) actionHandler;
			handler.validate(getFragment(), passcode);
		} catch (PasscodeValidationException e) {
			exception = e;
			Log.e(TAG, "Passcode validation error", e);
		}
	}

	@Override
	public void after() {
		// A null exception means validation passed, so onStartDoneFinished gets the cancelled
		// flag; otherwise onStartDoneFailed gets the caught exception.
		if (exception == null) {
			((SetPasscodeActivity) fragment.getActivity()).presenter
					.onStartDoneFinished(cancelled);
		} else {
			((SetPasscodeActivity) fragment.getActivity()).presenter
					.onStartDoneFailed(exception);
		}
	}
}
