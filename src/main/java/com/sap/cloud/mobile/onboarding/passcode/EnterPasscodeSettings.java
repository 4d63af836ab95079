/*
 * Carries the text and flags for the enter-passcode screen, which can also show change-passcode
 * labels, and moves them through an Android Intent. The Intent constructor first lets the
 * superclass read its own extras, then replaces each string only when its key is present, and
 * always reads the two flags with false as the default. saveToIntent mirrors this: superclass
 * extras first, then each non-null string, then both flags. Saving to an Intent and building a new
 * instance from it therefore round-trips every field, while a null string simply leaves its key
 * out. The default constructor leaves every string declared here null and both flags false.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.content.Intent;

/**
 * The enter passcode settings.
 * 
 * @see PasscodeSettings
 */
@Deprecated
public class EnterPasscodeSettings extends PasscodeSettings {
	
	/*
	 * Constants
	 */
	
	/**
	 * The reset enabled default value.
	 */
	static final boolean DEFAULT_RESET_ENABLED = false;
	
	/**
	 * The passcode final disabled default value.
	 */
	static final boolean DEFAULT_PASSCODE_FINAL_DISABLED = false;
	
	/**
	 * Keys for the entered-passcode title and instruction text; they fill the inherited title and
	 * instructionText fields, not fields declared in this class.
	 */
	static final String KEY_PASSCODE_ENTER_TITLE = "PASSCODE_ENTER_TITLE";
	static final String KEY_PASSCODE_ENTER_INSTRUCTION_TEXT = "PASSCODE_ENTER_INSTRUCTION_TEXT";
	/**
	 * Key for the inherited doneButtonText; unlike most keys here its string is lower case, and
	 * the constructor and saveToIntent must use this same constant for the value to round-trip.
	 */
	static final String KEY_ENTER_PASSCODE_DONE_BUTTON_TEXT = "passcode_enter_done_button_text";
	
	/**
	 * Read into resetButtonText and written back from it.
	 */
	static final String KEY_ENTER_RESET_BUTTON_TEXT = "passcode_enter_reset_button_text";
	/**
	 * Keys for the change-passcode title and instruction text, stored in changeTitle and
	 * changeInstructionText.
	 */
	static final String KEY_PASSCODE_CHANGE_TITLE = "PASSCODE_CHANGE_TITLE";
	static final String KEY_PASSCODE_CHANGE_INSTRUCTION_TEXT = "PASSCODE_CHANGE_INSTRUCTION_TEXT";
	/**
	 * Keys for the failed-attempt and attempt-limit messages; each string is copied as-is, with no
	 * formatting applied in this class.
	 */
	static final String KEY_RETRY_PASSCODE_MESSAGE = "RETRY_PASSCODE_MESSAGE";
	static final String KEY_ONE_ATTEMPT_LEFT_MESSAGE = "ONE_ATTEMPT_LEFT_MESSAGE";
	static final String KEY_ATTEMPTS_LEFT_MESSAGE = "ATTEMPTS_LEFT_MESSAGE";
	static final String KEY_MAX_ATTEMPTS_REACHED_MESSAGE = "MAX_ATTEMPTS_REACHED_MESSAGE";
	static final String KEY_ENTER_CREDENTIALS_MESSAGE = "ENTER_CREDENTIALS_MESSAGE";

	static final String KEY_OK_BUTTON = "OK_BUTTON";
	/**
	 * Holds the value of cancelButtonText, despite the skip wording in its name.
	 */
	static final String KEY_CHANGE_PASSCODE_SKIP_BUTTON_TEXT = "passcode_change_skip_button_text";
	/**
	 * The reset enabled key.
	 * <br/><br/>
	 * Used in conjunction with {@link #isResetEnabled()}
	 */
	static final String KEY_RESET_ENABLED = "RESET_ENABLED";
	
	/**
	 * The passcode final disabled key.
	 * <br/><br/>
	 * Used in conjunction with {@link #isFinalDisabled()}
	 */
	static final String KEY_PASSCODE_FINAL_DISABLED = "PASSCODE_FINAL_DISABLED";

	/*
	 * Fields
	 */
	
	private boolean resetEnabled = DEFAULT_RESET_ENABLED;

	/**
	 * Both flags are false in a default-constructed instance and also when the Intent lacks their
	 * keys.
	 */
	private boolean finalDisabled = DEFAULT_PASSCODE_FINAL_DISABLED;

	/**
	 * The strings below stay null until a setter or the Intent constructor fills them; a null
	 * value makes saveToIntent omit that key.
	 */
	private String changeTitle;

	private String changeInstructionText;

	private String retryPasscodeMessage;

	private String oneAttemptLeftMessage;

	private String attemptsLeftMessage;

	private String maxAttemptsReachedMessage;

	private String enterCredentialsMessage;

