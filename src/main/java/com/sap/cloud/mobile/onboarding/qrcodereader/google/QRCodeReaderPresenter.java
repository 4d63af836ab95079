package com.sap.cloud.mobile.onboarding.qrcodereader.google;

import android.content.Intent;

import com.google.android.gms.vision.barcode.Barcode;
import com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeReaderSettings;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;

import java.io.IOException;
import java.util.Objects;

/**
 * Presenter implementation of the MVP design pattern for {@link QRCodeReaderActivity}.
 */
final class QRCodeReaderPresenter {

    /**
     * View interface used by the {@link QRCodeReaderPresenter}
     */
    interface QRCodeReaderView {

        /**
         * Creates the barcode detector
         *
         * @param barcodeFormat                  Barcode format determined by the {@link BarcodeFormat}
         * @param barcodeDetectorBuilderTimeout  Action handler task timeout
         */
        ActionHandlerTask createBarcodeDetector(int barcodeFormat, int barcodeDetectorBuilderTimeout);

        /**
         * Creates the CameraSource builder
         */
        void createCameraBuilder();

        /**
         * Indicates whether there is low storage on the device
         *
         * @return true if there is low storage, otherwise false
         */
        boolean hasLowStorage();

        /**
         * Indicates if the barcode detector is operational or not
         *
         * @return true if the barcode detector is operational, otherwise false
         */
        boolean isOperational();

        /**
         * Shows a message to indicate that the device has low storage
         */
        void showLowStorageMessage();

        /**
         * Shows a message to indicate that the scanning has started
         */
        void showScanningStartedMessage();

        /**
         * Shows a message to indicate that the barcode detector is not operational
         */
        void showBarcodeDetectorIsNotOperational();

        /**
         * Sets the processor to the barcode detector
         */
        void setProcessor();

        /**
         * Builds the camera
         */
        void buildCamera();

        /**
         * Sets the user facing type for the camera to the back camera
         */
        void setFacing();

        /**
         * Sets the size of the camera preview
         *
         * @param previewWidth   Width of the preview
         * @param previewHeight  Height of the preview
         */
        void setRequestedPreviewSize(int previewWidth, int previewHeight);

        /**
         * Sets the frame rate per second of the camera
         *
         * @param fps Frame rate per second
         */
        void setRequestedFps(float fps);

        /**
         * Sets the auto focus feature enabled
         *
         * @param autoFocus True if auto focus is enabled, otherwise false
         */
        void setAutoFocusEnabled(boolean autoFocus);

        /**
         * Check if the camera permission is granted or not
         *
         * @return True if the camera permission is granted, otherwise false.
         */
        boolean checkCameraPermissionGranted();

        /**
         * Wraps {@link QRCodeReaderActivity#checkExternalStoragePermission()} to check external storage permission
         */
        boolean checkExternalStoragePermissionGranted();

        /**
         * Calls {@link CameraSource#start(SurfaceHolder)} to start the camera
         *
         * @throws IOException
         */
        void startCamera() throws IOException;

        /**
         * Stops the camera by calling {@link CameraSource#stop()} method
         */
        void stopCamera();

        /**
         * Requests camera permission
         */
        void requestCameraPermission();

        /**
         * Requests external storage permission
         */
        void requestExternalStoragePermission();

        /**
         * Starts the gallery import activity
         */
        void startPhotoGalleryImport();

        /**
         * Releases the camera source
         */
        void releaseCamera();

        /**
         * Stops the running action handler task
         */
        void stopTask();

        /**
         * Creates QR Code reading -:- QR Code validation action handler task
         *
         * @param barcode A variable of the barcode instance
         */
        ActionHandlerTask createValidation(Barcode barcode);

        /**
         * Starts the given action handler task in the worker fragment
         *
         * @param task An instance of {@link ActionHandlerTask}
         */
        void startTask(ActionHandlerTask task);

        /**
         * Stops QR Code reading
         */
        void stopQRCodeReading();

        /**
         * Creates barcode from image
         */
        Barcode createBarcodeFromImage(Intent intent) throws IOException;

        /**
         * Finishes QR Code reading with a successful result
         */
        void onBarcodeConfirmed();

        /**
         * Starts confirm activity and/or confirm behavior
         *
         * @param confirmModuleName Name of the module that loads QR Confirm
         * @param confirmDetails    Details that will be shown by the QR Confirm
         */
        void startConfirm(String confirmDetails, String confirmModuleName);

