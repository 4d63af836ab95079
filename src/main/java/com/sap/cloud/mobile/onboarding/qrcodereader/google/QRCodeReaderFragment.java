package com.sap.cloud.mobile.onboarding.qrcodereader.google;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;

/**
 * This class is holding the {@link BarcodeDetector} so that on configuration change (e.g. UI orientation or language)
 * it is not created again. These changes recreate the {@link QRCodeReaderActivity}.
 */
public class QRCodeReaderFragment extends ActionHandlerTaskFragment {

    private static final String TAG = "QRCodeReaderFragment";

    private Detector<Barcode> barcodeDetector;
    private BarcodeDetector.Builder builder;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Build Barcode Detector
        builder = new BarcodeDetector.Builder(getActivity().getApplicationContext());
    }

    @Override
    public void onPause() {
        // The detector is released on every pause but the reference is kept; build must run again
        // before it is reused.
        if (barcodeDetector != null) {
            barcodeDetector.release();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Only the reference is dropped here; release already happened in onPause.
        barcodeDetector = null;
        super.onDestroy();
    }

    Detector<Barcode> getBarcodeDetector() {
        return barcodeDetector;
    }

    /**
     * Each call replaces the detector with a new one for the given format, using the builder from
     * onCreate.
     */
    void build(int barcodeFormat) {
        builder.setBarcodeFormats(barcodeFormat);
        barcodeDetector = builder.build();
    }
}
