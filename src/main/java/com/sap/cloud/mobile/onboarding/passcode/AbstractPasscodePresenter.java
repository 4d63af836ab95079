package com.sap.cloud.mobile.onboarding.passcode;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;

import java.util.Objects;

/**
 * Presenter is responsible for displaying data and listening to user inputs. Presenter should know about
 * HOW to present data; View must know WHAT to present.
 *
 * Presenter has the knowledge of when to show data. Thus, we define the logic on when to start/stop progress
 * bar or task in this class.
 */
@Deprecated
abstract class AbstractPasscodePresenter {

    /**
     * Passcode states: ENABLED accepts input, IN_EXECUTE means a done task runs, STOPPED means the
     * screen is closing.
     */
    static final int ENABLED = 0;
    static final int IN_EXECUTE = 2;

    /*
     *  The passcode activity is stopped.
     */
    static final int STOPPED = 10;

    /**
     * A final instance reference to {@link AbstractPasscodeView}.
     */
    protected final PasscodeView passcodeView;
    protected String errorMsg;
    /**
     * Overwritten from saved state by the activity on recreation.
     */
    protected int passcodeState = ENABLED;
    protected PasscodeSettings settings;

    /**
     * Whether the soft keyboard done action may trigger the done button.
     */
    private boolean isSoftKeyboardDoneEnable;

    /**
     * PasscodePresenter Constructor.
     * @param passcodeView an instance {@link AbstractPasscodeView}.
     */
    AbstractPasscodePresenter(PasscodeView passcodeView) {
        Objects.requireNonNull(passcodeView, "Invalid null view for PasscodePresenter");
        this.passcodeView = passcodeView;
    }

    /**
     * Callback for when passcode text on the activity changed.
     * @param hasText : the toggle which if has text.
     */
    abstract void afterTextChanged(boolean hasText);

    /**
     * Callback for {@link AbstractPasscodeActivity} when onActivityResult() triggers.
     * @param requestCode the request code
     * @param resultCode the result code
     * @param data the data of the intent
     */
    abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * For different scenarios, we may set different settings for passcode
     * activity, and this setter helps to register corresponding passcode
     * presenter settings.
     *
     * @param settings the settings for presenter
     */
    void setPasscodeSettings(PasscodeSettings settings) {
        this.settings = settings;
    }

    /**
     * Applies the set configurations.
     */
    protected void applyConfiguration() {
        setTextOfViews();

        // A stored error message is left in place so it survives reconfiguration; only with none
        // is the field error cleared.
        if (errorMsg == null) {
            this.passcodeView.setErrorOnEditText(null);
        }

        if (this.settings.getDoneButtonText() != null) {
            passcodeView.setDoneButtonText(this.settings.getDoneButtonText());
        }

        // Any non-ENABLED state, including a restored IN_EXECUTE, keeps the controls disabled with
        // the progress bar shown.
        if (this.passcodeState != ENABLED) {
            disable();
        } else {
            enable();
        }
    }

    /**
     * Set text of view when initial display for the activity.
     */
    abstract void setTextOfViews();

    /**
     * Enable button.
     *
     */
    void enable() {
        // STOPPED and other states change nothing here, so a closing screen is never re-enabled.
        switch (this.passcodeState) {
            case ENABLED:
                this.passcodeView.setProgressBarHidden(true);
                this.passcodeView.setPasscodeFieldEnabled(true);
                // Done and the keyboard action are enabled only with a non-empty passcode.
                this.passcodeView.setDoneEnabled(this.passcodeView.getPasscodeLength() > 0);
                setSoftKeyboardDoneEnable(this.passcodeView.getPasscodeLength() > 0);
                break;
            case IN_EXECUTE:
                this.passcodeState = ENABLED;
                this.passcodeView.setProgressBarHidden(true);
                this.passcodeView.setPasscodeFieldEnabled(true);
                this.passcodeView.setDoneEnabled(this.passcodeView.getPasscodeLength() > 0);
                setSoftKeyboardDoneEnable(this.passcodeView.getPasscodeLength() > 0);
                break;
            default:
                break;
        }
    }

