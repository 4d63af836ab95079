package com.sap.cloud.mobile.onboarding.passcode;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy;
import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

/**
 * Class to fetch the Passcode policy.
 */
@Deprecated
class PasscodeActionHandlerPolicyTask extends AbstractActionHandlerTask {

	/** The fetched passcode policy. **/
	PasscodePolicy policy = null;

	/**
	 * Create the instance of passcode policy fetching task
	 */
	public PasscodeActionHandlerPolicyTask(Fragment fragment) {
		super(fragment);
	}

	/**
	 * Get the passcode policy delegate method
	 */
	@Override
	public void execute() throws InterruptedException {
		PasscodeActionHandler handler = (PasscodeActionHandler) actionHandler;
		// The policy stays null if the handler returns null, and after() passes that null on
		// unchanged.
		policy = handler.getPasscodePolicy(fragment);
	}

	/**
	 * Call back after the task is complete
	 */
	@Override
	public void after() {
		// Only works when the fragment's activity is a SetPasscodeActivity with a
		// SetPasscodePresenter.
		SetPasscodePresenter presenter = (SetPasscodePresenter) ((SetPasscodeActivity) fragment
				.getActivity()).presenter;
		presenter.afterGetPasscodePolicy(policy);
	}
}
