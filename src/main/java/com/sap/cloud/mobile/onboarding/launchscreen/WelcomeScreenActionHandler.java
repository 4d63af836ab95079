package com.sap.cloud.mobile.onboarding.launchscreen;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.activation.ActivationActionHandler;

/**
 * The action handler of {@link LaunchScreenActivity}: the application's standard onboarding and demo mode.
 * <p>
 * The launch screen hands its handler's class name on to the activation screen, so the handler also carries the
 * discovery service onboarding of {@link ActivationActionHandler}. Its methods run in a background thread.
 */
@Deprecated
public interface WelcomeScreenActionHandler extends ActivationActionHandler {

    /**
     * Starts the application's standard onboarding.
     *
     * @param fragment the fragment running the task
     * @throws InterruptedException if the onboarding is interrupted, for example when the user goes back
     */
    void startStandardOnboarding(Fragment fragment) throws InterruptedException;

    /**
     * Starts the application in demo mode.
     *
     * @param fragment the fragment running the task
     * @throws InterruptedException if the demo start is interrupted, for example when the user goes back
     */
    void startDemoMode(Fragment fragment) throws InterruptedException;
}
