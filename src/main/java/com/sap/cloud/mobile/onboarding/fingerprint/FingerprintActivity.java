package com.sap.cloud.mobile.onboarding.fingerprint;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ButtonHelper;

import java.util.concurrent.Executor;

/**
 * Activity implementation of AbstractFingerprintActivity, invoked when user try to use fingerprint to
 * enable application or grant permission to app. Fallback to password in case user is unable to use fingerprint.
 */
@Deprecated
public class FingerprintActivity extends AbstractFingerprintActivity {

    private static final String TAG = "Fingerprint activity";
    static int AUTH_ERR = 204;
    static final int FINGERPRINT_ENABLE = 202;

    /* keys used to save and restore the error label state */
    static final String ERROR_LABEL_STATE = "ErrorLabelState";
    static final String ERROR_LABEL_STRING = "ErrorLabelString";

    /* label about the progress of current operation */
    Toast toast;

    /* label use to display the operation mode: headline label and detail label */
    TextView headlineLabel;
    TextView detailLabel;

    /* Button to fallback to password page */
    TextView fallbackButton;

    /* Error text label */
    TextView errorLabel;
    /* ImageView to display error sign */
    ImageView errorSignImage;
    /* ImageView to display fingerprint */
    ImageView fingerprintImage;
    FingerprintManager.CryptoObject cryptoObject;

    /* Fields used by the BiometricPrompt based authentication. */
    BiometricHandler biometricHandler;
    String biometricPromptSubtitle;
    String biometricPromptDescription;
    BiometricPrompt.PromptInfo promptInfo;
    BiometricPrompt.CryptoObject bpCryptoObject;
    BiometricPrompt biometricPrompt;
    CancellationSignal cancellationSignal;

