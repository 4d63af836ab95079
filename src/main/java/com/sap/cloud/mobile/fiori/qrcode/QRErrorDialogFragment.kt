/*
 * Shows a non-cancelable-by-outside-touch alert with three buttons. The camera and dismiss buttons
 * only close the dialog, while the gallery button runs the listener supplied through
 * setGalleryListener. On dismissal the dialog is forwarded to the hosting activity when it
 * implements OnDismissListener, and the listener is cleared.
 */
package com.sap.cloud.mobile.fiori.qrcode

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.sap.cloud.mobile.fiori.R

internal class QRErrorDialogFragment : AppCompatDialogFragment() {

    companion object {
        val TAG: String = QRErrorDialogFragment::class.java.canonicalName!!
    }

    /**
     * It is read when onCreateDialog builds the buttons, so it must be set before the dialog is
     * created to reach the gallery button.
     */
    var listener: DialogInterface.OnClickListener? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = MaterialAlertDialogBuilder(requireContext()).setTitle(requireContext().resources.getString(R.string.qr_error_title))
            .setMessage(requireContext().resources.getString(R.string.qr_error_message))
            .setPositiveButton(requireContext().resources.getString(R.string.qr_error_button_camera)) { _, _ ->
                dismiss()
            }.setNeutralButton(requireContext().resources.getString(R.string.qr_error_button_dismiss)) { _, _ ->
                dismiss()
            }.setNegativeButton(requireContext().resources.getString(R.string.qr_error_button_gallery), listener)
            .create()
        // Only taps outside the dialog are ignored; this line does not block the back button.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    fun setGalleryListener(galleryListener: DialogInterface.OnClickListener) {
        listener = galleryListener
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val activity = activity
        if (activity is DialogInterface.OnDismissListener) {
            activity.onDismiss(dialog)
        }
        // It is cleared after every dismissal, so a dialog built again later has no gallery action
        // unless setGalleryListener is called again.
        listener = null
    }
}