	private String okButtonString;
	/**
	 * Stored in the Intent under KEY_CHANGE_PASSCODE_SKIP_BUTTON_TEXT, not under a cancel-named
	 * key.
	 */
	private String cancelButtonText;
	private String resetButtonText;

	/*
	 * Constructor(s)
	 */

	/**
	 * Default constructor.
	 */
	public EnterPasscodeSettings() {
		// no-op
	}
	
	/**
	 * Create an instance of the settings using the Intent received at
	 * launch.
	 * 
	 * @param intent the Intent received at launch
	 */
	public EnterPasscodeSettings(Intent intent) {
		// Runs first so the checks below can overwrite inherited fields such as title; when a key
		// is absent, whatever the superclass constructor left in that field stays.
		super(intent);
		// Each string is guarded by hasExtra, so an absent key never replaces an existing value;
		// an extra that is present but holds null does replace it with null.
		if (intent.hasExtra(KEY_PASSCODE_ENTER_TITLE))
			title = intent.getStringExtra(KEY_PASSCODE_ENTER_TITLE);
		if (intent.hasExtra(KEY_PASSCODE_ENTER_INSTRUCTION_TEXT))
			instructionText = intent.getStringExtra(KEY_PASSCODE_ENTER_INSTRUCTION_TEXT);
		if (intent.hasExtra(KEY_PASSCODE_CHANGE_TITLE))
			changeTitle = intent.getStringExtra(KEY_PASSCODE_CHANGE_TITLE);
		if (intent.hasExtra(KEY_PASSCODE_CHANGE_INSTRUCTION_TEXT))
			changeInstructionText = intent.getStringExtra(KEY_PASSCODE_CHANGE_INSTRUCTION_TEXT);
		if (intent.hasExtra(KEY_RETRY_PASSCODE_MESSAGE))
			retryPasscodeMessage = intent.getStringExtra(KEY_RETRY_PASSCODE_MESSAGE);
		if (intent.hasExtra(KEY_ONE_ATTEMPT_LEFT_MESSAGE))
			oneAttemptLeftMessage = intent.getStringExtra(KEY_ONE_ATTEMPT_LEFT_MESSAGE);
		if (intent.hasExtra(KEY_ATTEMPTS_LEFT_MESSAGE))
			attemptsLeftMessage = intent.getStringExtra(KEY_ATTEMPTS_LEFT_MESSAGE);
		if (intent.hasExtra(KEY_MAX_ATTEMPTS_REACHED_MESSAGE))
			maxAttemptsReachedMessage = intent.getStringExtra(KEY_MAX_ATTEMPTS_REACHED_MESSAGE);
		if (intent.hasExtra(KEY_ENTER_CREDENTIALS_MESSAGE))
			enterCredentialsMessage = intent.getStringExtra(KEY_ENTER_CREDENTIALS_MESSAGE);
		if (intent.hasExtra(KEY_OK_BUTTON))
			okButtonString = intent.getStringExtra(KEY_OK_BUTTON);
		if (intent.hasExtra(KEY_ENTER_PASSCODE_DONE_BUTTON_TEXT))
			doneButtonText = intent.getStringExtra(KEY_ENTER_PASSCODE_DONE_BUTTON_TEXT);
		if (intent.hasExtra(KEY_CHANGE_PASSCODE_SKIP_BUTTON_TEXT))
			cancelButtonText = intent.getStringExtra(KEY_CHANGE_PASSCODE_SKIP_BUTTON_TEXT);
		if (intent.hasExtra(KEY_ENTER_RESET_BUTTON_TEXT))
			resetButtonText = intent.getStringExtra(KEY_ENTER_RESET_BUTTON_TEXT);
		// The flags skip the hasExtra check because getBooleanExtra returns the given default,
		// false, when the key is missing.
		resetEnabled = intent.getBooleanExtra(KEY_RESET_ENABLED,
				DEFAULT_RESET_ENABLED);
		finalDisabled = intent.getBooleanExtra(KEY_PASSCODE_FINAL_DISABLED,
				DEFAULT_PASSCODE_FINAL_DISABLED);
	}
	
