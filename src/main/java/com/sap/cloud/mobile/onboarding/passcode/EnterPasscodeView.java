package com.sap.cloud.mobile.onboarding.passcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;

import java.text.MessageFormat;

/**
 * The view for passcode Enter activity.
 */
@Deprecated
final class EnterPasscodeView extends AbstractPasscodeView implements
		EnterPasscodePresenter.EnterPasscodeView {

	/** The enter passcode activity. */
	private EnterPasscodeActivity enterPasscodeActivity;

	/**
	 * Create the instance of view
	 * 
	 * @param passcodeActivity
	 *            the enter passcode activity
	 */
	EnterPasscodeView(EnterPasscodeActivity passcodeActivity) {
		super(passcodeActivity);
		this.enterPasscodeActivity = passcodeActivity;
	}
	/**
	 * Start the done operation.
	 * 
	 * @param passcode
	 *            the passcode to validate
	 */
	@Override
	public void startDone(char[] passcode) {
		// The task fragment is held by reference and can be gone, for example after the activity
		// is torn down; in that case the request is silently dropped.
		ActionHandlerTaskFragment taskFragment = passcodeActivity.actionHandlerTaskFragment
				.get();
		if (taskFragment != null) {
			// The passcode array is handed over as is, not copied.
			PasscodeActionHandlerEnterDoneTask task = new PasscodeActionHandlerEnterDoneTask(
					taskFragment, passcode);
			task.setActionHandler(passcodeActivity.getActionHandler());
			taskFragment.start(task);
		}
	}

	/**
	 * Start the reset operation.
	 */
	@Override
	public void startReset() {
		// Same null guard as startDone: no fragment means no reset runs.
		ActionHandlerTaskFragment taskFragment = passcodeActivity.actionHandlerTaskFragment
				.get();
		if (taskFragment != null) {
			PasscodeActionHandlerResetTask task = new PasscodeActionHandlerResetTask(
					taskFragment);
			task.setActionHandler(passcodeActivity.getActionHandler());
			taskFragment.start(task);
		}
	}

	/**
	 * Stops the reset operation.
	 */
	@Override
	public void stopReset() {
		// Interrupts whatever task the fragment is currently running, not only a reset task.
		ActionHandlerTaskFragment taskFragment = passcodeActivity.actionHandlerTaskFragment
				.get();
		if (taskFragment != null) {
			taskFragment.interrupt();
		}
	}

	/**
	 * Start the change passcode operation
	 */
	@Override
	public void startChangePasscode() {
		Intent intent = enterPasscodeActivity
				.generateIntent(SetPasscodeActivity.class);
		// Settings are rebuilt from this activity's launch Intent so the set screen inherits its
		// values, with change mode switched on.
		SetPasscodeSettings settings = new SetPasscodeSettings(
				enterPasscodeActivity.getIntent());
		settings.setChangePasscode(true);
		settings.saveToIntent(intent);
		// 201 is the request code that the activity's result handling must match.
		enterPasscodeActivity.startActivityForResult(intent, 201);
	}

	/**
	 * Set the reset button state
	 * 
	 * @param enabled
	 *            the enabled state
	 */
	@Override
	public void setResetEnabled(boolean enabled) {
		enterPasscodeActivity.resetButton.setEnabled(enabled);
	}

	/**
	 * Set the reset button visibility
	 * 
	 * @param hidden
	 *            the reset button hidden state
	 */
	@Override
	public void setResetButtonHidden(boolean hidden) {
		// INVISIBLE keeps the button's layout space, so hiding it does not shift the other views.
		enterPasscodeActivity.resetButton.setVisibility(hidden ? View.INVISIBLE
				: View.VISIBLE);
	}

	/**
	 * Alert retry attempts exhausted.
	 * 
	 * @param maxAttemptsReachedMessage
	 *            the alert title, or null for the default
	 * @param enterCredentialsMessage
	 *            the alert message, or null for the default
	 * @param resetButtonText
	 *            the alert button label, or null for the default
	 */
	@Override
	public void alertRetryExhausted(String maxAttemptsReachedMessage,
			String enterCredentialsMessage, String resetButtonText) {
		// Each null argument falls back to a localized resource string.
		String alertTitle = (maxAttemptsReachedMessage == null) ? enterPasscodeActivity
				.getLocalizedString(R.string.max_attempts_reached_message)
				: maxAttemptsReachedMessage;
		String alertMessage = (enterCredentialsMessage == null) ? enterPasscodeActivity
				.getLocalizedString(R.string.enter_credentials_message)
				: enterCredentialsMessage;
		String alertButtonLabel = (resetButtonText == null) ? enterPasscodeActivity
				.getLocalizedString(R.string.reset_button_label_alert_dialog)
				: resetButtonText;
		enterPasscodeActivity.dialog.setTitle(alertTitle);
		enterPasscodeActivity.dialog.setMessage(alertMessage);
		// The activity itself is the click listener for the negative button.
		enterPasscodeActivity.dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				alertButtonLabel, enterPasscodeActivity);
		enterPasscodeActivity.dialog.show();
	}

	/**
	 * Dismiss all dialogs
	 */
	@Override
	public void alertDismiss() {
		enterPasscodeActivity.dialog.dismiss();
	}

	/**
	 * Set the error message with the number of attempts remaining
	 * 
	 * @param messageKey
	 *            the error message key
	 * @param attempts
	 *            the number of attempts remaining
	 */
	@Override
	public void setErrorOnTextView(int messageKey, int attempts) {
		String text;
		// The localized pattern is filled with MessageFormat, so {0} becomes the attempt count,
		// e.g. "{0} attempts left" with 3 gives "3 attempts left".
		String message = enterPasscodeActivity.getLocalizedString(messageKey);
		text = MessageFormat.format(message, attempts);
		passcodeActivity.inputLayout.setError(text);
	}

	/**
	 * @param text
	 *            the reset button text
	 */
	@Override
	public void setResetButtonText(String text) {
		enterPasscodeActivity.resetButton.setText(text);
	}

	/**
	 * @param key
	 *            the key of the localized reset button text
	 */
	@Override
	public void setResetButtonText(int key) {
		String text = enterPasscodeActivity.getLocalizedString(key);
		enterPasscodeActivity.resetButton.setText(text);
	}

	/**
	 * @param hidden
	 *            the sign in button hidden state
	 */
	@Override
	public void setSignInButtonHidden(boolean hidden) {
		enterPasscodeActivity.doneButton.setVisibility(hidden ? View.INVISIBLE
				: View.VISIBLE);
	}

	/**
	 * @param hidden
	 *            the change done button hidden state
	 */
	@Override
	public void setChangeDoneButtonHidden(boolean hidden) {
		enterPasscodeActivity.changeDoneButton.setVisibility(hidden ? View.INVISIBLE
				: View.VISIBLE);
	}

	/**
	 * @param hidden
	 *            the change cancel button hidden state
	 */
	@Override
	public void setChangeCancelButtonHidden(boolean hidden) {
		enterPasscodeActivity.cancelButton.setVisibility(hidden ? View.INVISIBLE
				: View.VISIBLE);
	}

	/**
	 * @param hidden
	 *            the change footer hidden state
	 */
	@Override
	public void setChangeFooterHidden(boolean hidden) {
		enterPasscodeActivity.changeFooter.setVisibility(hidden ? View.INVISIBLE
				: View.VISIBLE);
	}

	/**
	 * @param text
	 *            the change done button text
	 */
	@Override
	public void setChangeDoneButtonText(String text) {
		enterPasscodeActivity.changeDoneButton.setText(text);
	}

	/**
	 * @param text
	 *            the cancel button text
	 */
	@Override
	public void setCancelButtonText(String text) {
		enterPasscodeActivity.cancelButton.setText(text);

	}

	/**
	 * @param enabled
	 *            the change cancel button enabled state
	 */
	@Override
	public void setChangeCancelButtonEnabled(boolean enabled) {
		enterPasscodeActivity.cancelButton.setEnabled(enabled);

	}

	/**
	 * @param enabled
	 *            the change done button enabled state
	 */
	@Override
	public void setChangeDoneButtonEnabled(boolean enabled) {
		enterPasscodeActivity.changeDoneButton.setEnabled(enabled);
	}
}
