/*
 * Adapts the presenter's view calls onto the activity's fields and onto the Mobile Vision camera
 * and detector APIs, so the presenter makes the decisions and this class only touches Android
 * objects. Camera calls must follow the order the presenter uses: create the builder, configure
 * it, build the source, then start it. Start, stop and release skip silently when no source
 * exists. Detector and task calls go through the activity's worker fragment and return null or
 * false, or do nothing, when that fragment is not available.
 */
package com.sap.cloud.mobile.onboarding.qrcodereader.google;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeConfirmSettings;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;

import java.io.IOException;

/**
 * View implementation of the {@link com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderPresenter.QRCodeReaderView}
 * interface
 */
final class QRCodeReaderView implements com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderPresenter.QRCodeReaderView {

    private QRCodeReaderActivity activity;

    QRCodeReaderView(QRCodeReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public ActionHandlerTask createBarcodeDetector(int barcodeFormat, int barcodeDetectorBuilderTimeout) {
        // Stays null when the fragment is gone, so callers must accept a null task.
        ActionHandlerTask task = null;

        QRCodeReaderFragment qrCodeReaderFragment = activity.qrCodeReaderFragment.get();
        if (qrCodeReaderFragment != null) {
            task = new QRCodeReaderBarcodeDetectorBuilderTask(
                qrCodeReaderFragment,
                barcodeFormat,
                barcodeDetectorBuilderTimeout
            );
            // The task is started here before it is returned; the presenter's
            // startBarcodeDetection then also hands it to startTask.
            qrCodeReaderFragment.start(task);
        }

        return task;
    }

    @Override
    public void createCameraBuilder() {
        activity.createCameraBuilder();
    }

    @Override
    public boolean hasLowStorage() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        // Registering a null receiver registers nothing and only returns the current sticky
        // broadcast for the filter, so a non-null result means the storage-low broadcast is in
        // effect.
        return activity.registerReceiver(null, filter) != null;
    }

    @Override
    public boolean isOperational() {
        QRCodeReaderFragment qrCodeReaderFragment = activity.qrCodeReaderFragment.get();
        // A missing fragment or detector counts as not operational, which sends the presenter to
        // its not-operational branch instead of building the camera.
        return qrCodeReaderFragment == null || qrCodeReaderFragment.getBarcodeDetector() == null
            ? false
            : qrCodeReaderFragment.getBarcodeDetector().isOperational();
    }

    @Override
    public void showLowStorageMessage() {
        activity.lowStorageMsg.show();
    }

    @Override
    public void showScanningStartedMessage() {
        activity.scanningStartedMsg.show();
    }

    @Override
    public void showBarcodeDetectorIsNotOperational() {
        activity.barcodeDetectorIsNotOperationalMsg.show();
    }

    @Override
    public void setProcessor() {
        QRCodeReaderFragment qrCodeReaderFragment = activity.qrCodeReaderFragment.get();
        if (qrCodeReaderFragment != null) {
            // A new processor is built from the activity's builder on each call and replaces the
            // one the detector had; this is the first step of the presenter's camera setup.
            MultiProcessor processor = activity.processorBuilder.build();
            qrCodeReaderFragment.getBarcodeDetector().setProcessor(processor);
        }
    }

    @Override
    public void buildCamera() {
        // Replaces the camera source with a build of the current builder, so createCameraBuilder
        // and the setters must run before it, as the presenter's startCamera orders them.
        activity.cameraSource = activity.cameraBuilder.build();
    }

    @Override
    public void setFacing() {
        activity.cameraBuilder.setFacing(CameraSource.CAMERA_FACING_BACK);
    }

    @Override
    public void setRequestedPreviewSize(int previewWidth, int previewHeight) {
        activity.cameraBuilder.setRequestedPreviewSize(previewWidth, previewHeight);
    }

    @Override
    public void setRequestedFps(float fps) {
        activity.cameraBuilder.setRequestedFps(fps);
    }

    @Override
    public void setAutoFocusEnabled(boolean isAutoFocusEnabled) {
        activity.cameraBuilder.setAutoFocusEnabled(isAutoFocusEnabled);
    }