        /**
         * Shows invalid QR Code dialog
         *
         * @param errorTitle       The alert tittle of the invalid QR Code
         * @param errorMessage     The alert message of the invalid QR Code
         * @param okButtonTitle    The title of the OK button in the alert
         */
        void displayInvalidQRCodeDialog(String errorTitle, String errorMessage, String okButtonTitle);

        /**
         * Dismisses the invalid QR Code dialog
         */
        void alertDismiss();

        /**
         * Clears the tracker factory. See the
         * {@link com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeTrackerFactory#clear() corresponding } clear
         * method
         */
        void clearQRTrackerFactory();

        /**
         * Setter for camera preview visibility
         *
         * @param visible True if the preview should be visible otherwise false
         */
        void setPreviewVisibility(boolean visible);

        /**
         * Enables or disables the photo library to be able to be selected
         *
         * @param enabled True to enable photo library otherwise false to disable
         */
        void setPhotoLibraryEnabled(boolean enabled);

        /**
         * Sets the visibility of progress bar
         *
         * @param isHidden True to hide the progress bar otherwise false
         */
        void setProgressBarHidden(boolean isHidden);
    }

    /**
     * QR Code Reader States (The states that the {@link QRCodeReaderPresenter} go through during the scanning process)
     */
    enum QRCodeReaderState{

        CREATED,
        IN_BARCODE_BUILDER,
        BARCODE_CREATED,
        BARCODE_DETECTOR_NOT_OPERATIONAL,
        CAMERA_STARTED,
        CAMERA_PERMISSION_REQUIRED,
        NO_CAMERA_PERMISSION,
        PHOTO_LIBRARY_PERMISSION_REQUIRED,
        NO_PHOTO_LIBRARY_PERMISSION,
        IN_PHOTO_LIBRARY,
        IN_QR_CODE_VALIDATION,
        IN_CONFIRM,
        INVALID_QR_DIALOG
    }

    private final QRCodeReaderView view;
    private Barcode data;
    private QRCodeReaderState state = QRCodeReaderState.CREATED;
    private QRCodeReaderState oldState;
    QRCodeReaderSettings settings;

    /**
     * Creates a presenter implementation for the given view
     *
     * @param view QR Code Reader view object
     */
    QRCodeReaderPresenter(QRCodeReaderView view) {
        Objects.requireNonNull(view, "Invalid null view for QRCodeReaderPresenter");
        this.view = view;
    }

    /**
     * Opens the camera after the barcode detector is created. If the barcode detector is not created then it does not
     * open the camera.
     */
    void onBarcodeDetectorCreated() {
        if (getState() == QRCodeReaderState.IN_BARCODE_BUILDER) {

            setState(QRCodeReaderState.BARCODE_CREATED);
            startCamera();
        }
    }

    /**
     * Sets the QR Code Reader Screen settings like {@link QRCodeReaderSettings#invalidQRMessage} or
     * {@link QRCodeReaderSettings#invalidQRTitle}
     *
     * @param settings The settings that are used to modify the QR Code Reader screen.
     * @see QRCodeReaderSettings
     */
    void setQRCodeReaderScreenSettings(QRCodeReaderSettings settings) {
        this.settings = settings;
    }

