/*
 * Runs the launch screen as a small state machine over WelcomeScreenState. ENABLED accepts button
 * presses, IN_STANDARD and IN_DEMO mean an action-handler task is running, and IN_ACTIVATION means
 * an activation screen was started for a result. applyConfiguration must follow
 * setLaunchScreenSettings and any setState. It fills labels, builds one flipper page per feature,
 * chooses the footnote, and enables or disables controls for the current state, re-creating a
 * running task when the task fragment is new. Button, back, resume, result and finish events then
 * move the state and toggle controls, with all UI work going through the LaunchScreenView
 * interface.
 */
package com.sap.cloud.mobile.onboarding.launchscreen;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;
import com.sap.cloud.mobile.onboarding.utility.OnboardingType;

import java.util.Objects;

@Deprecated
final class LaunchScreenPresenter {

    /**
     * Message for every settings validation failure in setupFeaturesContent.
     */
    private static final String INVALID_SETTINGS = "Settings is not valid";
    /**
     * Starts as default settings so getters work before setLaunchScreenSettings; the activity's
     * getActionHandler also reads this field directly.
     */
    LaunchScreenSettings launchScreenSettings = new LaunchScreenSettings();
    private WelcomeScreenState state = WelcomeScreenState.ENABLED;
    private final LaunchScreenView launchScreenView;
    /**
     * Remembered from applyConfiguration so that onResume knows whether a restored task needs
     * restarting.
     */
    private boolean isNewFragment = false;

    LaunchScreenPresenter(@NonNull final LaunchScreenView launchScreenView) {
        Objects.requireNonNull(launchScreenView, "Invalid null view for LaunchScreenPresenter");

        this.launchScreenView = launchScreenView;
    }

    WelcomeScreenState getState() {
        return this.state;
    }

    void setState(final WelcomeScreenState state) {
        this.state = state;
    }

    void setLaunchScreenSettings(@NonNull final LaunchScreenSettings launchScreenSettings) {
        this.launchScreenSettings = launchScreenSettings;
    }

    void applyConfiguration(final boolean isNewFragment) {
        this.isNewFragment = isNewFragment;

        // Collect strings from settings and add them to custom views
        if (this.launchScreenSettings.getLaunchScreenHeadline() != null) {
            this.launchScreenView.setHeadlineLabel(this.launchScreenSettings.getLaunchScreenHeadline());
        }
        if (this.launchScreenSettings.getLaunchScreenPrimaryButton() != null) {
            this.launchScreenView.setPrimaryButtonLabel(this.launchScreenSettings.getLaunchScreenPrimaryButton());
        }
        if (this.launchScreenSettings.getLaunchScreenDemoButton() != null) {
            this.launchScreenView.setDemoButtonLabel(this.launchScreenSettings.getLaunchScreenDemoButton());
        }
        // Setup features content
        this.setupFeaturesContent();

        // Setup footnote
        if ((this.launchScreenSettings.getLaunchScreenUrlTermsOfService() != null) || this.launchScreenSettings.getLaunchScreenUrlPrivacy() != null) {
            this.launchScreenView.setFootnoteUrls(this.launchScreenSettings.getLaunchScreenUrlTermsOfService(), this.launchScreenSettings.getLaunchScreenUrlPrivacy());
         } else {
            this.launchScreenView.hideFootnote();
        }

        // IN_STANDARD and IN_DEMO keep controls disabled. When the task fragment was just created,
        // a fresh task is built and registered with its fragment for restoring, not started
        // directly. IN_ACTIVATION falls into the final disable branch.
        if (this.state == WelcomeScreenState.ENABLED) {
            enable();
        } else if (this.state == WelcomeScreenState.IN_STANDARD) {
            disable();
            if(isNewFragment) {
                final ActionHandlerTask actionHandlerTask = launchScreenView.createCustomOnboarding();
                // The task's fragment is cast to ActionHandlerTaskFragment so the task can be
                // registered with it.
                final ActionHandlerTaskFragment actionHandlerTaskFragment = (ActionHandlerTaskFragment) actionHandlerTask.getFragment();
                actionHandlerTaskFragment.restoreTask(actionHandlerTask);
            }
        } else if (this.state == WelcomeScreenState.IN_DEMO) {
            disable();
            if(isNewFragment) {
                final ActionHandlerTask actionHandlerTask = launchScreenView.createDemoMode();
                final ActionHandlerTaskFragment actionHandlerTaskFragment = (ActionHandlerTaskFragment) actionHandlerTask.getFragment();
                actionHandlerTaskFragment.restoreTask(actionHandlerTask);
            }
        } else {
            disable();
        }

        // Demo button visibility follows the settings alone, whatever the state.
        this.launchScreenView.setDemoButtonHidden(!this.launchScreenSettings.isDemoAvailable());
    }

