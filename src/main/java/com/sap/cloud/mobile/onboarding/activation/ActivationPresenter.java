/*
 * Drives an activation screen through an ActivationView, deciding which controls to show and
 * enable from the onboarding type in ActivationSettings. It also tracks whether the screen is
 * idle, waiting on the QR code reader, or running discovery. The screen supplies settings with
 * setActivationSettings and then calls applyConfiguration to lay out titles, instructions and
 * buttons. Button and back events then move the state from ENABLED to IN_QR_CODE or IN_DISCOVERY
 * and disable the controls. onActivityResult, onBackgroundProcessFinished or back return it to
 * ENABLED and re-enable them. The state field gates most handlers, which act only while it is
 * ENABLED, and getState/setState expose it so applyConfiguration can honour a state set from
 * outside.
 */
package com.sap.cloud.mobile.onboarding.activation;

import android.app.Activity;
import android.content.Intent;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;
import com.sap.cloud.mobile.onboarding.utility.OnboardingType;

/**
 * Holds one view, fixed at construction, and one settings object that starts as a default
 * ActivationSettings and can be replaced through setActivationSettings.
 */
@Deprecated
final class ActivationPresenter {
    private final ActivationView view;
    /**
     * Package-visible and replaceable; every switch below reads its activation type, so a null
     * settings object or a null type makes those switches throw NullPointerException.
     */
    ActivationSettings settings;
    /**
     * Starts ENABLED; the other two values mean an external screen or task is pending and the
     * type's controls have been disabled.
     */
    private ActivationScreenState state;

    /**
     * The other fields are assigned before the null check, but a null view still fails
     * construction with IllegalArgumentException, so a built presenter never holds a null view.
     */
    ActivationPresenter(ActivationView view) {
        this.state = ActivationScreenState.ENABLED;
        this.settings = new ActivationSettings();

        if (view == null) {
            throw new IllegalArgumentException("Invalid null view for ActivationPresenter");
        }

        this.view = view;
    }

    /**
     * Back closes the screen with RESULT_CANCELED when idle, or else unwinds the current sub-step.
     * In the QR code paths and in the combined type it returns to ENABLED and re-enables the
     * controls. Standard onboarding throws IllegalStateException, as does any state not listed for
     * a type, for example IN_QR_CODE under mail onboarding.
     */
    public void onBackTriggered() {
        switch (settings.getActivationType()) {
            case STANDARD_ONBOARDING:
                throw new IllegalStateException("Activation screen type is " + settings.getActivationType().toString());
            case BARCODE_ONBOARDING:
                switch (state) {
                    case ENABLED:
                        this.view.stopActivationScreen(Activity.RESULT_CANCELED, null);
                        break;
                    case IN_QR_CODE:
                        state = ActivationScreenState.ENABLED;
                        enable();
                        // do nothing else here
                        break;
                    default:
                        throw new IllegalStateException("Activation screen state: + " + state.toString());
                }

                break;
            case DISCOVERY_SERVICE_ONBOARDING:
                switch (state) {
                    case ENABLED:
                        this.view.stopActivationScreen(Activity.RESULT_CANCELED, null);
                        break;
                    case IN_DISCOVERY:
                        // The state stays IN_DISCOVERY here; it only returns to ENABLED when
                        // onBackgroundProcessFinished is called.
                        this.view.stopTask();
                        break;
                    default:
                        throw new IllegalStateException("Activation screen state: + " + state.toString());
                }

                break;
            case BARCODE_OR_DISCOVERY_SERVICE_ONBOARDING:
                switch (state) {
                    case ENABLED:
                        this.view.stopActivationScreen(Activity.RESULT_CANCELED, null);
                        break;
                    case IN_QR_CODE:
                        // Backing out of a chosen sub-step re-shows the choice buttons; the screen
                        // itself stays open.
                        state = ActivationScreenState.ENABLED;
                        enable();
                        // do nothing else here
                        break;
                    case IN_DISCOVERY:
                        state = ActivationScreenState.ENABLED;
                        enable();
                        // do nothing else here
                        break;
                    default:
                        throw new IllegalStateException("Activation screen state: + " + state.toString());
                }

                break;
            case ACTIVATION_MAIL_ONBOARDING:
                switch (state) {
                    case ENABLED:
                        this.view.stopActivationScreen(Activity.RESULT_CANCELED, null);
                        break;
                    default:
                        throw new IllegalStateException("Activation screen state: + " + state.toString());
                }

                break;
            default:
                throw new IllegalStateException("Activation screen type is " + settings.getActivationType().toString());
        }
    }

