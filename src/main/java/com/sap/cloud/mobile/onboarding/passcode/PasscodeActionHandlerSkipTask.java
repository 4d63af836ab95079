package com.sap.cloud.mobile.onboarding.passcode;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

/**
 * Class to skip passcode
 * 
 * @see PasscodeActivity
 */
@Deprecated
class PasscodeActionHandlerSkipTask extends AbstractActionHandlerTask {

	public PasscodeActionHandlerSkipTask(Fragment fragment) {
		super(fragment);
	}

	/**
	 * Delegate method for the skip button action
	 */	
	@Override
	public void execute() throws InterruptedException {
		PasscodeActionHandler handler = (PasscodeActionHandler) actionHandler;
		// Any exception from the handler is not caught here.
		handler.didSkipPasscodeSetup(fragment);
	}

	/**
	 * Callback after the skip button action is complete
	 */
	@Override
	public void after() {
		SetPasscodePresenter presenter = (SetPasscodePresenter) ((SetPasscodeActivity) fragment
				.getActivity()).presenter;
		// Passes only whether the task was cancelled to the presenter.
		presenter.onStartSkipFinished(cancelled);
	}
}
