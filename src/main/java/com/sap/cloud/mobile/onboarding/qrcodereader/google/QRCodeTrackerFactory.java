/*
 * Supplies a new QRCodeTracker for each barcode the MultiProcessor starts tracking and keeps only
 * the latest one. Because the tracker id is static, clear() resets it for every tracker; before
 * the first create() it does nothing.
 */
package com.sap.cloud.mobile.onboarding.qrcodereader.google;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

final class QRCodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private QRCodeReaderActivity activity;
    private QRCodeTracker qrCodeTracker;

    QRCodeTrackerFactory(QRCodeReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        qrCodeTracker = new QRCodeTracker(activity);
        return qrCodeTracker;
    }

    void clear() {
        if (qrCodeTracker != null) {
            qrCodeTracker.clear();
        }
    }
}