    /**
     * Disable button.
     *
     */
    void disable() {
        this.passcodeView.setDoneEnabled(false);
        this.passcodeView.setPasscodeFieldEnabled(false);
        this.passcodeView.setProgressBarHidden(false);
        setSoftKeyboardDoneEnable(false);
    }

    /**
     * The presenter handles when done button triggers; PasscodeView
     * is responsible for the implementation of logic.
     *
     */
    void onDoneTriggered() {
        // Repeated taps while a task runs are ignored because the state already left ENABLED.
        if (this.passcodeState == ENABLED) {
            this.passcodeState = IN_EXECUTE;
            disable();

            // The passcode is copied into a char array of the exact field length and handed to
            // startDone.
            char[] passcode = new char[this.passcodeView.getPasscodeLength()];
            this.passcodeView.getPasscode(passcode);
            this.passcodeView.startDone(passcode);
        }
    }

    /**
     * Implemented in presenter subclasses.
     *
     */
    abstract void onStartDoneFinished(boolean success);

    /**
     * Handle the passcode back triggered. We use passcodeState to distinguish different app scenarios.
     * If the back triggered in the IN_EXECUTE state, we need to report some interruption to the
     * on going action handler. Otherwise, we just close the activity.
     *
     */
    void onBackTriggered() {
        // In ENABLED back closes with a cancel result; in IN_EXECUTE it re-enables input and
        // interrupts the task; STOPPED ignores further presses.
        switch (this.passcodeState) {
            case ENABLED:
                this.passcodeState = STOPPED;
                this.passcodeView.stopPasscode(true);
                break;
            case IN_EXECUTE:
                this.passcodeState = ENABLED;
                enable();
                this.passcodeView.stopDone();
                break;
            default:
                break;
        }
    }

    /**
     * Handle the passcode cancel finish.
     *
     * @param hasFailed has it been failed
     */
    void onStartCancelFinished(boolean hasFailed) {
        // Only a successful cancel returns to ENABLED; on failure the state is left unchanged.
        if (!hasFailed) {
            this.passcodeState = ENABLED;
            enable();
        }
    }
    /**
     * Accessor for soft keyboard done button enable.
     * @return an boolean value of isSoftKeyboardDoneEnable or not
     */
    public boolean isSoftKeyboardDoneEnable() {
        return isSoftKeyboardDoneEnable;
    }

    /**
     * Mutator for soft keyboard done button enable.
     * @param softKeyboardDoneEnable toggle for isSoftKeyboardDoneEnable
     */
    public void setSoftKeyboardDoneEnable(boolean softKeyboardDoneEnable) {
        isSoftKeyboardDoneEnable = softKeyboardDoneEnable;
    }
    /**
     * Handle the failure of starting the done task.
     *
     */
    void onStartDoneFailed(Exception e) {
        // Kept in errorMsg so applyConfiguration does not wipe the error after recreation.
        this.errorMsg = e.getLocalizedMessage();
        this.passcodeView.setErrorOnEditText(e.getLocalizedMessage());
        clearPasscode();
    }

    /**
     * Clears passcode from the passcode view.
     */
    void clearPasscode() {
        passcodeView.clearPasscode();
    }

    /**
     * Called when passcode field clear drawable/button is triggered.
     *
     * @param shouldClearPasscode boolean to determine should passcode be cleared.
     */
    void onClearPasscodeFieldTriggered(boolean shouldClearPasscode) {
        // The icon is hidden in both cases; the text is only cleared when the clear drawable was
        // tapped.
        passcodeView.setVisibilityOfClearDrawable(false);
        if (shouldClearPasscode) {
            passcodeView.clearPasscode();
        }
    }

