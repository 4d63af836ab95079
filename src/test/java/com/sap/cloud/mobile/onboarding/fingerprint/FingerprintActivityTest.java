/*
 * Robolectric tests of the fingerprint screen. Each test launches FingerprintActivity with
 * settings that name Handler as the action handler and enable error reset. Each test then drives
 * the shadowed fingerprint manager, or the screen's biometric prompt callback, and checks the
 * activity result and the order of Handler calls. device() grants the fingerprint permission,
 * reports detected hardware and makes the device secure. Each test then decides whether
 * fingerprints are enrolled and whether the biometric manager can authenticate. That choice
 * selects the path taken: the fingerprint manager, the biometric prompt, or the screen asking the
 * user to enrol.
 */
package com.sap.cloud.mobile.onboarding.fingerprint;

import static com.sap.cloud.mobile.onboarding.OnboardingTestSupport.idleUntil;
import static com.sap.cloud.mobile.onboarding.OnboardingTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.view.View;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class FingerprintActivityTest {

    /** The caller's handler: hands out the cipher to unlock and takes it back unlocked. */
    public static class Handler implements FingerprintActionHandler {
        /**
         * Static because the screen creates its own Handler from the class name, so the test never
         * holds that instance. Cleared before each test.
         */
        static final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * The cipher handed out by getCipher. startDone compares the cipher it gets back against
         * this one by reference to tell whether the screen returned the very same object.
         */
        static volatile Cipher cipher;

        @Override
        public Cipher getCipher(Fragment fragment) {
            calls.add("cipher");
            return cipher;
        }

        @Override
        public void startDone(Fragment fragment, Cipher unlocked) {
            calls.add(unlocked == cipher ? "done" : "done with another cipher");
        }

        @Override
        public void fallback(Fragment fragment) {
            calls.add("fallback");
        }

        @Override
        public void shouldResetPasscode(Fragment fragment) {
            calls.add("reset");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private FingerprintManager fingerprints;

    @Before
    public void device() throws Exception {
        Handler.calls.clear();
        // An initialised cipher, so the screen has a ready one to pass to the sensor and hand
        // back.
        Handler.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        Handler.cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
        // Permission, detected hardware and a secure lock screen are all in place, so each test's
        // outcome depends only on enrolment and the biometric manager.
        shadowOf(app).grantPermissions("android.permission.USE_FINGERPRINT");
        fingerprints = app.getSystemService(FingerprintManager.class);
        sensor().setIsHardwareDetected(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    }

    /**
     * Settings travel to the screen inside the intent. The action handler is given by class name,
     * which is why Handler needs a public no-argument form.
     */
    private FingerprintActivity start() {
        Intent intent = new Intent(app, FingerprintActivity.class);
        FingerprintSettings settings = new FingerprintSettings();
        settings.setActionHandler(Handler.class.getName());
        settings.saveToIntent(intent);
        FingerprintErrorSettings errorSettings = new FingerprintErrorSettings();
        // With reset enabled, the error screen in the lockout test shows its reset button.
        errorSettings.setFingerprintErrorResetEnabled(true);
        errorSettings.saveToIntent(intent);
        return launch(FingerprintActivity.class, intent);
    }

    private ShadowFingerprintManager sensor() {
        return Shadow.extract(fingerprints);
    }

    private ShadowBiometricManager biometrics() {
        return Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class));
    }

    /** Where the device's fingerprint sensor reports to: the callback the screen handed to the fingerprint manager. */
    private static FingerprintManager.AuthenticationCallback sensorCallback() {
        // The shadow keeps the callback in a static field, which stays null until the screen
        // starts listening. Tests therefore poll for it before simulating the sensor.
        return ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
    }

    @Test
    public void o7_fingerprint_authenticates() {
        sensor().setHasEnrolledFingerprints(true);
        FingerprintActivity activity = start();
        idleUntil(() -> sensorCallback() != null);

        // The shadow reports success with the crypto object the screen passed in, so the cipher
        // comes back unchanged and Handler records "done".
        sensor().authenticationSucceeds();
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(List.of("cipher", "done"), Handler.calls);
    }

    @Test
    public void o7_fingerprint_authenticatesWithoutCryptoObject() {
        sensor().setHasEnrolledFingerprints(true);
        FingerprintActivity activity = start();
        idleUntil(() -> sensorCallback() != null);

        // the sensor was listening without a crypto object, so its success carries none
        ReflectionHelpers.setStaticField(ShadowFingerprintManager.class, "pendingCryptoObject", null);
        // With no crypto object the screen still finishes with RESULT_OK. But startDone receives
        // something other than the cipher handed out.
        sensor().authenticationSucceeds();
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(List.of("cipher", "done with another cipher"), Handler.calls);
    }

    @Test
    public void o7_biometricPrompt_authenticatesWithoutFingerprints() {
        // With no fingerprints enrolled but the biometric manager able to authenticate, the screen
        // takes the biometric prompt path. The test waits until bpCryptoObject holds a cipher.
        sensor().setHasEnrolledFingerprints(false);
        biometrics().setCanAuthenticate(true);
        FingerprintActivity activity = start();
        idleUntil(() -> activity.bpCryptoObject != null && activity.bpCryptoObject.getCipher() != null);

        // the device's biometric prompt reports success, with the cipher it unlocked
        BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                ClassParameter.from(BiometricPrompt.CryptoObject.class, activity.bpCryptoObject),
                ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        // Calls the screen's own prompt callback directly. The result is built by reflection
        // around the screen's crypto object, so the original cipher returns and "done" is
        // recorded.
        activity.biometricHandler.onAuthenticationSucceeded(result);
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(List.of("cipher", "done"), Handler.calls);
    }

    @Test
    public void o7_fingerprint_failureShown_lockoutOpensErrorScreen() {
        sensor().setHasEnrolledFingerprints(true);
        FingerprintActivity activity = start();
        idleUntil(() -> sensorCallback() != null);

        // A single failed attempt only shows the error label, and the screen keeps listening.
        sensor().authenticationFails();
        assertEquals(View.VISIBLE, activity.errorLabel.getVisibility());
        assertEquals(activity.getString(R.string.fingerprint_error_label), activity.errorLabel.getText().toString());

        // A lockout error, delivered through the captured callback, makes the screen start
        // FingerprintErrorActivity for a result.
        sensorCallback().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts");
        ShadowActivity.IntentForResult toError = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FingerprintErrorActivity.class.getName(), toError.intent.getComponent().getClassName());

        FingerprintErrorActivity error = launch(FingerprintErrorActivity.class, toError.intent);
        assertEquals(View.VISIBLE, error.resetButton.getVisibility());
        error.resetButton.performClick();
        // The reset button is disabled as soon as it is clicked. It is enabled again only after
        // Handler has recorded "reset".
        assertFalse(error.resetButton.isEnabled());
        idleUntil(() -> Handler.calls.contains("reset") && error.resetButton.isEnabled());
    }

    @Test
    public void o7_enableFingerprint_whenNoneEnrolled() {
        // With neither fingerprints nor biometrics available, the screen starts
        // EnableFingerprintActivity right away.
        sensor().setHasEnrolledFingerprints(false);
        biometrics().setCanAuthenticate(false);
        FingerprintActivity activity = start();
        ShadowActivity.IntentForResult toEnable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EnableFingerprintActivity.class.getName(), toEnable.intent.getComponent().getClassName());

        EnableFingerprintActivity enable = launch(EnableFingerprintActivity.class, toEnable.intent);
        enable.enableButton.performClick();
        ShadowActivity.IntentForResult toSettings = shadowOf(enable).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, toSettings.intent.getAction());

        // the user enrols a fingerprint in the device's settings and comes back
        sensor().setHasEnrolledFingerprints(true);
        // The settings screen returns RESULT_CANCELED, yet the enable screen finishes with
        // RESULT_OK once a fingerprint is reported as enrolled.
        shadowOf(enable).receiveResult(toSettings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(enable.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(enable).getResultCode());

        // Given OK from the enable screen, the fingerprint screen stays open and enables its
        // fallback button.
        shadowOf(activity).receiveResult(toEnable.intent, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
        assertTrue(activity.fallbackButton.isEnabled());
    }
}
