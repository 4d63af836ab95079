/*
 * Runs the action handler's demo mode as a background task, then tells the launch screen's
 * presenter that the work has finished.
 */
package com.sap.cloud.mobile.onboarding.launchscreen;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

/**
 * Task will call method startDemoMode on {@link WelcomeScreenActionHandler} class.
 *
 * @deprecated
 */
@Deprecated
class WelcomeScreenActionHandlerStartDemoTask extends AbstractActionHandlerTask {
    public WelcomeScreenActionHandlerStartDemoTask(@NonNull final Fragment fragment) {
        super(fragment);
    }

    /**
     * The cast requires the handler to implement WelcomeScreenActionHandler; an
     * InterruptedException propagates to the caller.
     */
    @Override
    public void execute() throws InterruptedException {
        ((WelcomeScreenActionHandler) actionHandler).startDemoMode(fragment);
    }

    @Override
    public void after() {
        // This assumes the fragment is hosted by a LaunchScreenActivity, whose presenter is then
        // notified.
        LaunchScreenActivity activity = (LaunchScreenActivity) fragment.getActivity();
        activity.presenter.onBackgroundProcessFinished();
    }
}
