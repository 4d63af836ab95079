/*
 * Lets the user pick a .p12 file through the system content picker, asks for its password, and
 * loads it with KeyStoreHelper, reporting the outcome through a callback. A caller builds the
 * launch intent with createIntent, which stores the callback in a static field and also wraps it
 * in a Binder in the intent extras. onCreate shows a confirmation dialog whose positive button
 * opens the picker; the picker's result handler checks the file extension, opens the stream and
 * shows a password dialog. The cancel buttons, a missing file, a wrong file type, a failed load
 * and a successful load all report to the shared callback and then finish the activity.
 */
package com.sap.cloud.mobile.foundation.authentication

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.EditText

import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import com.sap.cloud.mobile.foundation.R
import com.sap.cloud.mobile.foundation.common.KeyStoreHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ChooseCertificateActivity : AppCompatActivity() {
    companion object {
        private const val AIDL_BUNDLE = "bundle"
        private const val AIDL_RESPONSE = "response"
        @JvmField
        var mCallBack: CertificateChooseCallBack? = null
        var logger: Logger = LoggerFactory.getLogger(
            ChooseCertificateActivity::class.java
        )

        /**
         * Overwrites the static callback on each call, so a later call replaces the callback seen
         * by an activity that is already running.
         */
        fun createIntent(context: Context, callBack: CertificateChooseCallBack): Intent {
            Companion.mCallBack = callBack
            val resultIntent = Intent()
            resultIntent.setClass(context, ChooseCertificateActivity::class.java)
            val bundle = Bundle()
            // The callback is also wrapped in a CertificateChooseResponse Binder, stored under
            // AIDL_RESPONSE inside a nested bundle that is itself stored under AIDL_BUNDLE.
            bundle.putBinder(
                AIDL_RESPONSE, CertificateChooseResponse(callBack)
            )
            resultIntent.putExtra(AIDL_BUNDLE, bundle)
            return resultIntent
        }
    }

    /**
     * registerForActivityResult has to run before the activity is started, which is why this is a
     * property initializer rather than code run on a click.
     */
    private val chooseCertification =
            registerForActivityResult(CertificateChooseContract()) { uri ->
                if (uri != null) {
                    // getFileName returns null when the provider gives no row, and verifyFileType
                    // treats null as a failed check, so an unnamed file takes the file-type error
                    // path.
                    if (verifyFileType(getFileName(uri))) {
                        // The stream is opened here on the calling thread but only read later,
                        // inside the coroutine, once the user has entered a passcode.
                        val stream = contentResolver?.openInputStream(uri)
                        dialogHelper.showDialogWithInputPassword(
                            supportFragmentManager,
                            "Extract Certificate",
                            null,
                            {
                                // Runs when the user cancels the password dialog.
                                logger.debug("not provide passcode")
                                mCallBack?.onCertificateSelectedFailed(R.string.cert_password_required)
                                this@ChooseCertificateActivity.finish()
                            },
                            this.getString(android.R.string.cancel),
                            null
                        ) { passcode ->
                            try {
                                // The outer try only guards starting the coroutine; errors from
                                // KeyStoreHelper.init are caught by the inner try, which reports
                                // cert_init_failed and still finishes the activity.
                                CoroutineScope(Dispatchers.IO).launch {
                                    try {
                                        KeyStoreHelper.init(stream, passcode)
                                        // The alias is read only after init has returned without
                                        // throwing.
                                        mCallBack?.onCertificateSelected(KeyStoreHelper.alias)
                                    } catch (e: Exception) {
                                        mCallBack?.onCertificateSelectedFailed(R.string.cert_init_failed)
                                    }
                                    this@ChooseCertificateActivity.finish()
                                }
                            } catch (e: Exception) {
                                mCallBack?.onCertificateSelectedFailed(R.string.cert_init_failed)
                                this@ChooseCertificateActivity.finish()
                            }
                        }
                    } else {
                        logger.error("the selected file is not cert")
                        mCallBack?.onCertificateSelectedFailed(R.string.cert_file_type_error)
                        this@ChooseCertificateActivity.finish()
                    }
                } else {
                    // A null uri comes from a canceled picker (parseResult maps RESULT_CANCELED to
                    // null) or from a result intent with no data.
                    mCallBack?.onCertificateSelectedFailed(R.string.cert_init_failed)
                    this@ChooseCertificateActivity.finish()
                }
            }

    private lateinit var dialogHelper: DialogHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before any dialog is shown, and before the picker result arrives, because
        // both paths go through dialogHelper.
        dialogHelper = DialogHelper(this, R.style.Certificate_Dialog)
        // Dialogs restored with a recreated activity have lost their message and actions.
        supportFragmentManager.fragments.forEach { (it as? DialogFragment)?.dismiss() }
        // Runs on every creation, including recreation, so the choice dialog is shown again after
        // the restored dialogs have been dismissed.
        disPlayDialogForCertificateChoose()
    }

    private fun disPlayDialogForCertificateChoose() {
        val msg = this.getString(R.string.cert_choose_alert)
        val positiveCap = this.getString(android.R.string.ok)
        val negativeCap = this.getString(android.R.string.cancel)
        // The dialog is non-cancelable, so the user can leave it only through Cancel (which
        // reports failure) or Choose Certificate (which opens the picker).
        dialogHelper.showDialogWithCancelAction(
            this.supportFragmentManager,
            msg,
            {
                mCallBack?.onCertificateSelectedFailed(R.string.cert_init_failed)
                this@ChooseCertificateActivity.finish()
            },
            negativeCap,
            "Choose Certificate",
            positiveCap,
            {
                chooseCertification.launch(null)
            }
        )
    }

    /**
     * Takes DISPLAY_NAME from the first row the provider returns. A null cursor or a cursor with
     * zero rows gives null, and getColumnIndexOrThrow throws if the column is absent.
     */
    private fun getFileName(uri: Uri): String? {
        //android content resolvers work through content provider
        val cursor: Cursor? = contentResolver?.query(uri, null, null, null, null)
        //Content resolvers return a cursor instance which can be used to retrieve what we need.
        return if (cursor != null && cursor.count <= 0) {
            cursor.close()
            null
        } else if (cursor != null) {
            cursor.moveToFirst() //retrieves the first row of the resulting data
            cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
        } else {
            null
        }
    }

    private fun verifyFileType(fileName: String?): Boolean {
        if (fileName == null) {
            return false
        }
        // Compares only the text after the last dot, ignoring case: "client.P12" gives "p12" and
        // passes, "a.p12.bak" gives "bak" and fails, and "cert" with no dot gives "" and fails.
        val extension = fileName.substringAfterLast('.', "").lowercase()
        return extension == "p12"
    }

    class CertificateChooseContract :
            ActivityResultContract<String?, Uri?>() {
        override fun createIntent(context: Context, input: String?): Intent {
            return Intent(Intent.ACTION_GET_CONTENT).apply {
                type = input ?: "*/*"
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            // Any result code other than RESULT_CANCELED yields intent?.data, which is null when
            // no intent came back.
            return when (resultCode) {
                RESULT_CANCELED -> null
                else -> intent?.data
            }
        }
    }

    /**
     * Forwards the two Binder calls to the wrapped Kotlin callback without changing the arguments.
     */
    class CertificateChooseResponse(var callBack: CertificateChooseCallBack) :
        ICertificatePrepared.Stub() {
        override fun onCertificateSelectedFailed(errResId: Int) {
            callBack.onCertificateSelectedFailed(errResId)
        }

        override fun onCertificateSelected(alias: String) {
            callBack.onCertificateSelected(alias)
        }
    }

    interface CertificateChooseCallBack {
        fun onCertificateSelected(alias: String?)
        fun onCertificateSelectedFailed(errId: Int)
    }

    /**
     * Builds non-cancelable dialog fragments from lambdas. This activity passes
     * R.style.Certificate_Dialog instead of the default AppCompat alert overlay.
     */
    class DialogHelper(
        private val context: Context,
        private val themeResId: Int = androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dialog_Alert) {
        fun showDialogWithCancelAction(
            fragmentManager: FragmentManager,
            message: String,
            negativeAction: () -> Unit,
            negativeButtonCaption: String? = context.resources.getString(android.R.string.cancel),
            title: String? = null,
            positiveButtonCaption: String? = null,
            positiveAction: (() -> Unit)? = null
        ): ErrorDialogFragment {
            // isCancelable = false means the back key and taps outside do not close the dialog, so
            // one of its buttons must be pressed.
            return ErrorDialogFragment(message, themeResId,
                title, positiveButtonCaption, negativeButtonCaption, positiveAction, negativeAction).apply {
                isCancelable = false
                show(fragmentManager, "ERROR")
            }
        }

        fun showDialogWithInputPassword(
            fragmentManager: FragmentManager,
            title: String? = null,
            message: String? = null,
            negativeAction: () -> Unit,
            negativeButtonCaption: String? = context.resources.getString(android.R.string.cancel),
            positiveButtonCaption: String? = null,
            positiveAction: ((String) -> Unit)? = null
        ): InputPasscodeDialogFragment {
            return InputPasscodeDialogFragment(message, themeResId,
                title, positiveButtonCaption, negativeButtonCaption, positiveAction, negativeAction).apply {
                isCancelable = false
                show(fragmentManager, "Input")
            }
        }

        /**
         * The message, captions and actions are held in constructor properties, not in fragment
         * arguments. A fragment the system recreates gets these defaults and loses its actions,
         * which is why onCreate dismisses restored dialogs. A themeResId of -1 selects the
         * builder's default theme.
         */
        class ErrorDialogFragment(
            private val message: String = "",
            private val themeResId: Int = -1,
            private val title: String? = null,
            private val positiveButtonCaption: String? = null,
            private val negativeButtonCaption: String? = null,
            private val positiveAction: (() -> Unit)? = null,
            private val negativeAction: (() -> Unit)? = null
        ) : DialogFragment() {
            override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
                activity?.run {
                    val builder =
                        if (themeResId == -1) {
                            MaterialAlertDialogBuilder(this)
                        } else {
                            MaterialAlertDialogBuilder(this, themeResId)
                        }
                    // A positive button is always added; it reads OK unless a caption is given.
                    val positive = positiveButtonCaption ?: resources.getString(android.R.string.ok)

                    builder.setMessage(message)
                        .setPositiveButton(
                            positive
                        ) { dialog, _ ->
                            positiveAction?.invoke()
                            dialog.dismiss()
                        }
                    // The negative button is added only when a caption or an action is supplied; a
                    // missing caption falls back to the platform Cancel string.
                    if (negativeButtonCaption != null || negativeAction != null) {
                        val negative = negativeButtonCaption ?: resources.getString(android.R.string.cancel)
                        builder.setNegativeButton(negative) { dialog, _ ->
                            negativeAction?.invoke()
                            dialog.dismiss()
                        }
                    }
                    if (title != null) {
                        builder.setTitle(title)
                    }
                    return builder.create()
                } ?: throw IllegalStateException("Activity cannot be null")
            }
        }

        class InputPasscodeDialogFragment(
            private val message: String? = null,
            private val themeResId: Int = -1,
            private val title: String? = null,
            private val positiveButtonCaption: String? = null,
            private val negativeButtonCaption: String? = null,
            private val positiveAction: ((String) -> Unit)? = null,
            private val negativeAction: (() -> Unit)? = null
        ) : DialogFragment() {
            override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
                activity?.run {
                    val builder =
                        if (themeResId == -1) {
                            MaterialAlertDialogBuilder(this)
                        } else {
                            MaterialAlertDialogBuilder(this, themeResId)
                        }
                    val positive = positiveButtonCaption ?: resources.getString(
                        android.R.string.ok)
                    // The layout is inflated without a parent. The passcode is read from its
                    // R.id.password field at click time, and the !! throws if that view is missing
                    // from the layout.
                    val customView = layoutInflater.inflate(R.layout.dialog_input_credentials, null)
                    builder.setView(customView)
                        .setMessage(message)
                        .setPositiveButton(
                            positive
                        ) { dialog, _ ->
                            positiveAction?.invoke(customView.findViewById<EditText>(R.id.password)!!.text.toString())
                            dialog.dismiss()
                        }

                    // Uses the same rule as the error dialog: a Cancel button appears only when a
                    // caption or an action is supplied.
                    if (negativeButtonCaption != null || negativeAction != null) {
                        val negative = negativeButtonCaption ?: resources.getString(
                            android.R.string.cancel)
                        builder.setNegativeButton(negative) { dialog, _ ->
                            negativeAction?.invoke()
                            dialog.dismiss()
                        }
                    }
                    if (title != null) {
                        builder.setTitle(title)
                    }
                    builder.create()
                } ?: throw IllegalStateException("Activity cannot be null")
        }
    }
}
