package com.sap.cloud.mobile.onboarding.launchscreen;

import androidx.fragment.app.Fragment;

/**
 * Default implementation of {@link WelcomeScreenActionHandler} interface; every action throws
 * {@link UnsupportedOperationException}.
 * Inherit this class if you need only start demo mode or standard onboarding.
 * @deprecated
 */
@Deprecated
public class WelcomeScreenActionHandlerImpl implements WelcomeScreenActionHandler {

    private static final String TAG = "WelcomeScreenAHandler";

    @Override
    public void startStandardOnboarding(final Fragment fragment) throws InterruptedException {
        // Subclasses override only the actions they support; any action left as is throws when it
        // is invoked.
        throw new UnsupportedOperationException("startStandardOnboarding not implemented");
    }

    @Override
    public void startDemoMode(final Fragment fragment) throws InterruptedException {
        throw new UnsupportedOperationException("createDemoMode not implemented");
    }

    @Override
    public void startOnboardingWithDiscoveryServiceEmail(final Fragment fragment, String email) throws InterruptedException {
        throw new UnsupportedOperationException("startOnboardingWithDiscoveryServiceEmail not implemented");
    }
}