    boolean isConfirmationRequired = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initiate toast instance
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);

        // initiate all the labels
        headlineLabel = this.findViewById(R.id.confirm_fingerprint_headline_label);
        detailLabel = this.findViewById(R.id.confirm_fingerprint_detail_label);
        fallbackButton = this.findViewById(R.id.confirm_fingerprint_try_password_button);

        errorLabel =  this.findViewById(R.id.fingerprint_error_label);
        errorSignImage = this.findViewById(R.id.error_sign_image);
        fingerprintImage = this.findViewById(R.id.confirm_fingerprint_imageview);

        // On recreation, the saved error label visibility and text are copied into the presenter
        // before applyConfiguration runs, so the error state survives rotation.
        if (savedInstanceState != null) {
            Log.i(TAG, "restore InstanceState");
            ((FingerprintPresenter) presenter).fingerprintErrorLabelState = savedInstanceState.getInt(ERROR_LABEL_STATE);
            ((FingerprintPresenter) presenter).errorMessage = savedInstanceState.getString(ERROR_LABEL_STRING);
        }

        fallbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FingerprintPresenter) FingerprintActivity.this.presenter).onStartFallback();
            }
        });
        //  add touchable delegate to expand touchable area
        ButtonHelper.addTouchableDelegate(fallbackButton, getApplicationContext());

        // Runs after the views are bound and the fallback listener is set, since the presenter
        // writes into those views.
        presenter.applyConfiguration(isNewFragment);

        // instantiate biometric components
        Executor mainExecutor = ContextCompat.getMainExecutor(this);
        // The prompt is built in onCreate, so authenticate() and cancelAuthentication() rely on it
        // existing; both dereference it.
        biometricHandler = new BiometricHandler((FingerprintPresenter) presenter);
        biometricPrompt = new BiometricPrompt(this, mainExecutor, biometricHandler);
    }

    @SuppressWarnings("deprecation")
    void authenticate(FingerprintManager.AuthenticationCallback authenticationCallback){
        if (fingerprintManager != null) {
            makeActivityViewsVisible();
            // Passes a flags value of 0 and a null handler to FingerprintManager;
            // cancellationSignal must be set first through setCancellationSignal or this call has
            // nothing to cancel with.
            fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, authenticationCallback, null);
        }
    }
    /**
     * Builds both crypto objects from the same fragment cipher; if the fragment has been
     * collected, both keep their earlier values and may still be null.
     */
    void setCryptoObject() {
        FingerprintFragment actionHandlerTaskFragment = fingerprintFragmentWeakReference.get();
        if (actionHandlerTaskFragment != null) {
            cryptoObject = new FingerprintManager.CryptoObject(actionHandlerTaskFragment.getCipher());
            // crypto object for the BiometricPrompt
            bpCryptoObject = new BiometricPrompt.CryptoObject(actionHandlerTaskFragment.getCipher());
        }
    }

    void setCancellationSignal() {
        cancellationSignal = new CancellationSignal();
    }

    int checkFingerprintPermission() {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED rather than an exception,
        // so callers compare the int.
        return ActivityCompat.checkSelfPermission(getApplicationContext(), "android.permission.USE_FINGERPRINT");
    }

    /*
        Authenticate using the BiometricPrompt.
    */
    void authenticate() {
        if (biometricPrompt != null) {
            FingerprintActivity activity = FingerprintActivity.this;
            activity.promptInfo = buildPromptInfo(((FingerprintSettings)activity.presenter.getSettings()).isFallbackButtonEnabled());
            // use the crypto object when a cipher is available
            if (bpCryptoObject != null && bpCryptoObject.getCipher() != null)
                biometricPrompt.authenticate(promptInfo, bpCryptoObject);
            else biometricPrompt.authenticate(promptInfo);
        }
    }


   /*
        Cancel the biometric prompt unless the state is 400 or 600 on API 28 and below.
    */
    void  cancelAuthentication() {
        // True for the fallback states only when SDK_INT is above P, so those states are cancelled
        // on newer releases and left running on P and below.
        boolean fallbackAboveP = ((presenter.fingerprintState == FingerprintPresenter.IN_FALLBACK) || (presenter.fingerprintState == FingerprintPresenter.IN_FALLBACK_WITH_SKIP)) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.P);
        // Every other state always cancels.
        boolean cancelFlag = !((presenter.fingerprintState == FingerprintPresenter.IN_FALLBACK) || (presenter.fingerprintState == FingerprintPresenter.IN_FALLBACK_WITH_SKIP));
        if (fallbackAboveP || cancelFlag) biometricPrompt.cancelAuthentication();
    }

    /**
     * Build the PromptInfo for BiometricPrompt authentication
     * @param hasFallbackButton  flag to confirm if password fallback is allowed
     */
    private BiometricPrompt.PromptInfo buildPromptInfo(boolean hasFallbackButton) {
            // The title comes from the headline label's current text, so applyConfiguration must
            // have set it before authenticate() builds the prompt.
            BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt
                .PromptInfo.Builder().setTitle(headlineLabel.getText())
                .setSubtitle(biometricPromptSubtitle != null ? biometricPromptSubtitle : "")
                .setDescription(biometricPromptDescription != null? biometricPromptDescription: getString(R.string.confirm_biometric_description_label))
                .setConfirmationRequired(isConfirmationRequired);
        // BiometricPrompt requires negative button text, so one is always set; only its wording
        // depends on whether the password fallback is enabled.
        if (hasFallbackButton) {
            promptInfoBuilder.setNegativeButtonText(getString(R.string.confirm_fingerprint_try_password_button));
        } else {
            promptInfoBuilder.setNegativeButtonText(getString(R.string.passcode_default_confirm_button_cancel_text));
        }
        return promptInfoBuilder.build();
    }

    protected Intent generateIntent(Class<?> clazz) {return new Intent(this, clazz);}

    @Override void fingerprintContentView() {
        setContentView(R.layout.activity_confirm_fingerprint);
    }

    @Override void setFingerprintPresenter() {
        presenter = new FingerprintPresenter(new FingerprintView(this));
        ((FingerprintPresenter) presenter).setFingerprintSettings(new FingerprintSettings(getIntent()));
    }

    @Override protected void onPause() {
        ((FingerprintPresenter) presenter).deregisterFingerprintCallback();
        try {super.onPause();}
        catch(IllegalArgumentException e) { Log.e(TAG, "onPause: " + e.getMessage());}
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        fallbackButton.setOnClickListener(null);
        // only cancel when the biometric prompt was created
        if (biometricPrompt != null)
            cancelAuthentication();
    }

    @Override public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onSaveInstanceState");
        // Stores the View visibility constant, which onCreate restores as
        // fingerprintErrorLabelState.
        savedInstanceState.putInt(ERROR_LABEL_STATE, errorLabel.getVisibility());
        savedInstanceState.putString(ERROR_LABEL_STRING, errorLabel.getText().toString());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override protected void onResume() {
        super.onResume();
        ((FingerprintPresenter) presenter).onResume(fingerprintFragmentWeakReference.get());
    }

    private void makeActivityViewsVisible() {
        headlineLabel.setVisibility(View.VISIBLE);
        detailLabel.setVisibility(View.VISIBLE);
        fingerprintImage.setVisibility(View.VISIBLE);
    }

    void log(String logMessage, int logLevel, Exception logException){
        // Any level outside the five android.util.Log priorities is silently dropped.
        switch(logLevel) {
            case Log.VERBOSE:
                Log.v(TAG,logMessage,logException);
                break;
            case Log.DEBUG:
                Log.d(TAG,logMessage,logException);
                break;
            case Log.INFO:
                Log.i(TAG,logMessage,logException);
                break;
            case Log.WARN:
                Log.w(TAG,logMessage,logException);
                break;
            case Log.ERROR:
                Log.e(TAG,logMessage,logException);
                break;
            default:
                break;
        }
    }
}