    /**
     * Configures the built-in camera and opens it if the camera permission granted. If the permission is not granted,
     * and if it is the first time that the screen opened, asks for the scanning permission, otherwise if the
     * permission is not granted, does not configure or open the camera.
     *
     * If the permission was already granted, it starts the camera and the taking photo and the photo library selection
     * buttons are enabled.
     *
     * @see QRCodeReaderState
     */
    void startCamera() {
        // These states mean a detector build, a confirm screen, a gallery pick or a validation is
        // in progress, or the camera was refused, so the camera must not be reconfigured or
        // restarted underneath them.
        if (state == QRCodeReaderState.IN_BARCODE_BUILDER
            || state == QRCodeReaderState.NO_CAMERA_PERMISSION
            || state == QRCodeReaderState.IN_CONFIRM
            || state == QRCodeReaderState.IN_PHOTO_LIBRARY
            || state == QRCodeReaderState.IN_QR_CODE_VALIDATION) {

            return;
        }

        // The processor and camera source need a working detector; when it is not operational the
        // screen stays usable for the photo library only.
        if (view.isOperational()) {
            view.setProcessor();
            view.createCameraBuilder();
            view.setFacing();
            view.setRequestedFps(20.0f);
            view.setRequestedPreviewSize(1600, 1024);
            // settings must be set before this point; a null settings here throws a
            // NullPointerException.
            view.setAutoFocusEnabled(settings.isAutoFocus());
            view.buildCamera();

            try {
                if (view.checkCameraPermissionGranted()) {
                    view.startCamera();
                    // The buttons are enabled only when the camera starts from a settled state;
                    // the state is moved to CAMERA_STARTED afterwards, so this check sees the
                    // state from before the start.
                    if (getState() == QRCodeReaderState.BARCODE_CREATED
                        || getState() == QRCodeReaderState.CAMERA_STARTED) {

                        enable();
                    }
                    setState(QRCodeReaderState.CAMERA_STARTED);
                } else if (
                    getState() == QRCodeReaderState.CAMERA_PERMISSION_REQUIRED
                        || getState() == QRCodeReaderState.PHOTO_LIBRARY_PERMISSION_REQUIRED
                        || getState() == QRCodeReaderState.NO_PHOTO_LIBRARY_PERMISSION) {

                    return;
                } else {
                    // The state is set before the request so that onCameraPermissionGranted
                    // accepts the answer when it arrives.
                    setState(QRCodeReaderState.CAMERA_PERMISSION_REQUIRED);
                    disable();
                    view.requestCameraPermission();
                }
            } catch (IOException e) {

                enable();
                setState(QRCodeReaderState.NO_CAMERA_PERMISSION);
            }
        } else {

            enable();
            setState(QRCodeReaderState.BARCODE_DETECTOR_NOT_OPERATIONAL);

            // Low storage is checked here because the detector not being operational may come from
            // a lack of space on the device.
            checkNotOperational();
            applyConfiguration();
        }
    }

    private void checkNotOperational() {
        if (view.hasLowStorage()) {
            view.showLowStorageMessage();
        }
    }

    /**
     * Called when the camera permission is granted.
     *
     * @param isPermissionGranted Indicator if the camera permission is granted or not.
     */
    void onCameraPermissionGranted(boolean isPermissionGranted) {
        // Permission answers are ignored unless this presenter asked for them.
        if (getState() == QRCodeReaderState.CAMERA_PERMISSION_REQUIRED) {
            if (isPermissionGranted) {
                startCamera();
            } else {
                enable();
                setState(QRCodeReaderState.NO_CAMERA_PERMISSION);
            }
        }
    }

    /**
     * Gets the photo from gallery after the gallery permission is granted or denied. If the permission is denied,
     * changes the state.
     *
     * @param isPermissionGranted Indicator if the gallery permission is granted or not.
     */
    void onExternalStoragePermissionGranted(boolean isPermissionGranted) {
        if (getState() == QRCodeReaderState.PHOTO_LIBRARY_PERMISSION_REQUIRED) {
            if (isPermissionGranted) {
                // oldState is always PHOTO_LIBRARY_PERMISSION_REQUIRED here, because it is saved
                // before the state changes.
                oldState = state;
                setState(QRCodeReaderState.IN_PHOTO_LIBRARY);
                view.startPhotoGalleryImport();
            } else {
                setState(QRCodeReaderState.NO_PHOTO_LIBRARY_PERMISSION);
            }
        }
    }

    /**
     * Sets the state to qrcode validation state (IN_QR_CODE_VALIDATION) and creates a barcode. If the activity is not
     * at gallery import state then does nothing.
     *
     * @param data Intent that is carrying the data about the selected photo from the gallery.
     */
    void onBarcodeReceived(Intent data) throws IOException {
        if (getState() == QRCodeReaderState.IN_PHOTO_LIBRARY) {
            // oldState keeps the state saved when the gallery opened, which a stale validation
            // result or a confirm screen returns to.
            setState(QRCodeReaderState.IN_QR_CODE_VALIDATION);

            // createBarcodeFromImage may return null when no code is found or there is no
            // detector; validateBarcode is still called with that null.
            validateBarcode(view.createBarcodeFromImage(data));
        }
    }

    /**
     * Creates the barcode from the camera. If the activity is not in CAMERA_STARTED state, does not validate the
     * received barcode.
     *
     * @param barcode the barcode that is taken from the barcode detector.
     */
    void onBarcodeReceived(Barcode barcode) {
        if (getState() == QRCodeReaderState.CAMERA_STARTED) {
            // Saving CAMERA_STARTED lets a later confirm, stale result or dialog OK return to live
            // scanning.
            oldState = state;
            setState(QRCodeReaderState.IN_QR_CODE_VALIDATION);

            validateBarcode(barcode);

        } else if (getState() == QRCodeReaderState.IN_QR_CODE_VALIDATION) {
            // This stop is expected to make the current task report back as stale.
            view.stopTask();
            this.data = barcode;
        }
    }

