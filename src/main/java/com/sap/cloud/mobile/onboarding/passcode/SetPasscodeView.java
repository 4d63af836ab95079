package com.sap.cloud.mobile.onboarding.passcode;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;

import java.text.MessageFormat;

/**
 * <p>The implementation of the Set Passcode view contract.
 */
@Deprecated()
final class SetPasscodeView extends AbstractPasscodeView implements SetPasscodePresenter.SetPasscodeView {

    /**
     * Set once in the constructor; every method reaches the activity's widgets, dialog and task
     * fragment through this reference.
     */
    private SetPasscodeActivity setPasscodeActivity = null;

	/**
	 * Constructs the instance with a reference to the UI activity.
	 *
	 * @param activity the reference to the UI
	 */
    SetPasscodeView(SetPasscodeActivity activity) {
    	super(activity);
    	setPasscodeActivity = activity;
    }

	/**
	 * Create, configure and run a background task to handle the SET PASSCODE action.
	 *
	 * @param firstPasscode the first passcode as array of chars
	 */
	@Override
	public void startDone(char[] firstPasscode) {

		// retrieve task fragment and create the task
		ActionHandlerTaskFragment fragment = setPasscodeActivity.actionHandlerTaskFragment.get();

		// The fragment is held weakly by the activity, so it may already be gone; in that case the
		// action is silently dropped and no task starts.
		if (null != fragment) {
			PasscodeActionHandlerSetDoneTask task =
					new PasscodeActionHandlerSetDoneTask(fragment, firstPasscode);
			// The done task uses the validation action handler, unlike skip and policy download,
			// which use the general action handler.
			task.setActionHandler(setPasscodeActivity.getValidationActionHandler());

			// The task is built and wired to its handler before it is handed to the fragment, so
			// it never runs without a handler.
			fragment.start(task);
		}
	}	

	/**
	 * Create, configure and run a background task to handle the SKIP PASSCODE action.
	 */
	@Override
	public void startSkip() {

		// retrieve task fragment and create the task
		ActionHandlerTaskFragment fragment = setPasscodeActivity.actionHandlerTaskFragment.get();

		// If the fragment has been collected, skipping does nothing and no result is produced.
		if (null != fragment) {
			PasscodeActionHandlerSkipTask task =
					new PasscodeActionHandlerSkipTask(fragment);
			task.setActionHandler(setPasscodeActivity.getActionHandler());

			fragment.start(task);
		}
	}
	
	/**
	 * Interrupts the running background task of the task fragment.
	 */
	@Override
	public void stopSkip() {
		ActionHandlerTaskFragment fragment = setPasscodeActivity.actionHandlerTaskFragment.get();
		// With no fragment there is no running task to interrupt, so the call is a no-op.
		if (null != fragment) {
			fragment.interrupt();
		}
	}	

	/**
	 * Passes the runtime configuration from this activity to the confirm passcode screen and activates
	 * it.
	 *
	 * @param firstPasscode the first passcode as array of chars
	 */
	@Override
	public void startConfirmPasscode(char[] firstPasscode) {
		// The confirm screen is started with an intent built by the activity, then filled with
		// settings copied from this screen's own intent.
		Intent confirmScreenIntent = setPasscodeActivity.generateIntent(ConfirmPasscodeActivity.class);

    	// Set activity settings and pass the current passcode as char[]
    	ConfirmPasscodeSettings confPasscodeSettings = new ConfirmPasscodeSettings(this.setPasscodeActivity.getIntent());
		// The first passcode travels to the confirm screen inside the intent so that it can be
		// compared with the second entry there.
		confPasscodeSettings.setCurrentPasscode(firstPasscode);
		confPasscodeSettings.saveToIntent(confirmScreenIntent);

		// pass request for expected activity result
		setPasscodeActivity.startActivityForResult(confirmScreenIntent, 301);
	}

