package com.sap.cloud.mobile.flowv2.core

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.sap.cloud.mobile.flowv2.R

/**
 * Utlity class for handling dialogs.
 *
 * @param context to be used for theme and resource access.
 * @param themeResId The optional style resource to apply to all themes. This can be
 * android.R.attr#dialogTheme or a custom theme that includes
 * android.R.attr#alertDialogTheme.
 */
public class DialogHelper @JvmOverloads constructor(private val context: Context,
                                                    private val themeResId: Int = R.style.Flows_Dialog) {

    /**
     * Displays an error dialog with a single OK button providing the message
     * to be displayed, an optional title, optional positive button label,
     * and optional positive button handler.
     *
     * @param fragmentManager to be used to display dialog.
     * @param message String for the message to be displayed.
     * @param title String for the title label on the dialog.
     * @param positiveButtonCaption String for the label to be used on the positive button.
     * @param positiveAction function to be invoked when the positive button is pressed.
     * @return ErrorDialogFragment The displayed dialog.
     */
    @JvmOverloads
    fun showOKOnlyDialog(fragmentManager: FragmentManager,
                         message: String,
                         title: String? = null,
                         positiveButtonCaption: String? = null,
                         positiveAction: (() -> Unit)? = null)
            : ErrorDialogFragment {
        // Both negative slots are null, which makes onCreateDialog skip the negative button
        // entirely.
        val dialogFragment = ErrorDialogFragment(message,
                                                 themeResId,
                                                 title,
                                                 positiveButtonCaption,
                                                 null,
                                                 positiveAction,
                                                 null)
        // Not cancelable, so back press and outside taps cannot close the dialog; the OK button is
        // the only way out and positiveAction always gets a chance to run.
        dialogFragment.isCancelable = false
        // All error dialogs share the tag "ERROR", so a fragment lookup by tag finds only one of
        // several shown at once.
        dialogFragment.show(fragmentManager, "ERROR")
        return dialogFragment
    }

    /**
     * Displays an error dialog with a cancel button providing the message
     * to be displayed, an optional title, optional positive button label,
     * and optional positive button handler.
     *
     * @param fragmentManager to be used to display dialog.
     * @param message String for the message to be displayed.
     * @param title String for the title label on the dialog.
     * @param positiveButtonCaption String for the label to be used on the positive button.
     * @param positiveAction function to be invoked when the positive button is pressed.
     * @return ErrorDialogFragment The dialog fragement displayed.
     */
    @JvmOverloads
    fun showDialogWithCancelButton(fragmentManager: FragmentManager,
                                   message: String,
                                   title: String? = null,
                                   positiveButtonCaption: String? = null,
                                   positiveAction: (() -> Unit)? = null)
            : ErrorDialogFragment {
        // The cancel label is resolved through the helper's context so that
        // showDialogWithCancelButton always gets a negative button, with no action attached.
        val cancelCaption = context.resources.getString(com.sap.cloud.mobile.onboarding.R.string.cancel_button)
        val dialogFragment = ErrorDialogFragment(message,
                                                 themeResId,
                                                 title,
                                                 positiveButtonCaption,
                                                 cancelCaption,
                                                 positiveAction,
                                                 null)
        // Not cancelable, so the dialog closes only through its positive or cancel button; no
        // callback fires for the cancel button since the negative action is null.
        dialogFragment.isCancelable = false
        dialogFragment.show(fragmentManager, "ERROR")
        return dialogFragment
    }

    /**
     * Displays an error dialog with a cancel button and run a cancel action when the cancel button is pressed.
     *
     * @param fragmentManager to be used to display dialog.
     * @param message String for the message to be displayed.
     * @param negativeAction function to run when the cancel button is clicked.
     * @param negativeButtonCaption String for cancel button label.
     * @param title String for the title label on the dialog.
     * @param positiveButtonCaption String for the label to be used on the positive button.
     * @param positiveAction function to be invoked when the positive button is pressed.
     * @return ErrorDialogFragment The dialog fragment displayed.
     */
    @JvmOverloads
    fun showDialogWithCancelAction(fragmentManager: FragmentManager,
                                   message: String,
                                   negativeAction: () -> Unit,
                                   negativeButtonCaption: String = context.resources.getString(com.sap.cloud.mobile.onboarding.R.string.cancel_button),
                                   title: String? = null,
                                   positiveButtonCaption: String? = null,
                                   positiveAction: (() -> Unit)? = null)
            : ErrorDialogFragment {
        // negativeAction is non-null here, so the negative button is always created even if the
        // caption were null.
        val dialogFragment = ErrorDialogFragment(message,
                                                 themeResId,
                                                 title,
                                                 positiveButtonCaption,
                                                 negativeButtonCaption,
                                                 positiveAction,
                                                 negativeAction)
        // Not cancelable, so dismissing without a button press is impossible and negativeAction is
        // the only cancel path.
        dialogFragment.isCancelable = false
        dialogFragment.show(fragmentManager, "ERROR")
        return dialogFragment
    }

    /**
     * Displays an dialog to input password with a cancel button and run a cancel action when the cancel button is pressed.
     *
     * @param fragmentManager to be used to display dialog.
     * @param message String for the message to be displayed.
     * @param negativeAction function to run when the cancel button is clicked.
     * @param negativeButtonCaption String for cancel button label.
     * @param title  String for the title label on the dialog.
     * @param positiveButtonCaption String for the label to be used on the positive button.
     * @param positiveAction function to be invoked when the positive button is pressed.
     * @return InputPasscodeDialogFragment The dialog fragengt displayed.
     */
    @JvmOverloads
    fun showDialogWithInputPassword(fragmentManager: FragmentManager,
                                   message: String,
                                   negativeAction: () -> Unit,
                                   negativeButtonCaption: String = context.resources.getString(com.sap.cloud.mobile.onboarding.R.string.cancel_button),
                                   title: String? = null,
                                   positiveButtonCaption: String? = null,
                                   positiveAction: ((passcode: String) -> Unit)? = null)
            : InputPasscodeDialogFragment {
        val dialogFragment = InputPasscodeDialogFragment(message,
            themeResId,
            title,
            positiveButtonCaption,
            negativeButtonCaption,
            positiveAction,
            negativeAction)
        // Not cancelable, so the user must choose a button; the passcode is delivered only through
        // positiveAction.
        dialogFragment.isCancelable = false
        // Tagged "Input" so it is kept apart from the "ERROR" dialogs in the fragment manager.
        dialogFragment.show(fragmentManager, "Input")
        return dialogFragment
    }

    /**
     * Construct and display a dialog to submit a password
     *
     * @param message               to be written in the body of the dialog
     * @param themeResId            the style of the Dialog
     * @param title                 the title of the dialog
     * @param positiveButtonCaption the title of the dialog's positive button
     * @param negativeButtonCaption the title of the dialog's negative button
     * @param positiveAction        a function (entered password) that is called when the dialog's
     * positive button is clicked
     * @param negativeAction        a function that is called when the dialog's
     * negative button is clicked
     */
    class InputPasscodeDialogFragment @JvmOverloads constructor(private val message: String,
                                      private val themeResId: Int = -1,
                                      private val title: String? = null,
                                      private val positiveButtonCaption: String? = null,
                                      private val negativeButtonCaption: String? = null,
                                      private val positiveAction: ((message: String) -> Unit)? = null,
                                      private val negativeAction: (() -> Unit)? = null) :
        DialogFragment() {

        init {
            // Retained across configuration changes so the constructor-held lambdas and strings
            // survive a rotation; a DialogFragment recreated by the framework would need a
            // no-argument constructor and would lose them.
            this.retainInstance = true
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val activity = requireActivity()
            // -1 marks "no theme given" and uses the builder's default theme; any other value,
            // including the Flows_Dialog default passed by DialogHelper, is applied as the dialog
            // style.
            val alertDialog = if (themeResId == -1) {
                MaterialAlertDialogBuilder(activity)
            } else {
                MaterialAlertDialogBuilder(activity, themeResId)
            }
            // A null caption falls back to the localized OK label, so the positive button is
            // always shown.
            val defaultPositiveCaption = positiveButtonCaption
                    ?: activity.resources.getString(com.sap.cloud.mobile.onboarding.R.string.ok_button_label)
            val inflater = activity.layoutInflater
            // No parent exists yet because the view is handed to the builder via setView, so a
            // null root is passed and layout params from the XML root are ignored.
            @SuppressLint("InflateParams") // null parent ViewGroup
            val view = inflater.inflate(R.layout.dialog_input_credentials, null)
            alertDialog
                .setView(view)
                .setMessage(message)
                .setPositiveButton(defaultPositiveCaption) { dialogInterface: DialogInterface, _: Int ->
                    val password = view.findViewById<EditText>(R.id.password) as EditText
                    // The callback runs before dismissal, so it still sees the dialog shown; a
                    // null positiveAction still closes the dialog.
                    positiveAction?.invoke(password.text.toString())
                    dialogInterface.dismiss()
                }

            // The negative button appears only when a caption or an action is given; with both
            // null the dialog has the positive button alone. An action without a caption falls
            // back to the localized cancel label.
            if (negativeButtonCaption != null || negativeAction != null) {
                val defaultNegativeCaption = negativeButtonCaption
                        ?: activity.resources.getString(com.sap.cloud.mobile.onboarding.R.string.cancel_button)
                alertDialog.setNegativeButton(defaultNegativeCaption) { dialogInterface: DialogInterface, _: Int ->
                    negativeAction?.invoke()
                    dialogInterface.dismiss()
                }
            }
            // The title is set only when given, so a null title leaves the dialog without a title
            // area instead of showing an empty one.
            if (title != null) alertDialog.setTitle(title)
            return alertDialog.create()
        }
    }

    /**
     * Construct and display an error message.
     *
     * @param message               to be written in the body of the dialog
     * @param themeResId            the style of the Dialog
     * @param title                 the title of the dialog
     * @param positiveButtonCaption the title of the dialog's positive button
     * @param negativeButtonCaption the title of the dialog's negative button
     * @param positiveAction        a function that is called when the dialog's
     *                              positive button is clicked
     */
    class ErrorDialogFragment @JvmOverloads constructor(private val message: String,
                              private val themeResId: Int = R.style.Flows_Dialog,
                              private val title: String? = null,
                              private val positiveButtonCaption: String? = null,
                              private val negativeButtonCaption: String? = null,
                              private val positiveAction: (() -> Unit)? = null,
                              private val negativeAction: (() -> Unit)? = null) : DialogFragment() {
        init {
            // Retained across configuration changes so the message, captions and callbacks held in
            // constructor fields are not lost on rotation; framework re-instantiation could not
            // restore them.
            this.retainInstance = true
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val activity = requireActivity()
            // Unlike InputPasscodeDialogFragment, the theme is always passed to the builder, so a
            // -1 value is not treated as "no theme" here.
            val alertDialog = MaterialAlertDialogBuilder(activity, themeResId)
            // A null caption falls back to the localized OK label; the positive button is always
            // present.
            val defaultPositiveCaption = positiveButtonCaption
                ?: activity.resources.getString(com.sap.cloud.mobile.onboarding.R.string.ok_button_label)
            alertDialog
                .setMessage(message)
                .setPositiveButton(defaultPositiveCaption) { dialogInterface: DialogInterface, which: Int ->
                    positiveAction?.invoke()
                    dialogInterface.dismiss()
                }
            // The negative button is added only when a caption or an action is present, so
            // showOKOnlyDialog, which passes null for both, gets a single button.
            if (negativeButtonCaption != null || negativeAction != null) {
                val defaultNegativeCaption = negativeButtonCaption
                    ?: activity.resources.getString(com.sap.cloud.mobile.onboarding.R.string.cancel_button)
                alertDialog.setNegativeButton(defaultNegativeCaption) { dialogInterface: DialogInterface, which: Int ->
                    negativeAction?.invoke()
                    dialogInterface.dismiss()
                }
            }
            // The title is set only when non-null, leaving untitled dialogs without an empty title
            // row.
            if (title != null) alertDialog.setTitle(title)
            return alertDialog.create()
        }
    }
}