    /**
     * Prepare images, descriptions and texts here.
     */
    private void setupFeaturesContent() {
        // Null arrays count as empty; if all three are null, no page is filled and no flipper is
        // set up.
        int[] imgIds = launchScreenSettings.getLaunchScreenImages() == null ? new int[0] : this.launchScreenSettings.getLaunchScreenImages();
        String[] titles = launchScreenSettings.getLaunchScreenTitles() == null ? new String[0] : this.launchScreenSettings.getLaunchScreenTitles();
        String[] descriptions = launchScreenSettings.getLaunchScreenDescriptions() == null ? new String[0] : this.launchScreenSettings.getLaunchScreenDescriptions();
        // Lengths must match. For example, 3 images, 3 titles and 2 descriptions throw before any
        // page is touched.
        if (imgIds.length != titles.length || imgIds.length != descriptions.length) {
            throw new IllegalArgumentException(INVALID_SETTINGS);
        }

        for (int i = 0; i < imgIds.length; i++) {
            // A null entry throws partway through the loop, after the earlier pages have already
            // been filled.
            if (titles[i] == null || descriptions[i] == null) {
                throw new IllegalArgumentException(INVALID_SETTINGS);
            }
            // Feature 0 is written into the view's existing last page; each later feature first
            // asks the view to append a page.
            if (i > 0) {
                // Add a new section for this content
                this.launchScreenView.populateViewFlipper();
            }
            // An id of 0 means "no image" and hides the image view for that page.
            if (imgIds[i] == 0) {
                this.launchScreenView.setImageHide();
            } else {
                this.launchScreenView.setImageVisible();
                this.launchScreenView.setImageResource(imgIds[i]);
            }
            this.launchScreenView.setTitleLabel(titles[i]);
            this.launchScreenView.setDescriptionLabel(descriptions[i]);
        }

        // Set ViewFlipper only if there is more than one feature
        if (imgIds.length > 1) {
            // Only two or more features start flipping, at the interval from the settings.
            this.launchScreenView.setViewFlipper(launchScreenSettings.getLaunchScreenAnimationInterval());
        }

    }

    private void enable() {
        this.launchScreenView.setPrimaryActionEnabled(true);
        // Demo is re-enabled only when the settings make it available.
        this.launchScreenView.setDemoActionEnabled(this.launchScreenSettings.isDemoAvailable());
        this.launchScreenView.setProgressBarHidden(true);
    }

    private void disable() {
        this.launchScreenView.setPrimaryActionEnabled(false);
        this.launchScreenView.setDemoActionEnabled(false);
        // The progress bar is shown whenever the controls are disabled.
        this.launchScreenView.setProgressBarHidden(false);
    }

    void onPrimaryActionTriggered() {
        // Presses outside ENABLED are ignored, so repeated clicks cannot start a second task or
        // activation.
        if (this.state == WelcomeScreenState.ENABLED) {
            if (this.launchScreenSettings.getWelcomeScreenType() == OnboardingType.STANDARD_ONBOARDING) {
                this.state = WelcomeScreenState.IN_STANDARD;
                disable();
                final ActionHandlerTask actionHandlerTask = launchScreenView.createCustomOnboarding();
                launchScreenView.startTask(actionHandlerTask);
            } else {
                // The activation path leaves the controls enabled and waits in IN_ACTIVATION for
                // onActivationScreenActivityResult.
                this.state = WelcomeScreenState.IN_ACTIVATION;
                launchScreenView.navigateToActivation(this.launchScreenSettings.getWelcomeScreenType());
            }
        }
    }

