/*
 * A confirmation dialog shown when leaving a list picker, with title, message and button labels
 * taken from its arguments, or from string resources when absent. Before it is shown, the caller
 * injects the picker fragment and an OnExitDialogClosedListener. Either button routes to onClose,
 * which dismisses this dialog, reports which button was pressed, dismisses the picker fragment if
 * visible, and finishes a hosting GenericListPickerFormCellActivity. The picker reference is
 * dropped when the view is destroyed.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sap.cloud.mobile.fiori.R;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class GenericListPickerExitDialogFragment<V extends View, T extends Serializable>
        extends DialogFragment {
    public static final String TAG = "GenericListPickerExitDialogFragment";

    /**
     * Bundle keys written by the four-argument newInstance and read back in onCreateDialog.
     */
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_POS_BUTTON_TEXT = "ARG_POS_BUTTON_TEXT";
    private static final String ARG_NEG_BUTTON_TEXT = "ARG_NEG_BUTTON_TEXT";

    /**
     * Dismissed together with this dialog in onClose; cleared in onDestroyView, so it must be set
     * again after the view is recreated.
     */
    private GenericListPickerFormCellFragment<V, T> mListPickerFragment;
    private GenericListPickerFormCellFragment.OnExitDialogClosedListener
            mOnExitDialogClosedListener;

    public GenericListPickerExitDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments, so onCreateDialog shows no title and uses the resource defaults for the
     * message and both buttons.
     */
    public static <V extends View, T extends Serializable>
    GenericListPickerExitDialogFragment<V, T> newInstance() {
        return new GenericListPickerExitDialogFragment<>();
    }

    public static <V extends View, T extends Serializable>
    GenericListPickerExitDialogFragment<V, T> newInstance(CharSequence title,
                                                          CharSequence message,
                                                          CharSequence positiveButtonText,
                                                          CharSequence negativeButtonText) {
        GenericListPickerExitDialogFragment<V, T> fragment = new GenericListPickerExitDialogFragment<>();
        Bundle bundle = new Bundle();
        bundle.putCharSequence(ARG_TITLE, title);
        bundle.putCharSequence(ARG_MESSAGE, message);
        bundle.putCharSequence(ARG_POS_BUTTON_TEXT, positiveButtonText);
        bundle.putCharSequence(ARG_NEG_BUTTON_TEXT, negativeButtonText);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title has no resource default, so it stays null when arguments are missing or hold
        // no title.
        CharSequence title = null;
        String defaultMessage = getContext().getResources()
                .getString(R.string.filter_exit_dialog_message);
        String defaultPositiveActionLabel = getContext()
                .getResources()
                .getString(R.string.filter_exit_dialog_pos_button_text);
        String defaultNegativeActionLabel = getContext()
                .getResources()
                .getString(R.string.filter_exit_dialog_neg_button_text);

        CharSequence message = defaultMessage;
        CharSequence positiveActionLabel = defaultPositiveActionLabel;
        CharSequence negativeActionLabel = defaultNegativeActionLabel;

        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getCharSequence(ARG_TITLE);
            // When arguments exist, each non-null value replaces its resource default; a null
            // value keeps the default text.
            message = bundle.getCharSequence(ARG_MESSAGE, defaultMessage);
            positiveActionLabel = bundle.getCharSequence(ARG_POS_BUTTON_TEXT,
                    defaultPositiveActionLabel);
            negativeActionLabel = bundle.getCharSequence(ARG_NEG_BUTTON_TEXT,
                    defaultNegativeActionLabel);
        }

        // The positive button calls onClose(true) and the negative button calls onClose(false);
        // that flag is what the listener receives.
        final AlertDialog dialog = new MaterialAlertDialogBuilder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveActionLabel, (dialogInterface, i) -> onClose(true))
                .setNegativeButton(negativeActionLabel,
                        (dialogInterface, i) -> onClose(false))
                .create();
        Window window = dialog.getWindow();
        // Dims the content behind the dialog to 60 percent.
        window.setDimAmount(0.6f);
        return dialog;
    }

    /**
     * Only a fragment set here is dismissed when a button is pressed; if none is set, only this
     * dialog closes.
     */
    public void setListPickerDialogFragment(
            GenericListPickerFormCellFragment<V, T> listPickerDialogFragment) {
        mListPickerFragment = listPickerDialogFragment;
    }

    void setOnExitDialogClosedListener(GenericListPickerFormCellFragment.OnExitDialogClosedListener listener) {
        mOnExitDialogClosedListener = listener;
    }

    /**
     * The steps run in a fixed order: dismiss this dialog, notify the listener, dismiss the
     * picker, then finish the activity. The picker is dismissed only when it is non-null and not
     * hidden.
     */
    private void onClose(boolean isCancelEvent) {
        dismiss();

        final GenericListPickerFormCellFragment.OnExitDialogClosedListener listener =
                mOnExitDialogClosedListener;
        if (listener != null) {
            listener.onClosed(isCancelEvent);
        }

        // Dismiss the list picker fragment as well if it is still shown.
        if (mListPickerFragment != null && !mListPickerFragment.isHidden()) {
            mListPickerFragment.dismiss();
        }

        // Finishing a GenericListPickerFormCellActivity broadcasts the current selection, so the
        // listener runs before that broadcast. A host of any other type is left open.
        final Activity activity = getActivity();
        if (activity instanceof GenericListPickerFormCellActivity) {
            activity.finish();
        }
    }

    @Override
    public void onDestroyView() {
        mListPickerFragment = null;
        super.onDestroyView();
    }
}
