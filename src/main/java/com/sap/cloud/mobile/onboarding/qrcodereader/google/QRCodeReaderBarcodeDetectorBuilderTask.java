/*
 * Builds the barcode detector on the retained QRCodeReaderFragment, waits up to a set number of
 * seconds for it to become operational, then notifies the presenter through the fragment's
 * activity. The presenter is notified even if the wait ends before the detector is ready.
 */
package com.sap.cloud.mobile.onboarding.qrcodereader.google;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.vision.Detector;

import com.sap.cloud.mobile.onboarding.utility.AbstractActionHandlerTask;

/**
 * This task builds the barcode detector in a background task so that the UI is not blocked.
 */
public class QRCodeReaderBarcodeDetectorBuilderTask extends AbstractActionHandlerTask {

    private int barcodeFormat;
    /**
     * Upper bound on the wait, counted as one check per second.
     */
    private int waitForBarcodeDetectorInSec;

    public QRCodeReaderBarcodeDetectorBuilderTask(Fragment fragment, int barcodeFormat, int waitForBarcodeDetectorInSec) {
        super(fragment);
        this.barcodeFormat = barcodeFormat;
        this.waitForBarcodeDetectorInSec = waitForBarcodeDetectorInSec;
    }

    @Override
    public void execute() throws InterruptedException {
        ((QRCodeReaderFragment) fragment).build(barcodeFormat);
        if (((QRCodeReaderFragment) fragment).getBarcodeDetector() != null) {
            // With a value of 3 and a detector that never becomes ready, it checks and sleeps
            // three times, about three seconds; zero or less skips the wait.
            for (int i = 0; i < waitForBarcodeDetectorInSec; i++) {
                Detector<?> detector = ((QRCodeReaderFragment) fragment).getBarcodeDetector();
                if (detector == null || detector.isOperational()) {
                    break;
                }
                Thread.sleep(1000); // in msec
            }
        }

    }

    @Override
    public void after() {
        FragmentActivity activity = fragment.getActivity();
        // A detached fragment has no activity, and in that case the presenter is not notified.
        if (activity != null) {
            ((QRCodeReaderActivity) activity).presenter.onBarcodeDetectorCreated();
        }
    }
}
