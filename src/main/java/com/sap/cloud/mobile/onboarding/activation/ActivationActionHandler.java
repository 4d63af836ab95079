package com.sap.cloud.mobile.onboarding.activation;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.ActionHandler;

/**
 * The action handler of {@link ActivationActivity}: the application's onboarding through the discovery service.
 * <p>
 * The activity creates it from the class name given in {@link ActivationSettings}; its methods run in a background
 * thread.
 */
@Deprecated
public interface ActivationActionHandler extends ActionHandler {

    /**
     * Starts the onboarding through the discovery service with the e-mail address (or discovery service code) the
     * user entered.
     *
     * @param fragment the fragment running the task, whose activity is the activation screen
     * @param email    the e-mail address or code entered by the user
     * @throws InterruptedException if the onboarding is interrupted, for example when the user goes back
     */
    void startOnboardingWithDiscoveryServiceEmail(Fragment fragment, String email) throws InterruptedException;
}
