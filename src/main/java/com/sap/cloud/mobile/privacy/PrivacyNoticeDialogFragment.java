package com.sap.cloud.mobile.privacy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Locale;

/**
 * This dialog allows users to choose whether to navigate to the app settings or not.
 * The privacy notice dialog can be displayed to the user as follows:
 * <p><pre><code>
 * PrivacyNoticeSettings screenSettings = new PrivacyNoticeSettings();
 * screenSettings.setType(NOTIFICATIONS); //Type can also use other types (declared as a Type enum)
 * screenSettings.setDialogTitle(TITLE);
 * screenSettings.setDialogMessage(MESSAGE);
 * PrivacyNoticeDialogFragment dialogFragment = PrivacyNoticeDialogFragment.newInstance(screenSettings, R.style.CustomerThemeOverlay_Dialog_Alert);
 * dialogFragment.show(getSupportFragmentManager(), TAG);
 * </code></pre></p>
 */
public class PrivacyNoticeDialogFragment extends AppCompatDialogFragment {

    /**
     * The dialog fragment tag
     */
    public static final String TAG = "com.sap.cloud.mobile.privacy.PrivacyNoticeDialogFragment";

    /**
     * Settings are passed as fragment arguments rather than fields so they survive the fragment
     * being recreated by the system.
     */
    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_POS_BUTTON_TEXT = "ARG_POS_BUTTON_TEXT";
    private static final String ARG_NEG_BUTTON_TEXT = "ARG_NEG_BUTTON_TEXT";
    private static final String ARG_THEME = "ARG_THEME";

    /**
     * Restored from the arguments in onCreateDialog; the default-string helpers read it, so they
     * must only run after that.
     */
    private PrivacyNoticeSettings.Type mType;

    /**
     * Instantiate a new PrivacyNoticeDialogFragment with the settings passed in the arguments..
     * @param settings The privacy notice settings.
     * @return  A new instance of a PrivacyNoticeDialogFragment with the given settings.
     */
    @NonNull
    public static PrivacyNoticeDialogFragment newInstance(@NonNull PrivacyNoticeSettings settings) {
        // An overlay theme of 0 lets the dialog builder fall back to the theme taken from the
        // context.
        return newInstance(settings, 0);
    }

    /**
     * Instantiate a new PrivacyNoticeDialogFragment with the settings and overlay theme passed in the arguments..
     * The first theme argument is ignored; only the overlay theme is used.
     * @param settings  The privacy notice settings.
     * @param theme  Ignored.
     * @param overlayTheme  Dialog Styling Overlay Theme resource ID to be used for the dialog theme.
     * @return  A new instance of a PrivacyNoticeDialogFragment with the given settings and overlay theme.
     */
    @NonNull
    public static PrivacyNoticeDialogFragment newInstance(@NonNull PrivacyNoticeSettings settings, @StyleRes int theme, @StyleRes int overlayTheme) {
        // The first theme argument is deliberately dropped; only the overlay theme is forwarded.
        return newInstance(settings, overlayTheme);
    }

    /**
     * Instantiate a new PrivacyNoticeDialogFragment with the settings and overlay theme passed in the arguments..
     * @param settings  The privacy notice settings.
     * @param overlayTheme  Dialog Styling Overlay Theme resource ID to be used for the dialog theme.
     * @return  A new instance of a PrivacyNoticeDialogFragment with the given settings and overlay theme.
     */
    @NonNull
    public static PrivacyNoticeDialogFragment newInstance(@NonNull PrivacyNoticeSettings settings, @StyleRes int overlayTheme) {
        final PrivacyNoticeDialogFragment fragment = new PrivacyNoticeDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, settings.getType());
        args.putCharSequence(ARG_TITLE, settings.getDialogTitle());
        args.putCharSequence(ARG_MESSAGE, settings.getDialogMessage());
        args.putCharSequence(ARG_POS_BUTTON_TEXT, settings.getDialogPositiveButtonText());
        args.putCharSequence(ARG_NEG_BUTTON_TEXT, settings.getDialogNegativeButtonText());
        args.putInt(ARG_THEME, overlayTheme);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null type in the arguments makes mType null, and the getPermission call below then throws.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        mType = (PrivacyNoticeSettings.Type) bundle.getSerializable(ARG_TYPE);

        final CharSequence title = bundle.getCharSequence(ARG_TITLE);
        final CharSequence message = bundle.getCharSequence(ARG_MESSAGE);
        final CharSequence positiveButtonText = bundle.getCharSequence(ARG_POS_BUTTON_TEXT);
        final CharSequence negativeButtonText = bundle.getCharSequence(ARG_NEG_BUTTON_TEXT);
        final int overlayTheme = bundle.getInt(ARG_THEME);

