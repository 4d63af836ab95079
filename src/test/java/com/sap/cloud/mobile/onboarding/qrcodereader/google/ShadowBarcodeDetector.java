/*
 * Robolectric puts these three methods in place of BarcodeDetector's own for tests that list this
 * class in their Config.
 */
package com.sap.cloud.mobile.onboarding.qrcodereader.google;

import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Google Play services' barcode detector, whose native module (served by the Play services app on a
 * device) is not on this host: it reports itself operational, as on a device with Play services, and finds nothing
 * in camera frames. A detection is handed to the reader where it receives detections, its tracker.
 */
@Implements(BarcodeDetector.class)
public class ShadowBarcodeDetector {

    @Implementation
    protected boolean isOperational() {
        return true;
    }

    @Implementation
    protected SparseArray<Barcode> detect(Frame frame) {
        // A fresh empty array for every frame, so no code ever comes from the camera path.
        return new SparseArray<>();
    }

    /**
     * Nothing to free, since no native detector was created.
     */
    @Implementation
    protected void release() {
    }
}
