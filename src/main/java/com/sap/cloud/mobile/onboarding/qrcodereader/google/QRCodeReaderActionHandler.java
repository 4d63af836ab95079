package com.sap.cloud.mobile.onboarding.qrcodereader.google;

import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;

/**
 * The action handler of {@link QRCodeReaderActivity}: validates a scanned or picked QR code.
 * <p>
 * Its method runs in a background thread.
 */
public interface QRCodeReaderActionHandler extends ActionHandler {

    /**
     * Validates the barcode that was read.
     *
     * @param fragment the fragment running the validation task
     * @param barcode  the barcode that was read
     * @throws BarcodeValidationException if the barcode is not valid for onboarding
     * @throws InterruptedException       if the validation is interrupted
     */
    void validateBarcode(Fragment fragment, Barcode barcode) throws BarcodeValidationException, InterruptedException;
}
