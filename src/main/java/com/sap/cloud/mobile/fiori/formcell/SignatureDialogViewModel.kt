package com.sap.cloud.mobile.fiori.formcell

import android.view.View
import androidx.lifecycle.ViewModel

/** ViewModel that stores UI items properties that is retained across configuration changes. */
class SignatureDialogViewModel : ViewModel() {
    /**
     * NO_ID marks that no id has been generated yet for this dialog.
     */
    var signatureId = View.NO_ID
}
