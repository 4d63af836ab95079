/*
 * Runs the discovery-service onboarding step: execute passes the fragment and the email text typed
 * in its ActivationActivity to the ActivationActionHandler, and after reports completion to that
 * activity's presenter.
 */
package com.sap.cloud.mobile.onboarding.activation;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

@Deprecated
class ActivationActionHandlerDiscoveryServiceTask extends AbstractActionHandlerTask {

    public ActivationActionHandlerDiscoveryServiceTask(Fragment fragment) {
        super(fragment);
    }

    /**
     * The fragment must be attached to an ActivationActivity, or the casts here and in after fail.
     */
    @Override
    public void execute() throws InterruptedException  {
        ((ActivationActionHandler)actionHandler).startOnboardingWithDiscoveryServiceEmail(fragment,
            ((ActivationActivity)fragment.getActivity()).emailAddress.getText().toString());
    }

    @Override
    public void after() {
        ((ActivationActivity)fragment.getActivity()).presenter.onBackgroundProcessFinished();
    }
}
