/*
 * Base activity for fingerprint screens. In onCreate the subclass hooks first set the layout and
 * then create the presenter. After that the activity fetches the keyguard, fingerprint and
 * biometric services and restores the presenter's int state. It then finds or adds a headless
 * FingerprintFragment under a fixed tag and keeps only a weak reference to it, which the view uses
 * to run and interrupt tasks. Back presses, saved state and activity results are all routed to the
 * presenter.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.FragmentManager;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerHelper;

import java.lang.ref.WeakReference;

/**
 * Abstract activity for fingerprint
 */

@Deprecated
abstract class AbstractFingerprintActivity extends AppCompatActivity {
    private static final String TAG = "AbstractFingerprint";
    private static final String TAG_TASK = "FingerprintTask";
    static final String PRESENTER_STATE = "FingerprintPresenterState";
    /**
     * Must be assigned by setFingerprintPresenter; later steps in onCreate and every forwarding
     * method dereference it.
     */
    protected AbstractFingerprintPresenter presenter;
    /**
     * These may be null if the system has no such service; the view's capability checks treat null
     * as false.
     */
    protected FingerprintManager fingerprintManager;
    protected BiometricManager biometricManager;
    protected KeyguardManager keyguardManager;
    protected ProgressBar progressBar;
    /**
     * True only when this onCreate had to add the fragment, false when an existing one was found
     * under the tag.
     */
    protected boolean isNewFragment = false;
    /**
     * Weak, so the view's fragment calls become no-ops if the fragment has been collected.
     */
    WeakReference<FingerprintFragment> fingerprintFragmentWeakReference;

    /**
     * Subclass hook: must set the content view, because progress_bar is looked up right
     * afterwards.
     */
    abstract void fingerprintContentView();
    abstract void setFingerprintPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Order matters: the layout must exist for findViewById, and the presenter must exist
        // before state is restored into it.
        fingerprintContentView();
        setFingerprintPresenter();

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        biometricManager = BiometricManager.from(this);
        progressBar = findViewById(R.id.progress_bar);

        // A non-null bundle means recreation. getInt yields 0, which is ENABLED, if the key is
        // absent.
        if (savedInstanceState != null) {
            Log.i(TAG, "restore InstanceState");
            presenter.fingerprintState = savedInstanceState.getInt(PRESENTER_STATE);
        }

        FragmentManager fm = getSupportFragmentManager();
        // The fixed tag lets a recreated activity find the fragment added by its earlier instance
        // instead of adding a second one.
        FingerprintFragment fingerprintFragment = (FingerprintFragment) fm.findFragmentByTag(TAG_TASK);

        // Check to see if the headless fragment exists or not.
        // Create it if it does not.
        if (fingerprintFragment == null) {
            isNewFragment = true;
            // Create the headless fragment.
            fingerprintFragment = new FingerprintFragment();
            // commit() is asynchronous, so the fragment is attached after onCreate returns, not
            // immediately.
            fm.beginTransaction().add(fingerprintFragment, TAG_TASK).commit();
        }
        // This weak reference is used for calling the associated fragment's api
        // to prevent memory leak in java by using weak reference.
        fingerprintFragmentWeakReference = new WeakReference<>(fingerprintFragment);

        // lock to portrait mode when configured so
        if (getResources().getBoolean(R.bool.portrait_only)) {
            // The resource flag decides whether rotation is locked.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }


    /**
     * If the settings name a handler it is initialised from that; otherwise it is looked up
     * through this activity under the "action_handler" key.
     */
    ActionHandler getActionHandler() {
        Log.i(TAG, "get action handler FingerprintActionHandler");
        return presenter.getSettings().getActionHandler() != null
                ? ActionHandlerHelper.initializeActionHandler(FingerprintActionHandler.class, presenter.getSettings().getActionHandler())
                : ActionHandlerHelper.initializeActionHandler(AbstractFingerprintActivity.this, "action_handler", FingerprintActionHandler.class);
    }

    /**
     * Resolves against the current configuration, so the string follows the active locale.
     */
    String getLocalizedString(int resID) {
        return getResources().getString(resID);
    }

    /**
     * super is not called; the presenter alone decides whether the activity finishes.
     */
    @Override
    public void onBackPressed() {
        presenter.onBackTriggered();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onSaveInstanceState");
        // Only the int state survives recreation, not any running task.
        savedInstanceState.putInt(PRESENTER_STATE, presenter.fingerprintState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Forwarded without calling super, so the presenter subclass owns result handling.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
