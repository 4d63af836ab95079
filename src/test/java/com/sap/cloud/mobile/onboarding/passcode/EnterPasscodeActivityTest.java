/*
 * Exercises the enter-passcode screen in unlock mode and change mode against PasscodeHandler. Each
 * test first resets PasscodeHandler's static policy, current passcode, try budget and call log.
 * The enter helper types a code and presses done, then idles until the screen either finishes or
 * ends a refused attempt. The change test walks enter, then set, then confirm; each next screen is
 * launched by hand from its recorded intent, and results are fed back in reverse order.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import static com.sap.cloud.mobile.onboarding.OnboardingTestSupport.idleUntil;
import static com.sap.cloud.mobile.onboarding.OnboardingTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.sap.cloud.mobile.onboarding.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnterPasscodeActivityTest {

    /**
     * Minimum length 8 with a digit; every passcode typed below, such as "secret12" or
     * "newpass99", meets it, so only matching decides the outcome.
     */
    private static final String POLICY = "{\"passwordPolicyMinLength\":8,\"passwordPolicyDigitRequired\":true}";

    /**
     * The change flag puts the screen in change mode, with changeFooter and its own done button.
     */
    private static EnterPasscodeActivity start(boolean change) {
        EnterPasscodeSettings settings = new EnterPasscodeSettings();
        settings.setActionHandler(PasscodeHandler.class.getName());
        settings.setChangePasscode(change);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterPasscodeActivity.class);
        settings.saveToIntent(intent);
        return launch(EnterPasscodeActivity.class, intent);
    }

    private static void enter(EnterPasscodeActivity activity, String passcode) {
        activity.passcodeField.setText(passcode);
        activity.doneButton.performClick();
        // Finishing means accepted. An empty field with the progress bar hidden means refused and
        // ready again. Without the progress check, the next setText could land while the previous
        // check is still running.
        idleUntil(() -> activity.isFinishing() || activity.passcodeField.length() == 0 && activity.progressBar.getVisibility() != View.VISIBLE);
    }

    @Test
    public void o6_enterPasscode_unlocks() {
        PasscodeHandler.reset(POLICY, "secret12", 3);
        EnterPasscodeActivity enter = start(false);
        // A mismatch makes the handler throw, so the screen stays open.
        enter(enter, "secret13");
        assertFalse(enter.isFinishing());
        enter(enter, "secret12");
        assertTrue(enter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(enter).getResultCode());
        // Both attempts reach the handler in MATCH mode, wrong one first.
        assertEquals(List.of("MATCH:secret13", "MATCH:secret12"), PasscodeHandler.calls);
    }

    @Test
    public void o6_enterPasscode_retryLimitLocksUntilReset() {
        PasscodeHandler.reset(POLICY, "secret12", 3);
        EnterPasscodeActivity enter = start(false);
        assertEquals(View.INVISIBLE, enter.resetButton.getVisibility());

        // Trace: triesLeft 3, the first wrong code pre-decrements it to 2, and the error shows "2
        // attempts left"; the reset button appears only after a failure.
        enter(enter, "wrong001");
        assertEquals("Incorrect passcode. 2 attempts left.", enter.inputLayout.getError().toString());
        assertEquals(View.VISIBLE, enter.resetButton.getVisibility());
        enter(enter, "wrong002");
        // At one try left the screen uses its singular message string instead of the counted one.
        assertEquals(enter.getString(R.string.one_attempt_left_message), enter.inputLayout.getError().toString());
        assertTrue(enter.passcodeField.isEnabled());
        // The third failure brings the count to 0, which disables the field and done button and
        // shows the dialog.
        enter(enter, "wrong003");
        assertFalse(enter.passcodeField.isEnabled());
        assertFalse(enter.doneButton.isEnabled());
        assertTrue(enter.dialog.isShowing());

        // The dialog's negative button leads to shouldResetPasscode, logged as "reset". The field
        // stays disabled afterwards, so the lock holds until the caller acts.
        enter.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> PasscodeHandler.calls.contains("reset") && enter.resetButton.isEnabled());
        assertFalse(enter.passcodeField.isEnabled());
    }

    @Test
    public void o6_changePasscode_currentThenNewConfirmed() {
        PasscodeHandler.reset(POLICY, "secret12", 3);
        EnterPasscodeActivity enter = start(true);
        assertEquals(View.VISIBLE, enter.changeFooter.getVisibility());
        // The current passcode is checked first, in MATCHFORCHANGE mode.
        enter.passcodeField.setText("secret12");
        enter.changeDoneButton.performClick();
        idleUntil(() -> shadowOf(enter).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toSet = shadowOf(enter).getNextStartedActivityForResult();
        assertEquals(SetPasscodeActivity.class.getName(), toSet.intent.getComponent().getClassName());

        SetPasscodeActivity set = launch(SetPasscodeActivity.class, toSet.intent);
        // The set screen shows its instruction only once it has set itself up, so typing waits for
        // it.
        idleUntil(() -> set.instructionText.getVisibility() == View.VISIBLE);
        set.passcodeField.setText("newpass99");
        set.doneButton.performClick();
        idleUntil(() -> shadowOf(set).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toConfirm = shadowOf(set).getNextStartedActivityForResult();

        ConfirmPasscodeActivity confirm = launch(ConfirmPasscodeActivity.class, toConfirm.intent);
        confirm.passcodeField.setText("newpass99");
        confirm.doneButton.performClick();
        idleUntil(confirm::isFinishing);
        // The set screen makes no handler call. The confirm screen stores the new code once in
        // CHANGE mode, which the handler keeps as current.
        assertEquals(List.of("MATCHFORCHANGE:secret12", "CHANGE:newpass99"), PasscodeHandler.calls);
        assertEquals("newpass99", PasscodeHandler.current);

        // Confirm's OK goes back to set, then set's own result code goes to enter, which must then
        // finish with OK.
        shadowOf(set).receiveResult(toConfirm.intent, Activity.RESULT_OK, null);
        shadowOf(enter).receiveResult(toSet.intent, shadowOf(set).getResultCode(), null);
        assertTrue(enter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(enter).getResultCode());
    }
}