    /**
     * Starts validation of the given barcode by creating an {@link ActionHandlerTask} instance and running it, disables
     * the photo library selection, shows the loading progress bar and the scanning started message
     *
     * @param barcode the barcode that is taken from the barcode detector.
     *
     * @see com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask
     */
    private void validateBarcode(Barcode barcode) {

        disable();
        view.showScanningStartedMessage();
        ActionHandlerTask task = view.createValidation(barcode);
        view.startTask(task);
    }

    /**
     * Applies configuration to the UI depending on the current state of the state machine
     */
    void applyConfiguration() {
        // Guards against a null state passed to setState, for example a null oldState.
        if (getState() == null) {
            setState(QRCodeReaderState.CREATED);
        }

        if (getState() == QRCodeReaderState.CREATED) {
            disable();
            startBarcodeDetection();
        } else if (getState() == QRCodeReaderState.CAMERA_STARTED) {
            enable();
        } else if (getState() == QRCodeReaderState.IN_PHOTO_LIBRARY) {

            // Returning from the gallery with neither camera permission nor a working detector
            // means the detector was never built, so building it starts now.
            if (!view.checkCameraPermissionGranted() && !view.isOperational()) {
                startBarcodeDetection();
            }

            enable();
        } else if (getState() == QRCodeReaderState.IN_QR_CODE_VALIDATION) {
            view.showScanningStartedMessage();
        } else if (getState() == QRCodeReaderState.BARCODE_DETECTOR_NOT_OPERATIONAL) {
            view.showBarcodeDetectorIsNotOperational();
        } else if (getState() != QRCodeReaderState.IN_BARCODE_BUILDER) {
            enable();
        }
    }

    /**
     * Stops and releases the camera.
     */
    void onCameraStop() {
        view.stopCamera();
        view.releaseCamera();
        view.setPreviewVisibility(false);
    }

    /**
     * Asks for gallery permission if it was not granted.
     */
    void onPhotoGallerySelected() {
        // When the permission is already granted the gallery opens at once, from any state.
        if (view.checkExternalStoragePermissionGranted()) {
            oldState = state;
            setState(QRCodeReaderState.IN_PHOTO_LIBRARY);
            view.startPhotoGalleryImport();
        } else if (getState() == QRCodeReaderState.PHOTO_LIBRARY_PERMISSION_REQUIRED
            || getState() == QRCodeReaderState.CAMERA_PERMISSION_REQUIRED) {
            return;
        } else {
            setState(QRCodeReaderState.PHOTO_LIBRARY_PERMISSION_REQUIRED);
            view.requestExternalStoragePermission();
        }
    }

    /**
     * Called when the gallery import activity is cancelled. Sets the activity to the old state.
     */
    void onPhotoGalleryCancelled() {
        if (getState() == QRCodeReaderState.IN_PHOTO_LIBRARY) {
            // Restores the state saved when the gallery was opened.
            setState(oldState);
        }
    }

    /**
     * Handles back navigation depending on the current state: stops the running validation while a QR Code is being
     * validated, otherwise stops QR Code reading.
     */
    void onBackTriggered() {

        if (getState() == null) {
            view.stopQRCodeReading();
            return;
        }

        switch (state) {
            // Leaving from any state other than validation finishes the activity as cancelled; the
            // state is set so that late callbacks find no matching state.
            case CAMERA_STARTED:
                view.stopQRCodeReading();
                setState(QRCodeReaderState.BARCODE_DETECTOR_NOT_OPERATIONAL);
                break;
            case IN_QR_CODE_VALIDATION:
                // During validation, back only cancels the task and the held code; the screen
                // stays open.
                view.stopTask();
                data = null;
                break;
            default:
                setState(QRCodeReaderState.BARCODE_DETECTOR_NOT_OPERATIONAL);
                view.stopQRCodeReading();
                break;
        }
    }

    /**
     * Called after the QR Code is confirmed to be correct or not.
     * @param isCorrect Indicates if the received QR CODE is correct or not.
     */
    void onQRcodeConfirmed(boolean isCorrect) {

        // When the confirm screen is skipped, confirmation comes straight from onValidationResult
        // while the state is still IN_QR_CODE_VALIDATION.
        if (getState() == QRCodeReaderState.IN_CONFIRM
            || ((getState() == QRCodeReaderState.IN_QR_CODE_VALIDATION) && settings.isSkipConfirmScreen())) {
            setState(oldState);

            if (isCorrect) {
                // Clearing the tracker lets the same code be reported again after a rejection.
                view.clearQRTrackerFactory();
                view.onBarcodeConfirmed();
            } else {
                view.clearQRTrackerFactory();
            }
        }
    }