    /**
     * Starts discovery only when idle, the type is discovery-service onboarding and the entered
     * text passes validateEmailOrCode; otherwise the tap is ignored. The state is set and controls
     * disabled before the task starts, so a second tap while it runs fails the ENABLED check.
     */
    void onDiscoveryButtonTriggered() {
        if (state == ActivationScreenState.ENABLED) {
            if (settings.getActivationType() == OnboardingType.DISCOVERY_SERVICE_ONBOARDING) {
                if (this.view.getEmailAddress().length() > 0) {
                    if (validateEmailOrCode()) {
                        state = ActivationScreenState.IN_DISCOVERY;
                        disable();
                        ActionHandlerTask task = this.view.createOnboardingWithDiscoveryService();
                        this.view.startTask(task);
                    }
                }
            }
        }
    }

    /**
     * Only the combined type uses this; discovery runs on a separate screen whose result comes
     * back through onActivityResult, which resets the state.
     */
    void onChooseDiscoveryButtonTriggered() {
        if (state == ActivationScreenState.ENABLED) {
            if (settings.getActivationType() == OnboardingType.BARCODE_OR_DISCOVERY_SERVICE_ONBOARDING) {
                state = ActivationScreenState.IN_DISCOVERY;
                disable();
                this.view.navigateToDiscovery();
            }
        }
    }

    /**
     * The combined type's scan entry; onQRCodeScanButtonTriggered serves the barcode-only type.
     * Each ignores taps in the other's type, and both open the reader class from settings, which
     * falls back to a default name when none was set.
     */
    void onChooseQRCodeScanButtonTriggered() {
        if (state == ActivationScreenState.ENABLED) {
            if (settings.getActivationType() == OnboardingType.BARCODE_OR_DISCOVERY_SERVICE_ONBOARDING) {
                state = ActivationScreenState.IN_QR_CODE;
                disable();
                this.view.navigateToQRCodeReader(settings.getQRReaderClass());
            }
        }
    }

    void onQRCodeScanButtonTriggered() {
        if (state == ActivationScreenState.ENABLED) {
            if (settings.getActivationType() == OnboardingType.BARCODE_ONBOARDING) {
                state = ActivationScreenState.IN_QR_CODE;
                disable();
                this.view.navigateToQRCodeReader(settings.getQRReaderClass());
            }
        }
    }

    // initial configuration from the activation settings
    void setActivationSettings(ActivationSettings activationSettings) {
        // The object itself is kept, so later setter calls on it are seen by the next
        // applyConfiguration.
        this.settings = activationSettings;
    }

