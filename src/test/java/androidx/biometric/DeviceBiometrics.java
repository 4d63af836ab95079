/*
 * Test helper that plays the device's answer to a biometric prompt. It fetches the activity's
 * BiometricViewModel and calls the platform callback that androidx registered, passing either a
 * success result or an error code.
 */
package androidx.biometric;

import android.hardware.biometrics.BiometricPrompt.AuthenticationResult;
import android.hardware.biometrics.BiometricPrompt.CryptoObject;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * Stands in for the device's biometric sensor, which the host has none of: the platform's answer to the
 * prompt that androidx's BiometricPrompt shows for an activity, handed to the callback androidx gave the
 * platform (this class sits in androidx.biometric to reach that callback).
 */
public final class DeviceBiometrics {
    private DeviceBiometrics() {
    }

    /** Whether a prompt waits for the person's finger. */
    public static boolean isPromptShowing(FragmentActivity activity) {
        // ViewModelProvider keys the model to the activity, so every call for the same activity
        // reaches the same model instance.
        return new ViewModelProvider(activity).get(BiometricViewModel.class).isPromptShowing();
    }

    /** The person's finger is recognized: the platform hands back the prompt's cipher, now unlocked. */
    public static void succeed(FragmentActivity activity) {
        BiometricViewModel model = new ViewModelProvider(activity).get(BiometricViewModel.class);
        BiometricPrompt.CryptoObject crypto = model.getCryptoObject();
        // Only the cipher is carried over to the platform object. When no crypto object was set on
        // the prompt, the result carries null.
        CryptoObject platformCrypto = crypto == null ? null : new CryptoObject(crypto.getCipher());
        model.getAuthenticationCallbackProvider().getBiometricCallback().onAuthenticationSucceeded(
                new AuthenticationResult(platformCrypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
    }

    /** The person cancels the prompt, or the platform fails it with [errorCode]. */
    public static void fail(FragmentActivity activity, int errorCode) {
        BiometricViewModel model = new ViewModelProvider(activity).get(BiometricViewModel.class);
        // The error text is left empty, so only the code reaches the callback.
        model.getAuthenticationCallbackProvider().getBiometricCallback().onAuthenticationError(errorCode, "");
    }
}