        // The count is incremented every time the dialog is created, which includes recreation
        // after a configuration change.
        PrivacyNoticePermissionRequestTracker.incrementPermissionRequestCount(getContext(), mType.getPermission());

        // For the CUSTOM type the default strings are empty, so a CUSTOM dialog without an
        // explicit title or message shows none.
        CharSequence finalTitle = TextUtils.isEmpty(title) ? getDefaultStrings(R.string.privacy_notice_dialog_title, true) : title;
        CharSequence finalMessage = TextUtils.isEmpty(message) ? getMessage() : message;
        CharSequence finalPosButtonText = TextUtils.isEmpty(positiveButtonText) ?
                getContext().getResources().getString(R.string.privacy_notice_dialog_positive_button) : positiveButtonText;
        CharSequence finalNegButtonText = TextUtils.isEmpty(negativeButtonText) ?
                getContext().getResources().getString(R.string.privacy_notice_dialog_negative_button) : negativeButtonText;

        // With overlayTheme 0 the builder uses the context theme's alert dialog style.
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), overlayTheme);
        final AlertDialog dialog = builder.setTitle(finalTitle)
                .setMessage(finalMessage)
                .setPositiveButton(finalPosButtonText, (__, ___) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Opens this app's own details page in system settings, where the user can
                    // change permissions that can no longer be requested by dialog.
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    getActivity().startActivity(intent);
                    dismiss();
                })
                .setNegativeButton(finalNegButtonText, (__, ___) -> dismiss())
                .create();
        // Tapping outside does not dismiss the dialog, so the user must choose one of the two
        // buttons; the back button can still cancel it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The hosting activity is notified on every dismiss, whichever button was pressed or if
        // the dialog was cancelled.
        super.onDismiss(dialog);
        // if the activity implements the "onDismiss(dialog)" function then call it
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener)activity).onDismiss(dialog);
        }
    }

    /**
     * GetDefaultStrings - method to instantiate the default strings and format as per the requirement
     * @param defaultLabelId messageId to get relevant message from resource bundle
     * @param titleCase boolean value to format the type name with a leading capital letter or otherwise
     * @return the transformed/decorated default string
     */
    private String getDefaultStrings(int defaultLabelId, boolean titleCase) {
        // CUSTOM has no meaningful type name to insert into the default text, so the result is
        // empty.
        if (mType == PrivacyNoticeSettings.Type.CUSTOM) return "";
        // The default strings take the type name as a format argument, for example CAMERA becomes
        // "Camera" when titleCase is set and "camera" otherwise.
        return getContext().getResources().getString(defaultLabelId, formatName(mType.name(), titleCase));
    }

    /**
     * GetMessage - method to instantiate the default dialog message based on alert type such as permission, location, notification
     * @return the transformed/decorated default message
     */
    private String getMessage() {
        String message = getDefaultStrings(R.string.privacy_notice_dialog_message, false);
        // For NOTIFICATIONS the generic message is replaced entirely; for the other fixed types a
        // type-specific sentence is placed before it, and CUSTOM keeps the empty string.
        switch (mType) {
            case LOCATION:
                message = getContext().getResources().getString(R.string.privacy_notice_dialog_location_message) + " " + message;
                break;
            case STORAGE:
                message = getContext().getResources().getString(R.string.privacy_notice_dialog_photos_message) + " " + message;
                break;
            case CALENDAR:
                message = getContext().getResources().getString(R.string.privacy_notice_dialog_calendar_message) + " " + message;
                break;
            case CAMERA:
                message = getContext().getResources().getString(R.string.privacy_notice_dialog_camera_message) + " " + message;
                break;
            case NOTIFICATIONS:
                message = getContext().getResources().getString(R.string.privacy_notice_dialog_notifications_message);
                break;
        }
        return message;
    }

    /**
     * FormatName - method to decorate the string, either with only the first letter capitalized or all in lower case
     * @param inputString  message to be converted
     * @param withProperFormat true to capitalize the first letter and lower-case the rest, false to lower-case all
     * @return the transformed string
     */
    private String formatName(String inputString, boolean withProperFormat) {
        // The first configured UI locale drives the case change, so the result follows the device
        // language rather than a fixed locale.
        final Locale locale = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
        // Assumes a non-empty name; enum constant names always satisfy this.
        return withProperFormat ? inputString.substring(0, 1).toUpperCase(locale) + inputString.substring(1).toLowerCase(locale)
                : inputString.toLowerCase(locale);
    }
}