    // configure the UI with navigation configuration applied
    void applyConfiguration() {
        // Text follows a fixed precedence: a side-loaded string from settings wins, then a
        // built-in resource where one exists, and a field with neither keeps what the view already
        // shows. Example: in discovery onboarding with only activationTitle set,
        // activationDiscoveryTitle is null, so the title comes from activationTitle.
        switch (settings.getActivationType()) {
            case STANDARD_ONBOARDING:
                throw new IllegalStateException("Activation screen type standard onboarding");
            case BARCODE_ONBOARDING:
                if (settings.getActivationTitle() != null) {
                    this.view.setTitle(settings.getActivationTitle());
                }

                if (settings.getActivationInstruction() != null) {
                    this.view.setInstruction(settings.getActivationInstruction());
                } else {
                    this.view.setInstruction(R.string.activationscreen_instruction_barcode);
                }

                if (settings.getActivationScanTitle() != null) {
                    // Barcode onboarding sends the scan title to setQRCodeScanButtonTitle, while
                    // the combined type uses setQRCodeButtonTitle.
                    this.view.setQRCodeScanButtonTitle(settings.getActivationScanTitle());
                }

                // Barcode onboarding shows only the single scan button and hides the email field.
                this.view.setChooseDiscoveryButtonHidden(true);
                this.view.setChooseQRCodeButtonHidden(true);
                this.view.setDiscoveryButtonHidden(true);
                this.view.setQRCodeButtonHidden(false);
                this.view.hideEmailAddress();
                break;
            case DISCOVERY_SERVICE_ONBOARDING:
                if (settings.getActivationDiscoveryTitle() != null) {
                    this.view.setTitle(settings.getActivationDiscoveryTitle());
                } else if (settings.getActivationTitle() != null) {
                    this.view.setTitle(settings.getActivationTitle());
                }

                if (settings.getActivationDiscoveryInstruction() != null) {
                    this.view.setInstruction(settings.getActivationDiscoveryInstruction());
                } else if (settings.getActivationInstruction() != null) {
                    this.view.setInstruction(settings.getActivationInstruction());
                } else {
                    this.view.setInstruction(R.string.activationscreen_instruction_discovery_service);
                }

                if (settings.getActivationStartTitle() != null) {
                    this.view.setDiscoveryButtonTitle(settings.getActivationStartTitle());
                } else {
                    this.view.setDiscoveryButtonTitle(R.string.activationscreen_discovery_button);
                }

                if (settings.getActivationEmailHint() != null) {
                    this.view.setEmailHint(settings.getActivationEmailHint());
                }

                if (settings.getActivationDiscoveryService() != null) {
                    this.view.setDiscoveryService(settings.getActivationDiscoveryService());
                }

                this.view.setChooseDiscoveryButtonHidden(true);
                this.view.setChooseQRCodeButtonHidden(true);
                this.view.setDiscoveryButtonHidden(false);
                this.view.setQRCodeButtonHidden(true);

                // When the state was already IN_DISCOVERY before layout, the task is rebuilt and
                // handed to its fragment with restoreTask rather than started again. A fragment of
                // any other type fails the cast with ClassCastException.
                if (state == ActivationScreenState.IN_DISCOVERY) {
                    ActionHandlerTask task = this.view.createOnboardingWithDiscoveryService();
                    ActionHandlerTaskFragment mTaskFragment = (ActionHandlerTaskFragment) task.getFragment();
                    mTaskFragment.restoreTask(task);
                }

                break;
            case BARCODE_OR_DISCOVERY_SERVICE_ONBOARDING:
                if (settings.getActivationTitle() != null) {
                    this.view.setTitle(settings.getActivationTitle());
                }

                if (settings.getActivationInstruction() != null) {
                    this.view.setInstruction(settings.getActivationInstruction());
                } else {
                    this.view.setInstruction(R.string.activationscreen_instruction_choose_an_option);
                }

                this.view.setChooseDiscoveryButtonHidden(false);
                this.view.setChooseQRCodeButtonHidden(false);
                this.view.setDiscoveryButtonHidden(true);
                this.view.setQRCodeButtonHidden(true);

                if (settings.getActivationNextTitle() != null) {
                    this.view.setChooseDiscoveryButtonTitle(settings.getActivationNextTitle());
                }

                if (settings.getActivationScanTitle() != null) {
                    this.view.setQRCodeButtonTitle(settings.getActivationScanTitle());
                }

                this.view.hideEmailAddress();
                break;
            case ACTIVATION_MAIL_ONBOARDING:
                if (settings.getActivationTitle() != null) {
                    this.view.setTitle(settings.getActivationTitle());
                } else {
                    this.view.setTitle(R.string.activationscreen_title_mail);
                }

                // Precedence: explicit instruction first, then a resource filled in with
                // activationEmail when one is set, then the plain mail resource.
                if (settings.getActivationInstruction() != null) {
                    this.view.setInstruction(settings.getActivationInstruction());
                } else if (settings.getActivationEmail() == null) {
                    this.view.setInstruction(R.string.activationscreen_instruction_mail);
                } else {
                    this.view.setInstruction(R.string.activationscreen_instruction_mail_email, settings.getActivationEmail());
                }

                this.view.setChooseDiscoveryButtonHidden(true);
                this.view.setChooseQRCodeButtonHidden(true);
                this.view.setDiscoveryButtonHidden(true);
                this.view.setQRCodeButtonHidden(true);
                this.view.hideEmailAddress();

                // NO_IMAGE marks "unset", so any other id, zero included, is passed to the view as
                // a drawable.
                if (settings.getActivationImage() != ActivationSettings.NO_IMAGE) {
                    this.view.setImage(settings.getActivationImage());
                } else {
                    this.view.setImage(R.drawable.graphic_airplane);
                }
                this.view.setImageHidden(false);
                break;
            // Other types lay out nothing here but still reach the enable/disable step below.
            default:
                break;
        }

        // Controls are set to match the current state after layout. For example, a state restored
        // as IN_QR_CODE in barcode onboarding leaves the scan button disabled and the progress bar
        // visible.
        if (state == ActivationScreenState.ENABLED) {
            enable();
        } else {
            disable();
        }
    }

