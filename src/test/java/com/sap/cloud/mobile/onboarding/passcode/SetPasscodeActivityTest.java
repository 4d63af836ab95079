/*
 * Tests the set-passcode screen. Policy rules, shown as check marks, gate the done button. A
 * second screen confirms the entry. A caller validation class named in the settings can refuse a
 * passcode, and the policy decides whether skip is offered. Each test resets PasscodeHandler so
 * the screen has a policy, and the start helper waits for the instruction text, the sign that
 * setup from that policy is done.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import static com.sap.cloud.mobile.onboarding.OnboardingTestSupport.idleUntil;
import static com.sap.cloud.mobile.onboarding.OnboardingTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetPasscodeActivityTest {

    /**
     * Requires 8 characters, an uppercase letter and a digit; lowercase is not required, so its
     * rule row is dropped.
     */
    private static final String UPPER_AND_DIGIT =
            "{\"passwordPolicyMinLength\":8,\"passwordPolicyUpperRequired\":true,\"passwordPolicyDigitRequired\":true}";

    /** The caller's own check of a new passcode, beyond the policy. */
    public static class NoNames implements PasscodeValidationActionHandler {
        @Override
        public void validate(Fragment fragment, char[] passcode) throws PasscodeValidationException {
            // The check ignores case, so "Alice123" is refused although it meets the policy with 8
            // characters, an uppercase A and digits.
            if (new String(passcode).toLowerCase().contains("alice")) {
                throw new PasscodeValidationException("The passcode must not contain your name.");
            }
        }
    }

    private static SetPasscodeActivity start() {
        return start(null);
    }

    /**
     * A null validation handler leaves only the policy checks.
     */
    private static SetPasscodeActivity start(String validationHandler) {
        SetPasscodeSettings settings = new SetPasscodeSettings();
        settings.setActionHandler(PasscodeHandler.class.getName());
        settings.setValidationActionHandler(validationHandler);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasscodeActivity.class);
        settings.saveToIntent(intent);
        SetPasscodeActivity activity = launch(SetPasscodeActivity.class, intent);
        idleUntil(() -> activity.instructionText.getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Reads which drawable the mark's background was inflated from. Asserting it is one of the two
     * known states keeps any other background from silently counting as not met.
     */
    private static boolean ruleMet(ImageView mark) {
        int drawn = shadowOf(mark.getBackground()).getCreatedFromResId();
        assertTrue(drawn == R.drawable.ic_policy_check_background_done_24dp
                || drawn == R.drawable.ic_policy_check_background_not_done_24dp);
        return drawn == R.drawable.ic_policy_check_background_done_24dp;
    }

    @Test
    public void o6_setPasscode_refusesRuleBreaking_thenConfirmed() {
        PasscodeHandler.reset(UPPER_AND_DIGIT, null, 0);
        SetPasscodeActivity set = start();
        // The instruction is built from the policy's minimum length of 8.
        assertEquals("Create a passcode with at least 8 characters.", set.instructionText.getText().toString());
        // The lowercase row is detached from the layout because the policy does not require
        // lowercase.
        assertNull(set.lowercaseLayout.getParent());

        // "abcdefgh" is long enough but has no uppercase letter or digit, so both marks stay
        // undone and done stays disabled.
        set.passcodeField.setText("abcdefgh");
        assertFalse(set.doneButton.isEnabled());
        assertFalse(ruleMet(set.uppercaseImage));
        assertFalse(ruleMet(set.digitImage));
        // "Abcdefg1" meets all three rules, which enables done.
        set.passcodeField.setText("Abcdefg1");
        assertTrue(ruleMet(set.uppercaseImage) && ruleMet(set.digitImage));
        assertTrue(set.doneButton.isEnabled());

        set.doneButton.performClick();
        idleUntil(() -> shadowOf(set).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toConfirm = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(ConfirmPasscodeActivity.class.getName(), toConfirm.intent.getComponent().getClassName());

        ConfirmPasscodeActivity confirm = launch(ConfirmPasscodeActivity.class, toConfirm.intent);
        confirm.passcodeField.setText("Abcdefg2");
        confirm.doneButton.performClick();
        // No idling is needed here: the mismatch is detected on the click itself. It clears the
        // field and makes no handler call.
        assertEquals(confirm.getString(R.string.passcode_default_confirm_mismatch_text), confirm.inputLayout.getError().toString());
        assertEquals(0, confirm.passcodeField.length());
        confirm.passcodeField.setText("Abcdefg1");
        confirm.doneButton.performClick();
        idleUntil(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // Only the confirmed code reaches the handler, once, in CREATE mode.
        assertEquals(List.of("CREATE:Abcdefg1"), PasscodeHandler.calls);

        // Given confirm's OK, the set screen finishes with OK too.
        shadowOf(set).receiveResult(toConfirm.intent, Activity.RESULT_OK, null);
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
    }

    @Test
    public void o6_setPasscode_callerValidationRefusalShown() {
        PasscodeHandler.reset(UPPER_AND_DIGIT, null, 0);
        SetPasscodeActivity set = start(NoNames.class.getName());
        set.passcodeField.setText("Alice123");
        set.doneButton.performClick();
        // The caller's refusal arrives after the click, so the test idles until an error is set.
        idleUntil(() -> set.inputLayout.getError() != null);
        assertEquals("The passcode must not contain your name.", set.inputLayout.getError().toString());
        assertEquals(0, set.passcodeField.length());
        // A refused passcode starts no confirm screen, so the user stays to try again.
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void o6_setPasscode_skipOfferedOnlyWhenPolicyAllowsDefaultPassword() {
        // With default passwords disallowed, skip is hidden.
        PasscodeHandler.reset("{\"passwordPolicyDefaultPasswordAllowed\":false}", null, 0);
        assertEquals(View.INVISIBLE, start().skipButton.getVisibility());

        PasscodeHandler.reset("{\"passwordPolicyDefaultPasswordAllowed\":true}", null, 0);
        SetPasscodeActivity set = start();
        assertEquals(View.VISIBLE, set.skipButton.getVisibility());
        set.skipButton.performClick();
        // Skip reaches didSkipPasscodeSetup, logged as "skip"; waiting for the button to re-enable
        // lets the screen finish handling it.
        idleUntil(() -> PasscodeHandler.calls.contains("skip") && set.skipButton.isEnabled());
    }
}
