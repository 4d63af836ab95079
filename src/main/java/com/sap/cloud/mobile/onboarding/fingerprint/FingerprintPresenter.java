/*
 * Drives a fingerprint or biometric sign-in screen as a state machine on the inherited
 * fingerprintState field. 0 means ready to authenticate, and the named constants plus 2 and 10
 * mark the other phases. Lifecycle entry points (applyConfiguration, onResume, onActivityResult)
 * and the authentication callbacks read that state to decide which FingerprintView calls to make.
 * The usual path runs onResume → activateAuth → getCipher, which uses a cached cipher or a
 * background task finished through afterGetCipherDone. It then goes onStartAuth → callbacks →
 * onStartDone → onStartDoneFinished. setFingerprintSettings must run before applyConfiguration or
 * onStartFallback, because both read settings without a null check.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;
import com.sap.cloud.mobile.onboarding.utility.Settings;

import javax.crypto.Cipher;

@Deprecated
class FingerprintPresenter extends AbstractFingerprintPresenter {

    /**
     * Error-indicator state read by applyConfiguration: 4 hides the error label and sign, and any
     * other value shows them. onStartDone resets it to 4.
     */
    int fingerprintErrorLabelState = 4;
    /**
     * Text reapplied to the error label by applyConfiguration when the label state is not 4. When
     * null, the label keeps whatever text the view already has.
     */
    String errorMessage;
    
    /**
     * Phase codes stored in fingerprintState. The code also uses 0 for ready, 2 after onStartDone
     * and 10 after the screen is stopped; 10 matches no case below, so it takes each switch's
     * default branch.
     */
    static final int IN_ENABLE = 100,
            IN_ERROR = 200,
            IN_CIPHER_DOWNLOAD = 300,
            IN_FALLBACK = 400,
            ENABLED_WITH_SKIP = 500,
            IN_FALLBACK_WITH_SKIP = 600;

    /**
     * Source of all label texts and of the fallback and confirmation flags; it must be set before
     * applyConfiguration runs.
     */
    protected FingerprintSettings settings;

    /**
     * Every view operation the presenter performs; the inherited fingerprintView is cast to this
     * type at each call.
     */
    public interface FingerprintView extends AbstractFingerprintView {

        void setCryptoObject();

        void setCipher(Cipher cipher);

        void setFallbackButtonEnabled(boolean enabled);

        void deregisterFingerprintCallback();

        void setErrorLabelText(int strId);

        void setErrorLabelText(String str);

        void setFallbackButtonVisible(boolean enabled);

        void setErrorLabelVisible(boolean visible);

        boolean isCancellationSignalcancelled();

        void setCancellationSignal();

        /**
         * Declared to throw IllegalStateException, which onStartAuth catches and reports through
         * the result intent.
         */
        void startAuth(FingerprintManager.AuthenticationCallback authenticationCallback) throws IllegalStateException;

        void startBiometricAuth();

        boolean checkFingerprintPermissionGranted();

        void startFingerprintErrorActivity();

        void startEnableFingerprintActivity();

        void startDone(Cipher cipher);

        Cipher getCipherFromFragment();

        ActionHandlerTask createGetCipher();

        ActionHandlerTask createFallback();

        void setResult(int resultCode, Intent data);

        void addExceptionToIntent(FingerprintException exception);

        void setErrorSignImageVisible(boolean visible);

        void setTextofHeadline(String headlineLabel);

        void setTextofDetailLabel(String detailLabel);

        void setTextOfPromptDescription(String promptDesc);

        void setTextofFallbackButtonTitle(String fallbackButtonTitle);

        void setTextOfPromptSubtitle(String promptSubtitle);

        void setConfirmationRequired(boolean required);
    }

    /**
     * Only hands the view to the superclass; settings still need setFingerprintSettings.
     */
    FingerprintPresenter(FingerprintView view) {
        super(view);
    }

    /**
     * Acts only in state 0. The fingerprint path, with a FingerprintHandler as callback, wins when
     * fingerprints are enrolled; otherwise the biometric prompt is used, and with neither enrolled
     * nothing starts.
     */
    void onStartAuth() {
        if (fingerprintState == 0) {
            try {
                if (hasEnrolledFingerprints()) {
                    ((FingerprintView) fingerprintView).startAuth(new FingerprintHandler(this));
                } else if (hasEnrolledBiometrics()) {
                    ((FingerprintView) fingerprintView).startBiometricAuth();
                }
            } catch (IllegalStateException e) {
                // The failure is wrapped and attached to the result intent instead of propagating
                // to the caller.
                FingerprintException exception = new FingerprintException(e);
                addExceptionToIntent(exception);
            }
        }
    }

    /**
     * The state-0 guard launches the error screen once per episode. IN_ERROR then routes that
     * screen's result to handleErrorState.
     */
    void onStartFingerprintErrorActivity() {
        if (fingerprintState == 0) {
            fingerprintState = IN_ERROR;
            ((FingerprintView) fingerprintView).startFingerprintErrorActivity();
        }
    }

    /**
     * Rebuilds the view from settings and from the surviving state after the view is (re)created.
     * newFragment is kept so that only a new task fragment gets its running task re-created.
     */
    @Override
    void applyConfiguration(boolean newFragment) {
        this.isNewFragment = newFragment;

        // check fingerprint permission here again, if not granted, report a FingerprintException
        if (!((FingerprintView) fingerprintView).checkFingerprintPermissionGranted()) {
            // The missing permission is reported, but configuration still continues.
            FingerprintException exception = new FingerprintException("Fingerprint permission is not granted");
            ((FingerprintView) fingerprintView).addExceptionToIntent(exception);
        }

        // Null texts are skipped, so the view keeps its own default for any label not configured.
        if (settings.getHeadlineLabel() != null) {
            ((FingerprintView) fingerprintView).setTextofHeadline(settings.getHeadlineLabel());
        }

        if (settings.getDetailLabel() != null) {
            ((FingerprintView) fingerprintView).setTextofDetailLabel(settings.getDetailLabel());
        }

        if (settings.getPromptDesc() != null) {
            ((FingerprintView) fingerprintView).setTextOfPromptDescription(settings.getPromptDesc());
        }

        if (settings.getFallbackButtonTitle() != null) {
            ((FingerprintView) fingerprintView).setTextofFallbackButtonTitle(settings.getFallbackButtonTitle());
        }
		
        if (settings.getPromptSubtitle() != null) {
            ((FingerprintView) fingerprintView).setTextOfPromptSubtitle(settings.getPromptSubtitle());
        }

        ((FingerprintView) fingerprintView).setFallbackButtonVisible(settings.isFallbackButtonEnabled() && hasEnrolledFingerprints());
        ((FingerprintView) fingerprintView).setConfirmationRequired(settings.isConfirmationRequired());
        // An error phase is cleared on reconfiguration. The state then reads 0 before the switch,
        // so the UI is enabled and the next onResume restarts authentication through activateAuth.
        if (fingerprintState == IN_ERROR) {
            fingerprintState = 0;
        }

        // Example: fingerprintErrorLabelState 4 hides both indicators; a value such as 1 shows
        // them and first applies errorMessage if it is set.
        if (fingerprintErrorLabelState == 4) {
            ((FingerprintView) fingerprintView).setErrorLabelVisible(false);
            ((FingerprintView) fingerprintView).setErrorSignImageVisible(false);
        } else {
            if (errorMessage != null) {
                ((FingerprintView) fingerprintView).setErrorLabelText(errorMessage);
            }
            ((FingerprintView) fingerprintView).setErrorLabelVisible(true);
            ((FingerprintView) fingerprintView).setErrorSignImageVisible(true);
        }

        // Ready and skip phases enable the UI, and all other phases disable it. For example,
        // IN_FALLBACK after a rotation shows the progress bar, disables the fallback button and
        // re-creates the fallback task.
        switch (fingerprintState) {
            case 0:
            case ENABLED_WITH_SKIP:
                enable();
                break;
            case IN_ERROR:
                disable();
                break;
            case IN_CIPHER_DOWNLOAD:
                disable();
                downloadTask();
                break;
            case IN_FALLBACK:
                disable();
                fallbackTask();
                break;
            case IN_FALLBACK_WITH_SKIP:
                disable();
                fallbackTask();
                break;
            default:
                disable();
                break;
        }
    }

    /**
     * Runs only for a new fragment: a fresh get-cipher task is built and handed to that fragment's
     * restoreTask.
     */
    private void downloadTask() {
        if (isNewFragment) {
            ActionHandlerTask task = ((FingerprintView) fingerprintView).createGetCipher();
            ActionHandlerTaskFragment fragment = (ActionHandlerTaskFragment) task.getFragment();
            fragment.restoreTask(task);
        }
    }

    /**
     * Same re-creation as downloadTask, but for the fallback task.
     */
    private void fallbackTask() {
        if (isNewFragment) {
            ActionHandlerTask task = ((FingerprintView) fingerprintView).createFallback();
            ActionHandlerTaskFragment fragment = (ActionHandlerTaskFragment) task.getFragment();
            fragment.restoreTask(task);
        }
    }

    /**
     * Download, fallback and skip phases keep their current work instead of restarting
     * authentication. IN_FALLBACK_WITH_SKIP restarts the restored task on a new fragment. Every
     * other state, including 0, 2 and 10, goes through activateAuth.
     */
    void onResume(ActionHandlerTaskFragment fragment) {
        switch (fingerprintState) {
            case IN_CIPHER_DOWNLOAD:
            case IN_FALLBACK:
                break;
            case ENABLED_WITH_SKIP:
                break;
            case IN_FALLBACK_WITH_SKIP:
                if(isNewFragment){
                    fragment.restartRestoredTask();
                }
                break;
            default:
                activateAuth();
                break;
        }
    }

    /**
     * Dispatches another activity's result by the phase that launched it; results in other states
     * are dropped.
     */
    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (fingerprintState) {
            case IN_ENABLE:
                handleEnabledState(requestCode, resultCode);
                break;
            case IN_FALLBACK_WITH_SKIP:
            case IN_FALLBACK:
                // Fallback results go to the view so the running fallback task can consume them.
                fingerprintView.actionHandlerTaskOnActivityResult(requestCode, resultCode, data);
                break;
            case IN_ERROR:
                handleErrorState(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Only request code 202 is handled. If the device is now enrolled and secure, RESULT_OK
     * returns to 0 and any other code goes to ENABLED_WITH_SKIP; onResume then does not start
     * authentication, but fallback stays available. Otherwise the state becomes 10 and the screen
     * stops.
     */
    private void handleEnabledState(int requestCode, int resultCode) {
        if (requestCode == 202) {
            if ((hasEnrolledFingerprints() || hasEnrolledBiometrics()) && isDeviceSecure()) {
                if (resultCode == Activity.RESULT_OK)
                    fingerprintState = 0;
                else
                    fingerprintState = ENABLED_WITH_SKIP;
                enable();
            } else {
                fingerprintState = 10;
                fingerprintView.stopFingerprint(false);
            }
        }
    }

    /**
     * RESULT_OK or RESULT_CANCELED returns to 0, so the next onResume reactivates authentication.
     * Any other code is passed on unchanged as this screen's result.
     */
    private void handleErrorState(int requestCode, int resultCode, Intent data){
        if(requestCode == FingerprintActivity.AUTH_ERR){
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                fingerprintState = 0;
            } else {
                ((FingerprintView) fingerprintView).setResult(resultCode, data);
            }
        }
    }

    @Override
    Settings getSettings() {
        return settings;
    }

    /**
     * Ready UI: progress bar hidden and fallback button enabled.
     */
    @Override void enable() {
        this.fingerprintView.setProgressBarHidden(true);
        ((FingerprintView) fingerprintView).setFallbackButtonEnabled(true);
    }

    /**
     * Busy UI: progress bar shown and fallback button disabled; this is the inverse of enable.
     */
    @Override void disable() {
        this.fingerprintView.setProgressBarHidden(false);
        ((FingerprintView) fingerprintView).setFallbackButtonEnabled(false);
    }

    /**
     * Acts only in state 2, which is set by onStartDone. If the device is still enrolled and
     * secure, the state returns to 0 and the UI is re-enabled; the screen is stopped only when the
     * step was not skipped.
     */
    void onStartDoneFinished(boolean skipped) {
        if (fingerprintState == 2) {
            if ((hasEnrolledFingerprints() || hasEnrolledBiometrics()) && isDeviceSecure()) {
                fingerprintState = 0;
                enable();
                if (!skipped) {
                    fingerprintView.stopFingerprint(false);
                }
            } else {
                onStartFingerprintEnable();
            }
        }
    }

    /**
     * Acts only in state 2; with an enrolled, secure device the failure is attached to the result
     * intent.
     */
    void onStartDoneFailed(FingerprintException exception) {
        if (fingerprintState == 2) {
            if ((hasEnrolledFingerprints() || hasEnrolledBiometrics()) && isDeviceSecure()) {
                ((FingerprintView)fingerprintView).addExceptionToIntent(exception);
            } else {
                onStartFingerprintEnable();
            }
        }
    }

    /**
     * Passes straight through to the view.
     */
    void deregisterFingerprintCallback() {
        ((FingerprintView) fingerprintView).deregisterFingerprintCallback();
    }

    /**
     * Starts authentication only when no authentication is in flight, that is, when the
     * cancellation signal is already cancelled. A fresh signal is created, and in state 0 the
     * cipher is fetched.
     */
    private void activateAuth() {
        if ((hasEnrolledFingerprints() || hasEnrolledBiometrics()) && isDeviceSecure()) {
            if (((FingerprintView) fingerprintView).isCancellationSignalcancelled()) {
                ((FingerprintView) fingerprintView).setCancellationSignal();
                if (fingerprintState == 0) {
                    getCipher();
                }
            }
        } else if (fingerprintState == IN_CIPHER_DOWNLOAD || fingerprintState == 2){
            fingerprintView.stopTask();
        } else if (fingerprintState != IN_FALLBACK) {
            onStartFingerprintEnable();
        }
    }

    /**
     * Must run before applyConfiguration, which dereferences settings.
     */
    void setFingerprintSettings(FingerprintSettings settings) {
        this.settings = settings;
    }

    void addExceptionToIntent(FingerprintException exception) {
        ((FingerprintView) fingerprintView).addExceptionToIntent(exception);
    }

    /**
     * Moving to IN_ENABLE routes the enable screen's result to handleEnabledState.
     */
    void onStartFingerprintEnable() {
        if (fingerprintState == 0) {
            fingerprintState = IN_ENABLE;
            ((FingerprintView) fingerprintView).startEnableFingerprintActivity();
        }
    }

    /**
     * Ignored unless the state is still IN_CIPHER_DOWNLOAD. The state must return to 0 before
     * onStartAuth, which does nothing in any other state.
     */
    protected void afterGetCipherDone(boolean skipped) {
        if (fingerprintState == IN_CIPHER_DOWNLOAD) {
            if ((hasEnrolledFingerprints() || hasEnrolledBiometrics()) && isDeviceSecure()) {
                fingerprintState = 0;
                this.enable();
                ((FingerprintView) fingerprintView).setCryptoObject();
                onStartAuth();
            } else {
                onStartFingerprintEnable();
            }
        }
    }

    void afterGetCipherFailed(FingerprintException exception) {
        if ((hasEnrolledFingerprints() || hasEnrolledBiometrics()) && isDeviceSecure()) {
            this.addExceptionToIntent(exception);
        } else {
            onStartFingerprintEnable();
        }
    }

    /**
     * A cipher cached in the fragment skips the download and goes straight to authentication.
     * Otherwise the state becomes IN_CIPHER_DOWNLOAD, the value afterGetCipherDone checks, and the
     * UI stays busy while the task runs.
     */
    private void getCipher() {
        Cipher cipher = ((FingerprintView) fingerprintView).getCipherFromFragment();
        if (cipher == null) {
            fingerprintState = IN_CIPHER_DOWNLOAD;
            this.disable();
            ActionHandlerTask task = ((FingerprintView) fingerprintView).createGetCipher();
            this.fingerprintView.startTask(task);
        } else {
            ((FingerprintView) fingerprintView).setCryptoObject();
            onStartAuth();
        }
    }

    /**
     * From IN_FALLBACK, the state returns to 0, a new crypto object and cancellation signal are
     * created, and authentication restarts; the reset comes first because onStartAuth needs state
     * 0. From IN_FALLBACK_WITH_SKIP, the state returns to ENABLED_WITH_SKIP without restarting
     * authentication.
     */
    void onFallbackFinished(boolean successful) {
        if (fingerprintState == IN_FALLBACK) {
            fingerprintState = 0;
            enable();
            ((FingerprintView) fingerprintView).setCryptoObject();
            ((FingerprintView) fingerprintView).setCancellationSignal();
            onStartAuth();
        } else if (fingerprintState == IN_FALLBACK_WITH_SKIP) {
            fingerprintState = ENABLED_WITH_SKIP;
            enable();
        }
    }

    /**
     * Ignored unless fallback is enabled in settings. The phase chosen here, depending on whether
     * the state was 0 or ENABLED_WITH_SKIP, tells onFallbackFinished where to return; any other
     * state starts nothing.
     */
    void onStartFallback() {
        if (settings.isFallbackButtonEnabled()) {
            if (fingerprintState == 0) {
                fingerprintState = IN_FALLBACK;
                disable();
                ActionHandlerTask task = ((FingerprintView) fingerprintView).createFallback();
                this.fingerprintView.startTask(task);
            } else if (fingerprintState == ENABLED_WITH_SKIP) {
                fingerprintState = IN_FALLBACK_WITH_SKIP;
                disable();
                ActionHandlerTask task = ((FingerprintView) fingerprintView).createFallback();
                this.fingerprintView.startTask(task);
            }
        }
    }

    /**
     * In the ready, download and skip phases the screen is stopped with state 10. In the other
     * phases only the running task is stopped.
     */
    @Override void onBackTriggered() {
        if (fingerprintState == 0 || fingerprintState == IN_CIPHER_DOWNLOAD || fingerprintState == ENABLED_WITH_SKIP) {
            this.fingerprintState = 10;
            fingerprintView.stopFingerprint(true);
        } else {
            fingerprintView.stopTask();
        }
    }

    /**
     * Handles an authentication error reported by the fingerprint callback.
     *
     * @param errMsgId the fingerprint error code
     */
    void onAuthenticationError(int errMsgId) {
        // Callbacks are ignored outside state 0, for example after onStartDone has moved to 2.
        if (fingerprintState == 0) {
            // Lockout opens the error screen. A canceled operation shows nothing, and any other
            // error code shows the general error label.
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                // locked out: show the error screen
                onStartFingerprintErrorActivity();
            } else if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                ((FingerprintView) fingerprintView).setErrorLabelText(R.string.fingerprint_general_error_label);
                ((FingerprintView) fingerprintView).setErrorLabelVisible(true);
                ((FingerprintView) fingerprintView).setErrorSignImageVisible(true);
            }
        }
    }

    /**
     * Handles a failed authentication attempt.
     */
    void onAuthenticationFailed() {
        // Same state-0 guard as onAuthenticationError.
        if (fingerprintState == 0) {
            ((FingerprintView) fingerprintView).setErrorLabelText(R.string.fingerprint_error_label);
            ((FingerprintView) fingerprintView).setErrorLabelVisible(true);
            ((FingerprintView) fingerprintView).setErrorSignImageVisible(true);
        }
    }

    /**
     * Handles an authentication help message.
     */
    void onAuthenticationHelp() {
        // Shows the general error label, not the help text; only in state 0.
        if (fingerprintState == 0) {
            ((FingerprintView) fingerprintView).setErrorLabelText(R.string.fingerprint_general_error_label);
            ((FingerprintView) fingerprintView).setErrorLabelVisible(true);
            ((FingerprintView) fingerprintView).setErrorSignImageVisible(true);
        }
    }

    /**
     * Hides the error indicators and finishes with the given cipher.
     */
    void onStartDone(Cipher cipher) {
        // Acts only in state 0. Resetting the label state to 4 keeps the indicators hidden if
        // applyConfiguration runs during the done step.
        if (fingerprintState == 0) {
            fingerprintErrorLabelState = 4;
            ((FingerprintView) fingerprintView).setErrorLabelVisible(false);
            ((FingerprintView) fingerprintView).setErrorSignImageVisible(false);
            // state 2: finishing with the authenticated cipher
            fingerprintState = 2;
            // The UI is busy while startDone runs. State 2 then makes onStartDoneFinished or
            // onStartDoneFailed take effect.
            disable();
            ((FingerprintView) fingerprintView).startDone(cipher);
        }
    }
}