    /**
     * Re-enables the current type's controls and hides the progress bar. In discovery onboarding
     * the start button is enabled only if the current text validates, so an empty field leaves it
     * disabled. Mail onboarding has nothing to change, and standard onboarding throws here, while
     * disable() passes over it.
     */
    private void enable() {
        switch (settings.getActivationType()) {
            case ACTIVATION_MAIL_ONBOARDING:
                break;
            case STANDARD_ONBOARDING:
                throw new IllegalStateException("Activation screen type standard onboarding");
            case BARCODE_ONBOARDING:
                this.view.setQRCodeButtonEnabled(true);
                this.view.setProgressBarHidden(true);
                // do nothing else here
                break;
            case DISCOVERY_SERVICE_ONBOARDING:
                this.view.setDiscoveryButtonEnabled(validateEmailOrCode());
                this.view.setEmailEnabled(true);
                this.view.setProgressBarHidden(true);
                break;
            case BARCODE_OR_DISCOVERY_SERVICE_ONBOARDING:
                this.view.setChooseDiscoveryButtonEnabled(true);
                this.view.setChooseQRCodeButtonEnabled(true);
                this.view.setProgressBarHidden(true);
                break;
        }
    }

    /**
     * Counterpart of enable: turns off the type's controls and shows the progress bar while a
     * sub-step runs; mail and standard types are left as they are.
     */
    private void disable() {
        switch (settings.getActivationType()) {
            case ACTIVATION_MAIL_ONBOARDING:
                break;
            case STANDARD_ONBOARDING:
                break;
            case BARCODE_ONBOARDING:
                this.view.setQRCodeButtonEnabled(false);
                this.view.setProgressBarHidden(false);
                // do nothing else here
                break;
            case DISCOVERY_SERVICE_ONBOARDING:
                this.view.setEmailEnabled(false);
                this.view.setDiscoveryButtonEnabled(false);
                this.view.setProgressBarHidden(false);
                break;
            case BARCODE_OR_DISCOVERY_SERVICE_ONBOARDING:
                this.view.setChooseDiscoveryButtonEnabled(false);
                this.view.setChooseQRCodeButtonEnabled(false);
                this.view.setProgressBarHidden(false);
                break;
        }
    }

    /**
     * True only for non-empty text that the view accepts as either an email address or a discovery
     * service code; the view's own checks decide both formats.
     */
    private boolean validateEmailOrCode() {
        boolean checkResult = false;
        if (this.view.getEmailAddress().length() > 0) {
            if (this.view.isValidEmailFormat(this.view.getEmailAddress()) || this.view.isValidDiscoveryServiceCode(this.view.getEmailAddress())) {
                checkResult = true;
            }
        }
        return checkResult;
    }

