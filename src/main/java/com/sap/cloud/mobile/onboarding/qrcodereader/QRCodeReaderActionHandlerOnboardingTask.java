package com.sap.cloud.mobile.onboarding.qrcodereader;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.launchscreen.WelcomeScreenActionHandler;
import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

/**
 * A subclass of {@link AbstractActionHandlerTask} to perform onboarding on the action handler after the
 * onboarding was confirmed by the application user. This overrides {@link AbstractActionHandlerTask#execute()}
 * to call the action handler's {@link WelcomeScreenActionHandler#startStandardOnboarding(Fragment)} method.
 */
@Deprecated
public class QRCodeReaderActionHandlerOnboardingTask extends AbstractActionHandlerTask {

    public QRCodeReaderActionHandlerOnboardingTask(Fragment fragment) {
        super(fragment);
    }

    /*
     * Calls the action handler's startStandardOnboarding method
     */
    @Override
    public void execute() throws InterruptedException {
        ((WelcomeScreenActionHandler) actionHandler).startStandardOnboarding(fragment);
    }

    /*
     * Calls the presenter's onOnboardingFinished() with the cancellation state
     */
    @Override
    public void after() {
        // The fragment may be detached when the task finishes, so getActivity() can be null and
        // the presenter is then not notified. The cast assumes the fragment lives in a
        // QRCodeConfirmActivity.
        QRCodeConfirmActivity activity = (QRCodeConfirmActivity) fragment.getActivity();
        if (activity != null) {
            activity.presenter.onOnboardingFinished(cancelled);
        }
    }
}
