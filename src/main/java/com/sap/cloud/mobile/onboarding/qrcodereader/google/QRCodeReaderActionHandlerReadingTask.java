/*
 * Runs the action handler's validation for one scanned barcode and reports the result to the
 * activity's presenter; execute records whether validation passed, then after passes the barcode,
 * that flag and the inherited cancelled flag to onValidationResult.
 */
package com.sap.cloud.mobile.onboarding.qrcodereader.google;

import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;
import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

/**
 * Action handler task that allows validating the barcode.
 * Executes an actual validation implemented by the implementer.
 */
public class QRCodeReaderActionHandlerReadingTask extends AbstractActionHandlerTask {

    private Barcode barcode;
    /**
     * Stays false unless validateBarcode returns normally; a BarcodeValidationException leaves it
     * false.
     */
    private boolean success = false;

    public QRCodeReaderActionHandlerReadingTask(Fragment fragment, Barcode barcode) {
        super(fragment);
        this.barcode = barcode;
    }

    @Override
    public void execute() throws InterruptedException {
        try {
            ((QRCodeReaderActionHandler) actionHandler).validateBarcode(fragment, barcode);
            success = true;
        } catch (BarcodeValidationException e) {
            success = false;
        }
    }

    /**
     * Casts the fragment's activity to QRCodeReaderActivity, so the fragment must still be
     * attached to that activity when this runs.
     */
    @Override
    public void after() {
        ((QRCodeReaderActivity)fragment.getActivity()).presenter.onValidationResult(barcode, success, cancelled);
    }

}