    // request code 160 comes from the QR code reader, 150 from the discovery flow
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result matters only while the presenter is waiting on the matching request code, so an
        // unexpected code or a result arriving in ENABLED is ignored. Single-path types close the
        // screen with whatever came back, including a cancel. The combined type closes only on
        // RESULT_OK and otherwise stays open with the choice buttons re-enabled.
        switch (settings.getActivationType()) {
            case STANDARD_ONBOARDING:
                throw new IllegalStateException("Activation screen type standard onboarding");
            case BARCODE_ONBOARDING:
                switch (state) {
                    case IN_QR_CODE:
                        if (requestCode == 160) {
                            state = ActivationScreenState.ENABLED;
                            enable();
                            this.view.stopActivationScreen(resultCode, data);
                        }

                        break;
                    default:
                        break;
                }

                break;
            case DISCOVERY_SERVICE_ONBOARDING:
                switch (state) {
                    case IN_DISCOVERY:
                        if (requestCode == 150) {
                            state = ActivationScreenState.ENABLED;
                            enable();
                            this.view.stopActivationScreen(resultCode, data);
                        }

                        break;
                    default:
                        break;
                }

                break;
            case BARCODE_OR_DISCOVERY_SERVICE_ONBOARDING:
                switch (state) {
                    case IN_QR_CODE:
                        if (requestCode == 160) {
                            state = ActivationScreenState.ENABLED;
                            enable();
                            // A cancelled scan in the combined type returns the user to the choice
                            // buttons instead of closing the screen.
                            if (resultCode == Activity.RESULT_OK) {
                                this.view.stopActivationScreen(resultCode, data);
                            }
                        }

                        break;
                    case IN_DISCOVERY:
                        if (requestCode == 150) {
                            state = ActivationScreenState.ENABLED;
                            enable();
                            if (resultCode == Activity.RESULT_OK) {
                                this.view.stopActivationScreen(resultCode, data);
                            }
                        }

                        break;
                    default:
                        break;
                }

                break;
            case ACTIVATION_MAIL_ONBOARDING:
                break;
            default:
                break;
        }
    }

    /**
     * determineRtl is called on the view before the clear button is shown or hidden.
     */
    void setDrawableVisibility(boolean clearEmailButtonHidden) {
        this.view.determineRtl();
        this.view.setClearEmailButtonHidden(clearEmailButtonHidden);
    }

    /**
     * With the field emptied there is nothing left to clear, so the button is hidden too.
     */
    void clearEmailAddress() {
        this.view.clearEmailAddress();
        this.view.setClearEmailButtonHidden(true);
    }

    /**
     * Re-validates on each text change while idle so the start button follows the field; while
     * discovery runs the button is left disabled.
     */
    void onEmailOrCodeEntered() {
        if (state == ActivationScreenState.ENABLED) {
            this.view.setDiscoveryButtonEnabled(validateEmailOrCode());
        }
    }

    /**
     * Only discovery needs this signal: it returns IN_DISCOVERY to ENABLED and re-enables the
     * controls, while IN_QR_CODE waits for onActivityResult or back.
     */
    void onBackgroundProcessFinished() {
        switch (state) {
            case ENABLED:
                break;
            case IN_QR_CODE:
                break;
            case IN_DISCOVERY:
                state = ActivationScreenState.ENABLED;
                enable();
                break;
        }
    }

    ActivationScreenState getState() {
        return state;
    }

    /**
     * Changes no controls; applyConfiguration is what brings the view in line with a state set
     * here.
     */
    void setState(ActivationScreenState state) {
        this.state = state;
    }

    /**
     * ENABLED means idle with live controls; the other two mean a reader screen or a discovery run
     * is pending.
     */
    enum ActivationScreenState {
        ENABLED,
        IN_QR_CODE,
        IN_DISCOVERY
    }

    /**
     * Everything the presenter needs from the screen: navigation and task control, layout and
     * enable setters, and the email field with its two validation checks.
     */
    interface ActivationView {
        void stopActivationScreen(int resultCode, Intent data);

        void stopTask();

        void startTask(ActionHandlerTask task);

        void navigateToQRCodeReader(String qrReaderClassName);

        void navigateToDiscovery();

        /**
         * Used both to start a new discovery task and, when the state is already IN_DISCOVERY
         * during layout, to rebuild one for restoreTask.
         */
        ActionHandlerTask createOnboardingWithDiscoveryService();

        void setInstruction(int stringId);

        void setInstruction(int stringId, String email);

        void setInstruction(final String instruction);

        void setTitle(int stringId);

        void setTitle(final String title);

        void setClearEmailButtonHidden(boolean isHidden);

        void setChooseDiscoveryButtonHidden(boolean isHidden);

        void setDiscoveryButtonHidden(boolean isHidden);

        void setChooseQRCodeButtonHidden(boolean isHidden);

        void setQRCodeButtonHidden(boolean isHidden);

        void setQRCodeButtonTitle(final String title);

        void setChooseDiscoveryButtonTitle(final String title);

        void setDiscoveryButtonTitle(final String title);

        void setDiscoveryButtonTitle(int stringId);

        void setDiscoveryService(final String discoveryService);

        void setChooseDiscoveryButtonEnabled(boolean isEnabled);

        void setDiscoveryButtonEnabled(boolean isEnabled);

        void setChooseQRCodeButtonEnabled(boolean isEnabled);

        void setQRCodeButtonEnabled(boolean isEnabled);

        void setEmailEnabled(boolean isEnabled);

        void setProgressBarHidden(boolean isHidden);

        void setImageHidden(boolean isHidden);

        void setImage(int resourceIdentifier);

        void setEmailHint(final String hint);

        void hideEmailAddress();

        /**
         * Callers here only test its length and pass it to the two validators.
         */
        CharSequence getEmailAddress();

        boolean isValidEmailFormat(CharSequence emailAddress);

        boolean isValidDiscoveryServiceCode(CharSequence code);

        void determineRtl();

        void clearEmailAddress();

        void emailFieldRequestFocus();

        void setQRCodeScanButtonTitle(final String scanTitle);
    }
}