	/**
	 * Set whether skip button is shown in toolbar or hidden.
	 *
	 * @param hidden set true if skip button should be hidden
	 */
	@Override
	public void setSkipButtonHidden(boolean hidden) {
		// INVISIBLE rather than GONE keeps the button's space in the toolbar, so the layout does
		// not shift when it is toggled.
		setPasscodeActivity.skipButton.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Set whether skip button is enabled or disabled.
	 *
	 * @param enabled set true if skip button should be enabled
	 */
	@Override
	public void setSkipEnabled(boolean enabled) {
		setPasscodeActivity.skipButton.setEnabled(enabled);
	}

	/**
	 * Set the visibility of the instruction header text on the set passcode screen.
	 * 
	 * @param visibility set true for visible instruction text.
	 */
	@Override
	public void setVisibilityOfInstructionText(boolean visibility) {
		// Hidden views stay INVISIBLE and keep their space; the check layouts are taken out with
		// the remove methods instead.
		setPasscodeActivity.instructionText.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Set the visibility of the lower case verification layout on the set passcode screen.
	 * 
	 * @param visibility set true for visible layout.
	 */
	@Override
	public void setLowerCaseLayoutVisible(boolean visibility) {
		setPasscodeActivity.lowercaseLayout.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Set the visibility of the upper case verification layout on the set passcode screen.
	 * 
	 * @param visibility set true for visible layout.
	 */
	@Override
	public void setUpperCaseLayoutVisible(boolean visibility) {
		setPasscodeActivity.uppercaseLayout.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Set the visibility of the digit verification layout on the set passcode screen.
	 * 
	 * @param visibility set true for visible layout.
	 */
	@Override
	public void setDigitsLayoutVisible(boolean visibility) {
		setPasscodeActivity.digitLayout.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Set the visibility of the symbol verification layout on the set passcode screen.
	 * 
	 * @param visibility set true for visible layout.
	 */
	@Override
	public void setSymbolsLayoutVisible(boolean visibility) {
		setPasscodeActivity.symbolLayout.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Set the type of characters to use on passcode fields
	 *
	 * @param isNumericOnly set true if only numeric characters are used to validate passcode
	 */
	@Override
	public void setInputType(boolean isNumericOnly) {

        if (isNumericOnly) {
        	// Numeric mode shows a number keypad with masked input; the decimal flag also allows a
        	// decimal separator.
        	setPasscodeActivity.passcodeField.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_VARIATION_PASSWORD
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        else {
            // Any other policy uses a masked text keyboard so letters and symbols can be typed.
            setPasscodeActivity.passcodeField.setInputType(InputType.TYPE_CLASS_TEXT
            		| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
	}
	
	/**
	 * Change the lower case check verification mark on the set passcode screen.
	 * 
	 * @param status set true if lower case check verification is valid.
	 */
	@Override
	public void setLowerImageDone(boolean status) {
		// Only the background drawable changes; the same done and not-done pair is used for all
		// four policy checks.
		if (status) {
			setPasscodeActivity.lowercaseImage.setBackgroundResource(R.drawable.ic_policy_check_background_done_24dp);
		} else {
			setPasscodeActivity.lowercaseImage.setBackgroundResource(R.drawable.ic_policy_check_background_not_done_24dp);
		}
	}
	
	/**
	 * Change the upper case check verification mark on the set passcode screen.
	 * 
	 * @param status set true if upper case check verification is valid.
	 */
	@Override
	public void setUpperImageDone(boolean status) {
		if (status) {
			setPasscodeActivity.uppercaseImage.setBackgroundResource(R.drawable.ic_policy_check_background_done_24dp);
		} else {
			setPasscodeActivity.uppercaseImage.setBackgroundResource(R.drawable.ic_policy_check_background_not_done_24dp);
		}
	}
	
	/**
	 * Change the digit check verification mark on the set passcode screen.
	 * 
	 * @param status set true if digit check verification is valid.
	 */
	@Override
	public void setDigitImageDone(boolean status) {
		if (status) {
			setPasscodeActivity.digitImage.setBackgroundResource(R.drawable.ic_policy_check_background_done_24dp);
		} else {
			setPasscodeActivity.digitImage.setBackgroundResource(R.drawable.ic_policy_check_background_not_done_24dp);
		}
	}
	
	/**
	 * Change the symbol check verification mark on the set passcode screen.
	 * 
	 * @param status set true if symbol check verification is valid.
	 */
	@Override
	public void setSymbolsImageDone(boolean status) {
		if (status) {
			setPasscodeActivity.symbolImage.setBackgroundResource(R.drawable.ic_policy_check_background_done_24dp);
		} else {
			setPasscodeActivity.symbolImage.setBackgroundResource(R.drawable.ic_policy_check_background_not_done_24dp);
		}
	}

	/**
	 * Set instruction text label text. In case message requires parameter include {0} to the localized string text.
	 *
	 * @param messageResId the resource id of the localized message
	 * @param minimumPIN the minimum passcode length
	 */
	@Override
	public void setInstructionText(int messageResId, int minimumPIN) {
		// The localized string may contain {0}, which is replaced by the minimum length; for
		// example "At least {0} characters" with 8 gives "At least 8 characters". MessageFormat
		// also treats single quotes in the string as escape characters.
		String message = MessageFormat.format(setPasscodeActivity.getLocalizedString(messageResId), minimumPIN);
		setPasscodeActivity.instructionText.setText(message);
	}
	
	/**
	 * Set the lower case verification message on the set passcode screen.
	 * 
	 * @param message localized string for lower case check verification. 
	 */
	@Override
	public void setTextOfLowerCaseLabel(String message) {
		setPasscodeActivity.lowerCaseLabel.setText(message);
	}
	
	/**
	 * Set the upper case verification message on the set passcode screen.
	 * 
	 * @param message localized string for upper case check verification. 
	 */
	@Override
	public void setTextOfUpperCaseLabel(String message) {
		setPasscodeActivity.upperCaseLabel.setText(message);
	}
	
	/**
	 * Set the symbol case verification message on the set passcode screen.
	 * 
	 * @param message localized string for symbol check verification. 
	 */
	@Override
	public void setTextOfSymbolCaseLabel(String message) {
		setPasscodeActivity.symbolCaseLabel.setText(message);
	}
	
	/**
	 * Set the digit case verification message on the set passcode screen.
	 * 
	 * @param message localized string for digit check verification. 
	 */
	@Override
	public void setTextOfDigitCaseLabel(String message) {
		setPasscodeActivity.digitCaseLabel.setText(message);
	}

	/**
	 * Set the skip button title.
	 * 
	 * @param title the title of skip button.
	 */
	@Override
	public void setTextOfSkipButton(String title) {
		setPasscodeActivity.skipButton.setText(title);		
	}

	/**
	 * Remove lower case check verification layout from the set passcode screen.
	 * 
	 */
	@Override
	public void removeLowerStack() {
		// The layout is looked up by id at the time of removal, so removing it a second time
		// passes null and changes nothing.
		setPasscodeActivity.mainLinearLayout.removeView(setPasscodeActivity.findViewById(R.id.lowercase_layout));
	}
	
	/**
	 * Remove upper case check verification layout from the set passcode screen.
	 * 
	 */
	@Override
	public void removeUpperStack() {       
		setPasscodeActivity.mainLinearLayout.removeView(setPasscodeActivity.findViewById(R.id.uppercase_layout));
	}
	
	/**
	 * Remove digit check verification layout from the set passcode screen.
	 * 
	 */
	@Override
	public void removeDigitStack() {
		setPasscodeActivity.mainLinearLayout.removeView(setPasscodeActivity.findViewById(R.id.digit_layout));
	}
	
	/**
	 * Remove symbol check verification layout from the set passcode screen.
	 * 
	 */
	@Override
	public void removeSymbolStack() {
		setPasscodeActivity.mainLinearLayout.removeView(setPasscodeActivity.findViewById(R.id.symbol_layout));
	}

	/**
	 * Builds the policy download task without starting it; the caller decides when to run it.
	 * Returns null when the task fragment is gone, so callers must check the result.
	 */
	@Override
	public ActionHandlerTask createPolicyDownload() {
		ActionHandlerTaskFragment fragment = setPasscodeActivity.actionHandlerTaskFragment.get();

		if (null != fragment) {
			PasscodeActionHandlerPolicyTask task =
					new PasscodeActionHandlerPolicyTask(fragment);
			task.setActionHandler(setPasscodeActivity.getActionHandler());

			return task;
		}

		return null;
	}

	/**
	 * Shows a modal dialog, notifying that download attempts of the passcode policy are exhausted.
	 * <p>
	 * Text parameters are optional and when null, localized text defaults for dialog are used.
	 *
	 * @param title optional title of the alert dialog
	 * @param message optional message or description of the alert dialog
	 * @param retryButton optional text for the button to retry download
	 * @param skipButton optional text for the cancel button
	 */
	@Override
	public void alertNullPolicyExhausted(String title, String message, String retryButton, String skipButton) {

		// Showing a dialog on a finishing activity can fail, so the alert is skipped in that case.
		if (setPasscodeActivity.isFinishing()) return;

		// Each text that is passed as null falls back to its own localized default, so callers can
		// override any subset of the four texts.
		String alertTitle = title == null ? setPasscodeActivity.getLocalizedString(R.string.null_policy_header_alert_dialog) : title;
		String alertMessage = message == null ? setPasscodeActivity.getLocalizedString(R.string.null_policy_desc_alert_dialog) : message;
		String retryButtonTitle = retryButton == null ? setPasscodeActivity.getLocalizedString(R.string.null_policy_retry_button_alert_dialog) : retryButton;
		String skipButtonTitle = skipButton == null ? setPasscodeActivity.getLocalizedString(R.string.null_policy_cancel_button_alert_dialog) : skipButton;

		setPasscodeActivity.dialog.setTitle(alertTitle);
		setPasscodeActivity.dialog.setMessage(alertMessage);

		// set listener to handle user action
		setPasscodeActivity.dialog.setButton (Dialog.BUTTON_POSITIVE, retryButtonTitle, setPasscodeActivity);
		// The activity is the listener for both buttons and tells retry from cancel by the button
		// id.
		setPasscodeActivity.dialog.setButton (Dialog.BUTTON_NEGATIVE, skipButtonTitle, setPasscodeActivity);
		// The dialog cannot be dismissed by back or outside taps, so the user must pick retry or
		// cancel.
		setPasscodeActivity.dialog.setCancelable(false);

		// prompt dialog to user
		setPasscodeActivity.dialog.show();
	}

	/**
	 * Programmatically dismisses the alert dialog.
	 */
	@Override
	public void alertDismiss() {
		setPasscodeActivity.dialog.dismiss();
	}

	/**
	 * Stops the set passcode screen immediately and returns a result to the calling activity.
	 * 
	 * @param result the result for this activity
	 * @param intent the data that was set by this passcode screen
	 */
	@Override
	public void stopSetPasscodeScreen(int result, Intent intent) {
        // The result must be set before finish so that the calling activity receives it.
        setPasscodeActivity.setResult(result, intent);
        setPasscodeActivity.finish();
	}
}