	/**
	 * Save the settings to a given Intent using the expected keys.
	 * 
	 * @param intent the Intent to save the settings in
	 */
	@Override
	public void saveToIntent(Intent intent) {
		// Superclass extras go in first; the inherited title, instruction text and done-button
		// text are then written under this class's keys.
		super.saveToIntent(intent);
		// Null strings are skipped, so a later read of this Intent leaves that field at the
		// superclass value or null instead of storing an explicit null.
		if (title != null) {
			intent.putExtra(KEY_PASSCODE_ENTER_TITLE, title);
		}
		if (instructionText != null) {
			intent.putExtra(KEY_PASSCODE_ENTER_INSTRUCTION_TEXT, instructionText);
		}
		if (changeTitle != null) {
			intent.putExtra(KEY_PASSCODE_CHANGE_TITLE, changeTitle);
		}
		if (changeInstructionText != null) {
			intent.putExtra(KEY_PASSCODE_CHANGE_INSTRUCTION_TEXT, changeInstructionText);
		}
		if (retryPasscodeMessage != null) {
			intent.putExtra(KEY_RETRY_PASSCODE_MESSAGE, retryPasscodeMessage);
		}
		if (oneAttemptLeftMessage != null) {
			intent.putExtra(KEY_ONE_ATTEMPT_LEFT_MESSAGE, oneAttemptLeftMessage);
		}
		if (attemptsLeftMessage != null) {
			intent.putExtra(KEY_ATTEMPTS_LEFT_MESSAGE, attemptsLeftMessage);
		}
		if (maxAttemptsReachedMessage != null) {
			intent.putExtra(KEY_MAX_ATTEMPTS_REACHED_MESSAGE, maxAttemptsReachedMessage);
		}
		if (enterCredentialsMessage != null) {
			intent.putExtra(KEY_ENTER_CREDENTIALS_MESSAGE, enterCredentialsMessage);
		}
		if (okButtonString != null) {
			intent.putExtra(KEY_OK_BUTTON, okButtonString);
		}
		if (doneButtonText != null) {
			intent.putExtra(KEY_ENTER_PASSCODE_DONE_BUTTON_TEXT, doneButtonText);
		}
		if (cancelButtonText != null) {
			intent.putExtra(KEY_CHANGE_PASSCODE_SKIP_BUTTON_TEXT, cancelButtonText);
		}
		if (resetButtonText != null) {
			intent.putExtra(KEY_ENTER_RESET_BUTTON_TEXT, resetButtonText);
		}
		// The flags are always written, so a reader gets the exact values rather than falling back
		// to the defaults.
		intent.putExtra(KEY_RESET_ENABLED, resetEnabled);
		intent.putExtra(KEY_PASSCODE_FINAL_DISABLED, finalDisabled);
	}

	/*
	 * Getters and setters
	 */

	public boolean isResetEnabled() {
		return resetEnabled;
	}

	/**
	 * Setters only store the value; nothing reaches an Intent until saveToIntent is called.
	 */
	public void setResetEnabled(boolean resetEnabled) {
		this.resetEnabled = resetEnabled;
	}

	public boolean isFinalDisabled() {
		return finalDisabled;
	}

	public void setFinalDisabled(boolean finalDisabled) {
		this.finalDisabled = finalDisabled;
	}

	public String getChangeTitle() {
		return changeTitle;
	}

	public void setChangeTitle(String changeTitle) {
		this.changeTitle = changeTitle;
	}

	public String getChangeInstructionText() {
		return changeInstructionText;
	}

	public void setChangeInstructionText(String changeInstructionText) {
		this.changeInstructionText = changeInstructionText;
	}

	public String getOneAttemptLeftMessage() {
		return oneAttemptLeftMessage;
	}

	public void setOneAttemptLeftMessage(String oneAttemptLeftMessage) {
		this.oneAttemptLeftMessage = oneAttemptLeftMessage;
	}

	public String getAttemptsLeftMessage() {
		return attemptsLeftMessage;
	}

	public void setAttemptsLeftMessage(String attemptsLeftMessage) {
		this.attemptsLeftMessage = attemptsLeftMessage;
	}

	public String getMaxAttemptsReachedMessage() {
		return maxAttemptsReachedMessage;
	}

	public void setMaxAttemptsReachedMessage(String maxAttemptsReachedMessage) {
		this.maxAttemptsReachedMessage = maxAttemptsReachedMessage;
	}

	public String getEnterCredentialsMessage() {
		return enterCredentialsMessage;
	}

	public void setEnterCredentialsMessage(String enterCredentialsMessage) {
		this.enterCredentialsMessage = enterCredentialsMessage;
	}

	public String getRetryPasscodeMessage() {
		return retryPasscodeMessage;
	}

	public void setRetryPasscodeMessage(String retryPasscodeMessage) {
		this.retryPasscodeMessage = retryPasscodeMessage;
	}

	/**
	 * Round-trips through KEY_OK_BUTTON.
	 */
	public String getOkButtonString() {
		return okButtonString;
	}

	public void setOkButtonString(String okButtonString) {
		this.okButtonString = okButtonString;
	}

	public String getResetButtonText() {
		return resetButtonText;
	}

	public void setResetButtonText(String resetButtonText) {
		this.resetButtonText = resetButtonText;
	}

	public String getCancelButtonText() {
		return cancelButtonText;
	}

	public void setCancelButtonText(String cancelButtonText) {
		this.cancelButtonText = cancelButtonText;
	}
}
