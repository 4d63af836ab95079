/*
 * Background step that hands an entered confirmation passcode to the passcode action handler,
 * along with the input mode taken from the hosting confirm activity's presenter, then reports the
 * outcome back to that presenter.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

/**
 * Class to perform Passcode validation.
 * 
 * @see PasscodeActivity
 */
@Deprecated
class PasscodeActionHandlerConfirmDoneTask extends AbstractActionHandlerTask {

	private char[] passcode;
	private Exception exception;

	public PasscodeActionHandlerConfirmDoneTask(Fragment fragment,
			char[] passcode) {
		super(fragment);
		this.passcode = passcode;
	}

	@Override
	public void execute() throws InterruptedException {
		try {
			PasscodeActionHandler handler = (PasscodeActionHandler) actionHandler;
			PasscodeInputMode inputMode = ((ConfirmPasscodePresenter) ((ConfirmPasscodeActivity) fragment
					.getActivity()).presenter).getInputMode();
			handler.shouldTryPasscode(passcode, inputMode, fragment);
		} catch (PasscodeValidationException e) {
			exception = e;
		}
	}

	@Override
	public void after() {
		if (exception == null) {
			((ConfirmPasscodeActivity) fragment.getActivity()).presenter
					.onStartDoneFinished(cancelled);
		} else {
			((ConfirmPasscodeActivity) fragment.getActivity()).presenter
					.onStartDoneFailed(exception);
		}
	}
}
