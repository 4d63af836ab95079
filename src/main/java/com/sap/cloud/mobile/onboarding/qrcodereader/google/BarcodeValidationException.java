/*
 * Checked exception whose message carries the reason a barcode read for onboarding failed
 * validation.
 */
package com.sap.cloud.mobile.onboarding.qrcodereader.google;

/**
 * Thrown by {@link QRCodeReaderActionHandler#validateBarcode} when the barcode that was read is not valid.
 */
public class BarcodeValidationException extends Exception {

    /**
     * @param message the reason the barcode is not valid
     */
    public BarcodeValidationException(String message) {
        super(message);
    }
}
