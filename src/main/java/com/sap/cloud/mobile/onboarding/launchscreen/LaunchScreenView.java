/*
 * Connects the presenter's view contract to a LaunchScreenActivity, so the presenter can drive the
 * screen without touching Android widgets. Label, image, footnote, button and progress-bar calls
 * write straight to the activity's widgets. Content pages are added to the view flipper, and
 * flipping is then started with animations and an interval. The task methods all fetch the
 * fragment from actionHandlerTaskFragment first: creating a task returns null when it is absent,
 * and starting or stopping does nothing. Navigation hands control to the activation screen through
 * an intent.
 */
package com.sap.cloud.mobile.onboarding.launchscreen;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.onboarding.activation.ActivationSettings;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;
import com.sap.cloud.mobile.onboarding.utility.OnboardingType;

@Deprecated
final class LaunchScreenView implements LaunchScreenPresenter.LaunchScreenView {

    /**
     * Set once by the constructor; every method reads the activity's widgets and helpers through
     * it.
     */
    private LaunchScreenActivity launchScreenActivity;

    LaunchScreenView(LaunchScreenActivity launchScreenActivity) {
        this.launchScreenActivity = launchScreenActivity;
    }

    @Override
    public void setHeadlineLabel(String label) {
        launchScreenActivity.headlineLabel.setText(label);
    }

    @Override
    public void setPrimaryButtonLabel(String label) {
        launchScreenActivity.primaryButton.setText(label);
    }

    @Override
    public void setDemoButtonLabel(String label) {
        launchScreenActivity.demoButton.setText(label);
    }

    @Override
    public void populateViewFlipper() {
        // Each call adds one more page, the view returned by getInflatedContentView, and the
        // flipper cycles through all pages added so far.
        launchScreenActivity.viewFlipper.addView(launchScreenActivity.getInflatedContentView());
    }

    @Override
    public void setImageResource(int id) {
        launchScreenActivity.getLaunchScreenImageView().setImageResource(id);
    }

    @Override
    public void setTitleLabel(String text) {
        launchScreenActivity.getLaunchScreenTitleLabel().setText(text);
    }

    @Override
    public void setDescriptionLabel(String text) {
        launchScreenActivity.getLaunchScreenDescriptionLabel().setText(text);
    }

    @Override
    public void setImageHide() {
        // GONE also frees the image's layout space, unlike the INVISIBLE used below for the
        // footnote, demo button and progress bar, which keeps their space.
        launchScreenActivity.getLaunchScreenImageView().setVisibility(View.GONE);
    }

    @Override
    public void setImageVisible() {
        launchScreenActivity.getLaunchScreenImageView().setVisibility(View.VISIBLE);
    }

    @Override
    public void setFootnoteUrls(String urlTermsOfService, String urlPrivacy) {
        launchScreenActivity.footnoteLabel.setText(launchScreenActivity.getLinkableUrl(urlTermsOfService, urlPrivacy));
        // A TextView needs a movement method before the links in its text react to taps.
        launchScreenActivity.footnoteLabel.setMovementMethod(launchScreenActivity.getLinkedMovementInstance());
    }

    @Override
    public void hideFootnote() {
        launchScreenActivity.footnoteLabel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setViewFlipper(int interval) {
        // The animations are set before startFlipping, so the very first switch already slides.
        launchScreenActivity.viewFlipper.setInAnimation(launchScreenActivity.setViewFlipperInRightAnimation());
        launchScreenActivity.viewFlipper.setOutAnimation(launchScreenActivity.setViewFlipperOutLeftAnimation());

        // ViewFlipper takes the interval in milliseconds, so 4000 switches pages every four
        // seconds.
        launchScreenActivity.viewFlipper.setFlipInterval(interval);
        launchScreenActivity.viewFlipper.startFlipping();
    }

    @Override
    public ActionHandlerTask createCustomOnboarding() {
        // When get() yields no fragment, this returns null, and the caller must check for it
        // before starting the task.
        ActionHandlerTaskFragment actionHandlerTaskFragment = launchScreenActivity.actionHandlerTaskFragment.get();

        if (actionHandlerTaskFragment != null) {
            final WelcomeScreenActionHandlerStandardOnboardingTask task = new WelcomeScreenActionHandlerStandardOnboardingTask(actionHandlerTaskFragment);
            // The task needs the activity's handler because its execute casts the handler to
            // WelcomeScreenActionHandler.
            task.setActionHandler(launchScreenActivity.getActionHandler());
            return task;
        }

        return null;
    }

    @Override
    public ActionHandlerTask createDemoMode() {
        ActionHandlerTaskFragment actionHandlerTaskFragment = launchScreenActivity.actionHandlerTaskFragment.get();

        if (actionHandlerTaskFragment != null) {
        final WelcomeScreenActionHandlerStartDemoTask task = new WelcomeScreenActionHandlerStartDemoTask(actionHandlerTaskFragment);
        task.setActionHandler(launchScreenActivity.getActionHandler());
        return task;
        }
        return null;
    }

    @Override
    public void startTask(@NonNull final ActionHandlerTask task) {
        // With no fragment, nothing is started and no error is raised.
        ActionHandlerTaskFragment actionHandlerTaskFragment = launchScreenActivity.actionHandlerTaskFragment.get();
        if (actionHandlerTaskFragment != null) {
            actionHandlerTaskFragment.start(task);
        }
    }

    @Override
    public void stopTask() {
        ActionHandlerTaskFragment actionHandlerTaskFragment = launchScreenActivity.actionHandlerTaskFragment.get();
        if (actionHandlerTaskFragment != null) {
            actionHandlerTaskFragment.interrupt();
        }
    }

    @Override
    public void stopWelcomeScreen(int result, Intent data) {
        // The result and data go back to whoever started this activity, and finish then closes the
        // screen.
        launchScreenActivity.setResult(result, data);
        launchScreenActivity.finish();
    }

    @Override
    public void setPrimaryActionEnabled(boolean b) {
        launchScreenActivity.primaryButton.setEnabled(b);
    }

    @Override
    public void setDemoActionEnabled(boolean b) {
        launchScreenActivity.demoButton.setEnabled(b);
    }

    @Override
    public void setDemoButtonHidden(boolean b) {
        // True keeps the button's space but hides it; false shows it again.
        launchScreenActivity.demoButton.setVisibility(b ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setProgressBarHidden(boolean b) {
        launchScreenActivity.progressBar.setVisibility(b ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void navigateToActivation(OnboardingType type) {
        // Builds on the intent from getCopyIntent, so the extras it carries go along to the
        // activation screen.
        final Intent intent = launchScreenActivity.getCopyIntent();
        // The target is named by its class-name string within this app's package, not by a class
        // reference.
        intent.setComponent(new ComponentName(launchScreenActivity.getPackageName(), "com.sap.cloud.mobile.onboarding.activation.ActivationActivity"));

        ActivationSettings activationSettings = new ActivationSettings();
        // Only the handler's class name goes into the settings, not the handler object.
        activationSettings.setActionHandler(launchScreenActivity.getActionHandler().getClass().getName());
        activationSettings.setActivationType(type);

        activationSettings.saveToIntent(intent);

        // The activation result comes back to the activity's onActivityResult under request code
        // 150.
        launchScreenActivity.startActivityForResult(intent, 150);
    }
}
