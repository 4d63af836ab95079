/*
 * Implements the view side of the fingerprint presenter contract by forwarding every call to the
 * owning FingerprintActivity. It sets label texts and visibilities, stores biometric prompt
 * strings in activity fields, starts the error or enable-fingerprint screens for a result, and
 * delegates authentication and cancellation. Cipher calls and the task factories reach the
 * FingerprintFragment through the activity's weak reference. When that fragment has been
 * collected, they do nothing or return null. setResult and addExceptionToIntent both record a
 * result and then finish the activity, so no further view calls should follow them.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;

import javax.crypto.Cipher;

/**
 * Fingerprint View handles the methods in accordance to android API level to be implemented in FingerprintPresenter.
 */
@Deprecated
class FingerprintView extends AbstractFingerprintView implements FingerprintPresenter.FingerprintView {
    /**
     * Extra key under which addExceptionToIntent puts the exception message into the result
     * intent.
     */
    private static final String ENCRYPTION_EXCEPTION = "encryption_exception";
    /**
     * Owning screen; every method of this view reads or writes its widgets and fields, and it is
     * also handed to the superclass.
     */
    protected final FingerprintActivity fingerprintActivity;

    protected FingerprintView(@NonNull final FingerprintActivity fingerprintActivity) {
        super(fingerprintActivity);
        this.fingerprintActivity = fingerprintActivity;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void startFingerprintErrorActivity() {
        // Create Intent for starting FingerprintErrorActivity
        final Intent fingerprintErrorIntent = fingerprintActivity.generateIntent(FingerprintErrorActivity.class);

        // Transmit settings to FingerprintErrorActivity
        final FingerprintErrorSettings fingerprintErrorSettings = new FingerprintErrorSettings(fingerprintActivity.getIntent());
        // Settings are copied from the intent that launched the fingerprint screen, so the error
        // screen is configured from the same input.
        fingerprintErrorSettings.saveToIntent(fingerprintErrorIntent);

        // The result is delivered to the fingerprint activity's result callback with request code
        // FingerprintActivity.AUTH_ERR.
        fingerprintActivity.startActivityForResult(fingerprintErrorIntent, FingerprintActivity.AUTH_ERR);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void startDone(final Cipher cipher) {
        // The fragment is held only weakly; if it has been collected, the done step is skipped
        // without any error.
        final FingerprintFragment fingerprintFragment = fingerprintActivity.fingerprintFragmentWeakReference.get();
        if (fingerprintFragment == null) {
            return;
        }

        final FingerprintActionHandlerEnterDoneTask fingerprintActionHandlerEnterDoneTask =
                new FingerprintActionHandlerEnterDoneTask(fingerprintFragment, cipher);
        // The action handler is attached before the task is handed to the fragment to start.
        fingerprintActionHandlerEnterDoneTask.setActionHandler(fingerprintActivity.getActionHandler());

        fingerprintFragment.start(fingerprintActionHandlerEnterDoneTask);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public ActionHandlerTask createFallback() {
        final FingerprintFragment fingerprintFragment = fingerprintActivity.fingerprintFragmentWeakReference.get();
        if (fingerprintFragment == null) {
            // Callers must handle null, which signals that the fragment is no longer reachable.
            return null;
        }

        final FingerprintActionHandlerFallbackTask fingerprintActionHandlerFallbackTask = new FingerprintActionHandlerFallbackTask(fingerprintFragment);
        fingerprintActionHandlerFallbackTask.setActionHandler(fingerprintActivity.getActionHandler());

        return fingerprintActionHandlerFallbackTask;
    }

    @Override
    public void setProgressBarHidden(final boolean hidden) {
        // INVISIBLE rather than GONE keeps the bar's layout space, so surrounding views do not
        // shift when it toggles.
        fingerprintActivity.progressBar.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void startEnableFingerprintActivity() {
        // Create Intent for starting EnableFingerprintActivity
        final Intent enableFingerprintIntent = fingerprintActivity.generateIntent(EnableFingerprintActivity.class);

        // Transmit settings to EnableFingerprintActivity
        final EnableFingerprintSettings enableFingerprintSettings = new EnableFingerprintSettings(fingerprintActivity.getIntent());
        enableFingerprintSettings.saveToIntent(enableFingerprintIntent);

        // Start EnableFingerprintActivity to enable fingerprint authentication
        fingerprintActivity.startActivityForResult(enableFingerprintIntent, 202);

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void startAuth(final FingerprintManager.AuthenticationCallback fingerprintManagerCallback) throws IllegalStateException{
        // Legacy fingerprint path: the callback goes to the activity, and an IllegalStateException
        // from it propagates to the presenter.
        fingerprintActivity.authenticate(fingerprintManagerCallback);
    }

    @Override
    @RequiresApi(api = 28)
    public void startBiometricAuth() throws IllegalStateException {
        // API 28+ path through the biometric prompt; it takes no callback argument here.
        fingerprintActivity.authenticate();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void deregisterFingerprintCallback() {
        // Cancels both authentication mechanisms independently: the cancellation signal if one was
        // created, and the biometric prompt if one exists. Either may be null when that path was
        // never used.
        if (fingerprintActivity.cancellationSignal != null) {
            fingerprintActivity.cancellationSignal.cancel();
        }
        if (fingerprintActivity.biometricPrompt!=null){
            fingerprintActivity.cancelAuthentication();
        }
    }

    @Override
    public void setTextofHeadline(final String text) {
        fingerprintActivity.headlineLabel.setText(text);
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public void setTextOfPromptSubtitle(String text) {
        // Only stored in an activity field; nothing on screen changes here.
        fingerprintActivity.biometricPromptSubtitle = text;
    }

    @Override
    public void setTextofDetailLabel(final String text) {
        fingerprintActivity.detailLabel.setText(text);
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public void setTextOfPromptDescription(final String text) {
        fingerprintActivity.biometricPromptDescription = text;
    }

    @Override
    public void setTextofFallbackButtonTitle(final String text) {
        fingerprintActivity.fallbackButton.setText(text);
    }

    @Override
    public void setFallbackButtonVisible(final boolean visible) {
        fingerprintActivity.fallbackButton.setVisibility(visible ? Button.VISIBLE : Button.INVISIBLE);
    }

    @Override
    public void setFallbackButtonEnabled(final boolean enabled) {
        fingerprintActivity.fallbackButton.setEnabled(enabled);
    }

    @Override
    public void setConfirmationRequired(final boolean confirmationRequired) {
        // Stored on the activity as a flag; no widget is touched.
        fingerprintActivity.isConfirmationRequired = confirmationRequired;
    }

    @Override
    public void addExceptionToIntent(final FingerprintException exception) {
        // Reuses the incoming intent as the result data, with the message under
        // ENCRYPTION_EXCEPTION and the code RESULT_CANCELED. It then logs the localized message at
        // ERROR and finishes the screen.
        fingerprintActivity.setResult(Activity.RESULT_CANCELED, fingerprintActivity.getIntent()
                .putExtra(ENCRYPTION_EXCEPTION, exception.getMessage()));
        fingerprintActivity.log(exception.getLocalizedMessage(), Log.ERROR, exception);
        fingerprintActivity.finish();
    }

    @Override
    public void setCryptoObject() {
        fingerprintActivity.setCryptoObject();
    }

    @Override
    public void setCancellationSignal() {
        fingerprintActivity.setCancellationSignal();
    }

    @Override
    public boolean isCancellationSignalcancelled() {
        // A signal that was never created counts as cancelled, so a caller sees "no signal" and
        // "cancelled signal" the same way.
        if (fingerprintActivity.cancellationSignal == null) {
            return true;
        } else {
            return fingerprintActivity.cancellationSignal.isCanceled();
        }
    }

    @Override
    public boolean checkFingerprintPermissionGranted() {
        // True only when the activity's permission check returns PERMISSION_GRANTED.
        return (fingerprintActivity.checkFingerprintPermission() == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public ActionHandlerTask createGetCipher() {
        // Same weak-reference check as createFallback: null means no cipher task can be built.
        final FingerprintFragment fingerprintFragment = fingerprintActivity.fingerprintFragmentWeakReference.get();
        if (fingerprintFragment == null) {
            return null;
        }

        final FingerprintActionHandlerCipherTask fingerprintActionHandlerCipherTask = new FingerprintActionHandlerCipherTask(fingerprintFragment);
        fingerprintActionHandlerCipherTask.setActionHandler(fingerprintActivity.getActionHandler());

        return fingerprintActionHandlerCipherTask;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public Cipher getCipherFromFragment() {
        final FingerprintFragment fingerprintFragment = fingerprintActivity.fingerprintFragmentWeakReference.get();
        if (fingerprintFragment == null) {
            return null;
        }
        // Null here cannot be told apart from a fragment that simply holds no cipher.
        return fingerprintFragment.getCipher();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setCipher(final Cipher cipher) {
        final FingerprintFragment fingerprintFragment = fingerprintActivity.fingerprintFragmentWeakReference.get();
        if (fingerprintFragment == null) {
            return;
        }
        // The cipher is dropped without notice if the fragment is gone.
        fingerprintFragment.setCipher(cipher);
    }

    @Override
    public void setErrorLabelVisible(final boolean errorLabelVisibility) {
        // Uses INVISIBLE rather than GONE, so the label's space stays reserved.
        fingerprintActivity.errorLabel.setVisibility(errorLabelVisibility ? TextView.VISIBLE : TextView.INVISIBLE);
    }

    @Override
    public void setErrorSignImageVisible(final boolean errorSignImage) {
        fingerprintActivity.errorSignImage.setVisibility(errorSignImage ? ImageView.VISIBLE : ImageView.INVISIBLE);
    }

    @Override
    public void setErrorLabelText(@StringRes final int errorLabelString) {
        // Overload for a string resource id; the String overload below takes literal text.
        fingerprintActivity.errorLabel.setText(errorLabelString);
    }

    @Override
    public void setErrorLabelText(final String errorLabelString) {
        fingerprintActivity.errorLabel.setText(errorLabelString);
    }

    @Override
    public void setResult(final int resultCode, final Intent data) {
        // Finishing right after setting the result ends the fingerprint screen, so callers should
        // not touch the view afterwards.
        fingerprintActivity.setResult(resultCode, data);
        fingerprintActivity.finish();
    }

}