    /**
     * Called when typing on passcode field started
     */
    void onTypeStartedTriggered() {
        // update drawable on base of text direction
        passcodeView.determineRtl();
        // determineRtl must run first so the icon goes to the correct side.
        passcodeView.setVisibilityOfClearDrawable(true);
        passcodeView.setErrorOnEditText(null);
        // Typing dismisses the previous error and forgets it for later reconfiguration.
        errorMsg = null;
    }

    /**
     * Hide the keyboard
     */
    void hideKeyboard() {
        passcodeView.hideKeyboard();
    }

    /**
     * Interface definition for passcode fragment view to implement to define the
     * behavior for related fragment.
     */
    interface PasscodeView {

        /**
         * Stop the passcode presenter.
         * @param hasFailed if the stop process is failed.
         */
        void stopPasscode(boolean hasFailed);

        /**
         * Stop passcode presenter.
         *
         * @param resultCode the result code SUCCESS or CANCEL.
         * @param intent the result payload.
         */
        void stopPasscode(int resultCode, Intent intent);

        /**
         * Get the length of entered passcode.
         *
         * @return the length of entered passcode
         */
        int getPasscodeLength();

        /**
         * Returns the passcode from passcode view.
         *
         * @param passcode where passcode is placed
         */
        void getPasscode(char[] passcode);

        /**
         * Clears the passcode from the passcode view.
         */
        void clearPasscode();

        /**
         * Enables done button.
         *
         * @param enabled indicates whether button is enabled.
         */
        void setDoneEnabled(boolean enabled);

        /**
         * Sets the passcode field to be enabled.
         * @param enabled indicates whether text field is enabled.
         */
        void setPasscodeFieldEnabled(boolean enabled);

        /**
         * Sets the progress bar hidden.
         *
         * @param hidden indicates whether progress bar is hidden.
         */
        void setProgressBarHidden(boolean hidden);

        /**
         * Set the title of passcode fragment view.
         *
         * @param title, resource id.
         */
        void setTitleText(int title);

        /**
         * Set the instruction text of passcode fragment view.
         *
         * @param text, resource id.
         */
        void setInstructionText(int text);

        /**
         * Sets the title of passcode fragment view.
         *
         * @param title, the title text.
         */
        void setTitleText(String title);

        /**
         * Sets the instruction text of passcode fragment view.
         *
         * @param text, the instruction text.
         */
        void setInstructionText(String text);

        /**
         * Set done button text.
         * @param text done button content
         */
        void setDoneButtonText(String text);

        /**
         * Starts the done task with a passcode.
         *
         * @param passcode the passcode input that needs to be processed.
         */
        void startDone(char[] passcode);

        /**
         * Request to stop the done task. This method will be called when user presses
         * the back button in in-execute state of passcode.
         *
         */
        void stopDone();

        /**
         * Starts a given task using {@link ActionHandlerTask}.
         *
         * @param task a custom task which extends the {@link ActionHandlerTask}.
         */
        void startTask(ActionHandlerTask task);

        /**
         * Stop the currently running task.
         */
        void stopTask();

        /**
         * Set visibility of clear drawable/cancel button.
         *
         * @param   visible is drawable view is visible.
         */
        void setVisibilityOfClearDrawable(boolean visible);

        /**
         * Determine is current layout text direction RTL.
         *
         */
        void determineRtl();

        /**
         * Set Error message on edit text.
         * @param errorMessage error string to display
         */
        void setErrorOnEditText(String errorMessage);

        /**
         * Set Error message on edit text.
         * @param errorMessage error string id to display
         */
        void setErrorOnEditText(int errorMessage);

        /**
         * Set focus to Edit Text And Show Soft Keyboard.
         */
        void passcodeFieldRequestFocus();

        /**
         * Hide the keyboard on edit text lose focus.
         */
        void hideKeyboard();

        /**
         * Handle result received from onActivityResult if something coming to ActionHandlerFragment.
         */
        void actionHandlerTaskOnActivityResult(final int requestCode, final int resultCode, final Intent data);

    }

}