    @Override
    public boolean checkCameraPermissionGranted() {
        // The activity's check returns a PackageManager status code; only PERMISSION_GRANTED
        // counts as true.
        return activity.checkCameraPermission() == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean checkExternalStoragePermissionGranted() {
        return activity.checkExternalStoragePermission() == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void startCamera() throws IOException {
        // With no built source this returns without starting and without throwing, so the
        // presenter still moves to CAMERA_STARTED; an IOException from start sends it to
        // NO_CAMERA_PERMISSION instead.
        if (activity.cameraSource != null) {
            activity.cameraSource.start(activity.preview.getHolder());
        }
    }

    @Override
    public void stopCamera() {
        if (activity.cameraSource != null) {
            activity.cameraSource.stop();
        }
    }

    @Override
    public void requestCameraPermission() {
        activity.requestCameraPermission();
    }

    @Override
    public void requestExternalStoragePermission() {
        activity.requestExternalStoragePermission();
    }

    @Override
    public void startPhotoGalleryImport() {
        // The request code must match the code the activity uses to route the gallery result.
        activity.startActivityForResult(activity.getChooserIntent(), QRCodeReaderActivity.REQ_PICK_IMAGE);
    }

    @Override
    public void releaseCamera() {
        if (activity.cameraSource != null) {
            activity.cameraSource.release();
            // Clearing the field turns later start, stop and release calls into no-ops until
            // buildCamera runs again.
            activity.cameraSource = null;
        }
    }

    @Override
    public ActionHandlerTask createValidation(Barcode barcode) {
        ActionHandlerTask task = null;

        QRCodeReaderFragment qrCodeReaderFragment = activity.qrCodeReaderFragment.get();
        if (qrCodeReaderFragment != null) {
            // The reading task gets the activity's action handler so it can validate the barcode;
            // a missing fragment yields a null task.
            task = new QRCodeReaderActionHandlerReadingTask(qrCodeReaderFragment, barcode);
            ((QRCodeReaderActionHandlerReadingTask) task).setActionHandler(activity.getActionHandler());
        }

        return task;
    }

    @Override
    public void stopTask() {
        QRCodeReaderFragment qrCodeReaderFragment = activity.qrCodeReaderFragment.get();
        if (qrCodeReaderFragment != null) {
            // The presenter calls this when a newer barcode arrives during validation or when back
            // is pressed during validation.
            qrCodeReaderFragment.interrupt();
        }
    }

    @Override
    public void startTask(ActionHandlerTask task) {
        QRCodeReaderFragment qrCodeReaderFragment = activity.qrCodeReaderFragment.get();
        if (qrCodeReaderFragment != null) {
            qrCodeReaderFragment.start(task);
        }
    }

    @Override
    public void stopQRCodeReading() {
        // A cancelled result tells the caller that no QR code was accepted.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    @Override
    public Barcode createBarcodeFromImage(Intent data) throws IOException {
        // The bitmap is set on the activity's shared frame builder, so each call overwrites the
        // previous image.
        Bitmap photoBitmap = activity.getBitmap(data);
        activity.frameBuilder.setBitmap(photoBitmap);
        Frame frame = activity.frameBuilder.build();
        Barcode result = null;

        QRCodeReaderFragment qrCodeReaderFragment = activity.qrCodeReaderFragment.get();
        if (qrCodeReaderFragment != null) {
            // Returns null when the detector is not built or nothing is found; the presenter
            // passes that value on to validation unchanged.
            if (qrCodeReaderFragment.getBarcodeDetector() == null) {
                return null;
            }
            SparseArray<Barcode> barcodes = qrCodeReaderFragment.getBarcodeDetector().detect(frame);

            if (barcodes.size() > 0) {
                // Only one entry is used: SparseArray orders entries by key, so with several codes
                // in one photo the one with the smallest key is returned.
                result = barcodes.valueAt(0);
            }
        }

        return result;
    }

    @Override
    public void onBarcodeConfirmed() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void startConfirm(String confirmDetails, String confirmModuleName) {
        // The intent from getCopyIntent is pointed at the confirm class named in the settings,
        // resolved within this app's package.
        Intent intent = activity.getCopyIntent();
        intent.setClassName(activity.getPackageName(), confirmModuleName);

        // Confirm settings start from the reader's own launch intent and gain the scanned display
        // value before being written into the new intent.
        QRCodeConfirmSettings qrCodeConfirmReaderSettings = new QRCodeConfirmSettings(activity.getIntent());

        qrCodeConfirmReaderSettings.setQrCodeConfirmDetail(confirmDetails);
        qrCodeConfirmReaderSettings.saveToIntent(intent);

        // The confirm result comes back to the activity's onActivityResult under request code 125.
        activity.startActivityForResult(
            intent,
            125
        );
    }

    @Override
    public void displayInvalidQRCodeDialog(String errorTitle, String errorMessage, String okButtonTitle) {

        // Each null argument falls back to a localized default string, so settings may leave any
        // of the three unset.
        String dialogTitle = errorTitle == null
            ? activity.getLocalizedString(R.string.qr_validation_failure_title)
            : errorTitle;

        String dialogMessage = errorMessage == null
            ? activity.getLocalizedString(R.string.qr_validation_failure_detailed_message)
            : errorMessage;

        String okButtonLabel = okButtonTitle == null
            ? activity.getLocalizedString(R.string.ok_button_label)
            : okButtonTitle;

        activity.dialog.setTitle(dialogTitle);
        activity.dialog.setMessage(dialogMessage);
        // The activity itself receives the neutral button click.
        activity.dialog.setButton(DialogInterface.BUTTON_NEUTRAL, okButtonLabel, activity);
        activity.dialog.show();
    }

    @Override
    public void alertDismiss() {
        activity.dialog.dismiss();
    }

    @Override
    public void clearQRTrackerFactory() {
        if (activity.qrCodeTrackerFactory != null) {
            activity.qrCodeTrackerFactory.clear();
        }
    }

    @Override
    public void setPreviewVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden preview also gives up its layout space.
        activity.preview.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPhotoLibraryEnabled(boolean enabled) {
        activity.photoLibrary.setEnabled(enabled);
    }

    @Override
    public void setProgressBarHidden(boolean isHidden) {
        // The flag is inverted: true hides the bar with GONE, false shows it.
        activity.progressBar.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }
}
