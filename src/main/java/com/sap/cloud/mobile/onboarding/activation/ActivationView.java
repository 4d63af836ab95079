package com.sap.cloud.mobile.onboarding.activation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeReaderSettings;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;
import com.sap.cloud.mobile.onboarding.utility.OnboardingType;

import java.util.Locale;

/**
 * The view class for the activation screen. It is responsible for manipulating UI.
 * It contains useful utility methods to reduce complexity in Presenter.
 */
@Deprecated
final class ActivationView implements ActivationPresenter.ActivationView {

    /**
     * Not final, so the view keeps a strong reference to the activity for its whole lifetime; it
     * is assumed to live no longer than the activity it drives.
     */
    private ActivationActivity activity;
    /**
     * Stays false until determineRtl() runs, so the clear button is placed on the right until
     * then.
     */
    private boolean isRtl;

    /**
     * Creates activation screen UI.
     *
     * @param activity Activity context.
     */
    ActivationView(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void stopActivationScreen(int resultCode, Intent intent) {
        activity.setResult(resultCode, intent);
        activity.finish();
    }

    /**
     * Fires a background task.
     */
    @Override
    public void startTask(ActionHandlerTask actionHandlerTask) {
        // The fragment is held through a reference that can come back null, so the task is dropped
        // without notice when the fragment is gone.
        ActionHandlerTaskFragment actionHandlerTaskFragment = activity.actionHandlerTaskFragment.get();
        if(actionHandlerTaskFragment != null){
            actionHandlerTaskFragment.start(actionHandlerTask);
        }
    }

    /**
     * Stops the current running task.
     */
    @Override
    public void stopTask() {
        ActionHandlerTaskFragment actionHandlerTaskFragment = activity.actionHandlerTaskFragment.get();
        if(actionHandlerTaskFragment != null) {
            actionHandlerTaskFragment.interrupt();
        }
    }

    /**
     * Sets the onboarding title.
     *
     * @param text Onboarding title.
     */
    @Override
    public void setTitle(String text) {
        activity.title.setText(text);
    }

    @Override
    public void setTitle(@StringRes int stringRes) {
        // The text is resolved through the activity rather than Context.getString, so any
        // localisation the activity applies is used here too.
        String text = activity.getLocalizedString(stringRes);
        activity.title.setText(text);
    }

    /**
     * Sets the instruction text.
     *
     * @param text Instruction text.
     */
    @Override
    public void setInstruction(String text) {
        activity.instruction.setText(text);
    }

    @Override
    public void setInstruction(@StringRes int stringRes) {
        String str = activity.getLocalizedString(stringRes);
        // Instructions without parameter
        activity.instruction.setText(str);
    }

    @Override
    public void setInstruction(@StringRes int stringRes, String parameter) {
        // The resource string must contain exactly one format specifier; a specifier that does not
        // match the String argument makes String.format throw at runtime.
        String str = activity.getLocalizedString(stringRes);
        // Instructions that take one format parameter
        activity.instruction.setText(String.format(str, parameter));
    }

    /**
     * Sets background image.
     *
     * @param resid Resource id of the image to set.
     */
    @Override
    public void setImage(@DrawableRes int resid) {
        activity.image.setImageResource(resid);
    }

    /**
     * Sets enabled state of DiscoverySerivce button.
     *
     * @param isEnabled Enable or disable.
     */
    @Override
    public void setDiscoveryButtonEnabled(boolean isEnabled) {
        activity.discoveryButton.setEnabled(isEnabled);
    }

    /**
     * Sets enabled state of QR Scan button.
     *
     * @param isEnabled Enable or disable.
     */
    @Override
    public void setQRCodeButtonEnabled(boolean isEnabled) {
        activity.qrcodeButton.setEnabled(isEnabled);
    }

    /**
     * Sets enabled state of Choose Qrcode button.
     *
     * @param isEnabled Enable or disable.
     */
    @Override
    public void setChooseQRCodeButtonEnabled(boolean isEnabled) {
        activity.chooseQrcodeButton.setEnabled(isEnabled);
    }

    /**
     * Sets enabled State of Choose DiscoveryService button.
     *
     * @param isEnabled Enable or disable.
     */
    @Override
    public void setChooseDiscoveryButtonEnabled(boolean isEnabled) {
        activity.chooseDiscoveryButton.setEnabled(isEnabled);
    }

    /**
     * Shows or hids the progress bar.
     *
     * @param isHidden Shows the progress bar if it's false.
     */
    @Override
    public void setProgressBarHidden(boolean isHidden) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so hiding it does not
        // shift the views around it.
        activity.progressBar.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Shows or hides the clear Email button.
     *
     * @param isHidden Shows the button if it's false.
     */
    @Override
    public void setClearEmailButtonHidden(boolean isHidden) {
        // Setting all four drawables to null also removes any other compound drawable on the email
        // field, not just the clear button.
        if (isHidden) {
            activity.emailAddress.setCompoundDrawables(null, null, null, null);
        } else {
            // In right-to-left layouts the clear button goes on the left (start) side, otherwise
            // on the right, so it always sits at the end of the text.
            if (isRtl) {
                activity.emailAddress.setCompoundDrawables(activity.clearDrawable, null, null, null);
            } else {
                activity.emailAddress.setCompoundDrawables(null, null, activity.clearDrawable, null);
            }
        }
    }

    /**
     * Checks layout direction so we know which side to place a compound drawable.
     */
    @Override
    public void determineRtl() {
        // The direction comes from the default Locale, not from the view's resolved layout
        // direction, so it must be called again if the locale changes.
        isRtl = (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Sets the background image visibility.
     * @param isHidden Hides image if it's true.
     */
    @Override
    public void setImageHidden(boolean isHidden) {
        activity.image.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Sets the visibility of Discovery Service button.
     *
     * @param isHidden Hides the button if it's true.
     */
    @Override
    public void setDiscoveryButtonHidden(boolean isHidden) {
        activity.discoveryButton.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Sets the visibility of QR Code button.
     *
     * @param isHidden Hides the button if it's true.
     */
    @Override
    public void setQRCodeButtonHidden(boolean isHidden) {
        activity.qrcodeButton.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Sets the visibility of Choose DiscoverService button.
     *
     * @param isHidden Hides the button if it's true.
     */
    @Override
    public void setChooseDiscoveryButtonHidden(boolean isHidden) {
        activity.chooseDiscoveryButton.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Sets the visibility of Choose QRCode button.
     *
     * @param isHidden Hides the button if it's true.
     */
    @Override
    public void setChooseQRCodeButtonHidden(boolean isHidden) {
        activity.chooseQrcodeButton.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Starts activity for resuld to navigate to Discovery Service.
     */
    @Override
    public void navigateToDiscovery() {
        // Starts from a copy of the current intent, so every extra already configured for this
        // screen is passed to the new activity.
        Intent intent = activity.getCopyIntent();
        // Relaunches this same activity, switched to the discovery-service flow.
        intent.setComponent(new ComponentName(activity.getPackageName(), ActivationActivity.class.getName()));

        ActivationSettings settings = new ActivationSettings(intent);
        settings.setActivationType(OnboardingType.DISCOVERY_SERVICE_ONBOARDING);
        settings.saveToIntent(intent);

        // Request code 150 must match the one the activity checks in its result handling.
        activity.startActivityForResult(intent, 150);
    }

    /**
     * Navigates to QR Code reader.
     *
     * @param name Activity name for navigation.
     */
    @Override
    public void navigateToQRCodeReader(String name) {
        Intent intent = activity.getCopyIntent();
        intent.setComponent(new ComponentName(activity.getPackageName(), name));

        QRCodeReaderSettings settings = new QRCodeReaderSettings(intent);
        // Only the class name of the action handler is passed, so the QR reader has to create its
        // own instance by name.
        settings.setActionHandler(activity.getActionHandler().getClass().getName());
        settings.saveToIntent(intent);

        // Request code 160 must match the one the activity checks in its result handling.
        activity.startActivityForResult(intent, 160);
    }

    /**
     * Clears an entered Email address.
     */
    @Override
    public void clearEmailAddress() {
        activity.emailAddress.getText().clear();
    }

    /**
     * Hides UI element of entering an Email address.
     */
    @Override
    public void hideEmailAddress() {
        activity.emailAddress.setVisibility(View.GONE);
    }

    /**
     * Sets Discovery Serivce button title.
     *
     * @param id String resource id of the button title.
     */
    @Override
    public void setDiscoveryButtonTitle(@StringRes int id) {
        activity.discoveryButton.setText(activity.getLocalizedString(id));
    }

    /**
     * Sets Discovery Service button title.
     *
     * @param title Button title.
     */
    @Override
    public void setDiscoveryButtonTitle(String title) {
        activity.discoveryButton.setText(title);
    }

    /**
     * Sets Choose DiscoveryService button title.
     *
     * @param title Button title.
     */
    @Override
    public void setChooseDiscoveryButtonTitle(String title) {
        activity.chooseDiscoveryButton.setText(title);
    }

    /**
     * Sets Choose QRCode button title.
     *
     * @param title Button title.
     */
    @Override
    public void setQRCodeButtonTitle(String title) {
        // Despite its name, this sets the title of the Choose QR Code button; the scan button is
        // set by setQRCodeScanButtonTitle.
        activity.chooseQrcodeButton.setText(title);
    }

    /**
     * Sets QRCode button title;
     *
     * @param title Button title;
     */
    @Override
    public void setQRCodeScanButtonTitle(String title) {
        activity.qrcodeButton.setText(title);
    }

    /**
     * Creates a background task of contacting Discovery Service to get onboarding configurations from Discovery Service.
     *
     * @return Task for background processing.
     */
    @Override
    public ActionHandlerTask createOnboardingWithDiscoveryService() {
        ActionHandlerTaskFragment actionHandlerTaskFragment = activity.actionHandlerTaskFragment.get();
        if(actionHandlerTaskFragment != null) {
            ActivationActionHandlerDiscoveryServiceTask task = new ActivationActionHandlerDiscoveryServiceTask(actionHandlerTaskFragment);
            task.setActionHandler(activity.getActionHandler());
            return task;
        }
        // Returns null when the task fragment is gone; callers must check for this before starting
        // the task.
        return null;
    }

    /**
     * Sets enable state of an email input field.
     *
     * @param isEnabled Enabled if it's true.
     */
    @Override
    public void setEmailEnabled(boolean isEnabled) {
        activity.emailAddress.setEnabled(isEnabled);
    }

    /**
     * Gets entered email address.
     *
     * @return An entered email address.
     */
    @Override
    public CharSequence getEmailAddress() {
        return activity.emailAddress.getText();
    }

    /**
     * Checks entered text is in valid email format.
     *
     * @param emailString Entered text.
     * @return True if it's in valid email format.
     */
    @Override
    public boolean isValidEmailFormat(CharSequence emailString) {
        return activity.checkEmailValidation(emailString);
    }

    @Override
    public boolean isValidDiscoveryServiceCode(CharSequence codeString) {
        return activity.checkCodeValidation(codeString);
    }

    /**
     * Sets focus on Email input field.
     */
    @Override
    public void emailFieldRequestFocus() {
        activity.emailAddress.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly. Because this is a
        // toggle, calling it while the keyboard is already shown closes it instead.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Sets hint of an EditText field for entering email address.
     *
     * @param hint Hint to show in EditText.
     */
    @Override
    public void setEmailHint(String hint) {
        activity.emailAddress.setHint(hint);
    }

    @Override
    public void setDiscoveryService(String code) {
        // The discovery-service code is written into the same field that holds the email address.
        activity.emailAddress.setText(code);
    }
}