    /**
     * Called after the confirm of the invalid QR Code dialog. Sets the state to the camera started state and restarts
     * the taking photo and photo library buttons.
     */
    void onInvalidQRCodeDialogConfirmed() {

        // This always returns to CAMERA_STARTED, even if the invalid code came from the gallery.
        view.clearQRTrackerFactory();
        setState(QRCodeReaderState.CAMERA_STARTED);
        enable();
    }

    /**
     * Getter for current state
     */
    QRCodeReaderState getState() {
        return state;
    }

    /**
     * Setter for current state
     *
     * @param state Current state
     */
    void setState(QRCodeReaderState state) {
        this.state = state;
    }

    /**
     * Called after the validation is finished by the worker fragment. If the given barcode is stale and there is a
     * barcode waiting to be validated then validates the waiting barcode. If the given barcode is stale and there is
     * no barcode waiting to be validated, then it restores the previous state and enables the photo library selection
     * button and the preview. If the given barcode is not stale, it either confirms the valid barcode or shows the
     * invalid QR Code dialog if the given barcode is not valid.
     *
     * @param barcode Validation result
     * @param validationStatus Evaluation for the given barcode
     * @param isStale Indicates if the given barcode is stale or not
     */
    void onValidationResult(Barcode barcode, boolean validationStatus, boolean isStale) {

        if (isStale) {
            // A stale result with no waiting code means validation was cancelled, so the state
            // saved before validation is restored.
            if (data == null) {
                view.clearQRTrackerFactory();
                setState(oldState);
                enable();
            } else {
                // The waiting code is validated before data is cleared, and the state stays
                // IN_QR_CODE_VALIDATION.
                validateBarcode(data);
                data = null;
            }
        } else {
            // Any code that arrived during a final result is dropped.
            data = null;
            if (validationStatus) {
                enable();

                if (settings.isSkipConfirmScreen()) {
                    onQRcodeConfirmed(true);
                } else {
                    // oldState is kept so that onQRcodeConfirmed can restore it.
                    setState(QRCodeReaderState.IN_CONFIRM);
                    view.startConfirm(barcode.displayValue, settings.getQrCodeConfirmActivity());
                }
            } else {
                // onDialogOKTriggered later restores oldState or starts over from CREATED.
                setState(QRCodeReaderState.INVALID_QR_DIALOG);

                view.displayInvalidQRCodeDialog(settings.getInvalidQRTitle(), settings.getInvalidQRMessage(), settings.getOkButtonString());
            }
        }
    }

    /**
     * Called when the OK button is clicked in the alert dialog.
     */
    void onDialogOKTriggered() {

        if (getState() == QRCodeReaderState.INVALID_QR_DIALOG) {
            // Without a saved state the presenter restarts from CREATED, and applyConfiguration
            // rebuilds the detector.
            if (oldState == null) {
                setState(QRCodeReaderState.CREATED);
            } else {
                view.alertDismiss();
                setState(oldState);
            }

            view.clearQRTrackerFactory();
            applyConfiguration();
        }
    }

    /**
     * Enables taking photo and photo library selection options and shows the preview
     */
    private void enable() {
        view.setPhotoLibraryEnabled(true);
        view.setProgressBarHidden(true);
        view.setPreviewVisibility(true);
    }

    /**
     * Disables taking photo and photo library selection options and shows the progress bar
     */
    private void disable() {
        // The preview is left as it is; only enable() shows it again.
        view.setPhotoLibraryEnabled(false);
        view.setProgressBarHidden(false);
    }

    private void startBarcodeDetection() {

        // Without settings no task starts, but the state still becomes IN_BARCODE_BUILDER, so
        // onBarcodeDetectorCreated is the only way out of it.
        if (settings != null) {
            ActionHandlerTask task = view.createBarcodeDetector(settings.getBarcodeFormat(), settings.getBarcodeDetectorBuilderTimeout());
            view.startTask(task);
        }

        // Set after the task starts; onBarcodeDetectorCreated only acts once this state is set.
        setState(QRCodeReaderState.IN_BARCODE_BUILDER);
    }
}