    void onDemoModeTriggered() {
        switch (this.state) {
            case ENABLED:
                // If demo is unavailable, the state stays ENABLED and nothing starts.
                if (this.launchScreenSettings.isDemoAvailable()) {
                    this.state = WelcomeScreenState.IN_DEMO;
                    disable();
                    final ActionHandlerTask actionHandlerTask = launchScreenView.createDemoMode();
                    launchScreenView.startTask(actionHandlerTask);
                }
                break;
            default:
                break;
        }
    }

    void onBackgroundProcessFinished() {
        // Only the two task states return to ENABLED; ENABLED and IN_ACTIVATION are left
        // unchanged.
        switch (this.state) {
            case IN_DEMO:
            case IN_STANDARD:
                this.state = WelcomeScreenState.ENABLED;
                enable();
                break;
            default:
                break;
        }
    }

    void onActivationScreenActivityResult(final int resultCode, final Intent data) {
        if (this.state == WelcomeScreenState.IN_ACTIVATION) {
            // Any activation result returns to ENABLED. Only RESULT_OK then closes the launch
            // screen, passing on that result and data; otherwise the user stays here.
            this.state = WelcomeScreenState.ENABLED;
            enable();

            if (resultCode == Activity.RESULT_OK) {
                this.state = WelcomeScreenState.ENABLED;
                launchScreenView.stopWelcomeScreen(resultCode, data);
            }
        }
    }

    void onBackTriggered() {
        // In ENABLED, back closes the screen as cancelled. In a task state, it stops the task and
        // re-enables the controls. In IN_ACTIVATION, it does nothing.
        switch (this.state) {
            case ENABLED:
                launchScreenView.stopWelcomeScreen(Activity.RESULT_CANCELED, null);
                break;

            case IN_DEMO:
            case IN_STANDARD:
                this.state = WelcomeScreenState.ENABLED;
                enable();
                launchScreenView.stopTask();
                break;
            default:
                break;
        }
    }

    void onResume(@NonNull final ActionHandlerTaskFragment actionHandlerTaskFragment) {

        // Acts only after a new fragment was created in applyConfiguration. Only IN_DEMO restarts
        // the restored task; an IN_STANDARD task stays registered but is not restarted here.
        if(this.isNewFragment) {
            switch (this.state) {
                case IN_DEMO:
                    actionHandlerTaskFragment.restartRestoredTask();
                    break;
                default:
                    break;
            }
        }
    }

    interface LaunchScreenView {
        void populateViewFlipper();

        void setImageVisible();

        void setImageHide();

        void setImageResource(int launchScreenImage);

        void setTitleLabel(String title);

        void setDescriptionLabel(String description);

        void setViewFlipper(int interval);

        void setHeadlineLabel(String headlineLabel);

        void setPrimaryButtonLabel(String primaryButtonLabel);

        void setDemoButtonLabel(String demoButtonLabel);

        void setFootnoteUrls(String termsOfServiceUrl, String privacyUrl);

        void setProgressBarHidden(boolean hidden);

        void setPrimaryActionEnabled(boolean enable);

        void setDemoActionEnabled(boolean enable);

        void setDemoButtonHidden(boolean hidden);

        void hideFootnote();

        void navigateToActivation(OnboardingType welcomeScreenType);

        ActionHandlerTask createCustomOnboarding();

        ActionHandlerTask createDemoMode();

        void startTask(ActionHandlerTask actionHandlerTask);

        void stopTask();

        void stopWelcomeScreen(int result, Intent data);
    }

    /**
     * Stored in the saved-instance bundle as a Serializable under the activity's PRESENTER_STATE
     * key.
     */
    protected enum WelcomeScreenState {
        ENABLED, IN_ACTIVATION, IN_STANDARD, IN_DEMO
    }
}
