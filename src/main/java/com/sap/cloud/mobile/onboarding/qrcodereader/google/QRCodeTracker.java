/*
 * Forwards each newly seen barcode to the presenter on the UI thread and ignores repeats of the
 * same tracking id. The last id is a static field shared by every tracker, so clear() resets it
 * for all of them.
 */
package com.sap.cloud.mobile.onboarding.qrcodereader.google;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

class QRCodeTracker extends Tracker<Barcode> {

    private static Integer id;
    private QRCodeReaderActivity activity;

    QRCodeTracker(QRCodeReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNewItem(int id, final Barcode barcode) {

        // Comparing the Integer with the int unboxes it, so this is a value comparison.
        if (this.id == null) {
            this.id = id;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.presenter.onBarcodeReceived(barcode);
                }
            });
        } else if (this.id != id) {
            this.id = id;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.presenter.onBarcodeReceived(barcode);
                }
            });
        }
    }

    void clear() {
        this.id = null;
    }
}
