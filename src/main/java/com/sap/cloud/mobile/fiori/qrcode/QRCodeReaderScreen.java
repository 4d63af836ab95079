/*
 * Hosts a camera barcode scanner inside a FrameLayout and routes the scan results to a
 * caller-supplied listener. The constructor reads styled attributes, inflates the layout, adds a
 * BarcodeFrameContainer and passes the overlay colours to QRCodePreview. setBarCodeListener wraps
 * the listener in a result callback, picks a FragmentManager from the lifecycle owner and attaches
 * a headless InvisibleFragment. That fragment runs the camera and storage permission flow, the
 * privacy notices and the gallery picker. Once the camera may start, the preview is bound to the
 * lifecycle and the flash button is set up. The preview, flash view and listener are static fields
 * shared with the nested fragment, and stop() clears them and removes the fragment.
 */
package com.sap.cloud.mobile.fiori.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.permission.request.tracker.PermissionRequestTracker;
import com.sap.cloud.mobile.privacy.PrivacyNoticeDialogFragment;
import com.sap.cloud.mobile.privacy.PrivacyNoticeSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QRCodeReaderScreen extends FrameLayout {

    private static final Logger logger = LoggerFactory.getLogger(QRCodeReaderScreen.class);
    private static final Integer OVERLAY_PAINT_COLOR = Color.WHITE;
    private static final Float OVERLAY_STROKE_WIDTH = 6F;

    /**
     * Static so that the static nested InvisibleFragment and the static flash helpers can reach
     * the preview without an instance; stop() sets it to null.
     */
    private static QRCodePreview qrCodePreview;
    /**
     * Read by InvisibleFragment.onPause and onDetach to switch the torch off when the host goes
     * away.
     */
    private static ImageView flashView;
    private BarcodeFrameContainer barcodeContainer;
    private AmbientLightDetector ambientDetector;

    private Function1<QRCodeScanResult, Unit> function1;
    private LifecycleOwner lifecycleOwner;

    private ImageView photoLibrary;
    private ImageView closeReader;
    private ProgressBar progressBar;

    /**
     * Headless fragment that setBarCodeListener finds or adds under the tag "InvisibleFragment";
     * it owns the permission requests and the gallery result.
     */
    private Fragment invisibleFragment = null;
    private FragmentManager fragmentManager  = null;
    /**
     * Both flags come from XML attributes and default to true when the attribute is absent.
     */
    private boolean isAutoShowFlash;
    private boolean isShowFrameContainer;

    /**
     * Package-private and static so InvisibleFragment can deliver gallery results; when stop() has
     * cleared it, gallery results are only logged.
     */
    static OnMultiBarCodeDetectorListener listener;
    /**
     * Result callback built in setBarCodeListener and handed to the preview once the camera may
     * start.
     */
    private Function1<? super QRCodeScanResult, Unit> block;

    /**
     * Copied into the fragment inside setBarCodeListener, so these settings only take effect when
     * set before that call.
     */
    private PrivacyNoticeSettings cameraSettings;
    private PrivacyNoticeSettings storageSettings;

    public QRCodeReaderScreen(Context context) {
        this(context, null);
    }

    public QRCodeReaderScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeReaderScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QRCodeReaderScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Colours that are not given fall back to white and the stroke width to 6; for example, a
        // bare XML tag gives white overlay, valid and invalid colours with a stroke of 6.
        var a = context.obtainStyledAttributes(attrs, R.styleable.QRCodeReaderScreen);
        isAutoShowFlash = a.getBoolean(R.styleable.QRCodeReaderScreen_isAutoShowFlash, true);
        isShowFrameContainer = a.getBoolean(R.styleable.QRCodeReaderScreen_isShowFrameContainer, true);
        var overLayColor = a.getColor(R.styleable.QRCodeReaderScreen_multiBarcodeOverlayColor, OVERLAY_PAINT_COLOR);
        var validColor = a.getColor(R.styleable.QRCodeReaderScreen_multiBarcodeValidColor, OVERLAY_PAINT_COLOR);
        var inValidColor = a.getColor(R.styleable.QRCodeReaderScreen_multiBarcodeInvalidColor, OVERLAY_PAINT_COLOR);
        var strokeWidth = a.getDimension(R.styleable.QRCodeReaderScreen_multiBarcodeOverlayStrokeWidth, OVERLAY_STROKE_WIDTH);
        // The TypedArray is recycled only after every attribute has been read, because it cannot
        // be read after recycling.
        a.recycle();

        // Inflating with this view as root attaches the layout at once, so the findViewById calls
        // below can see its children.
        inflate(context, R.layout.activity_qrcode_view, this);
        var viewGroup = (ViewGroup) findViewById(R.id.qr_view_group);
        // The frame container gets the same attribute set as this view and is added last to
        // qr_view_group, so it starts on top of the preview.
        barcodeContainer = new BarcodeFrameContainer(context, attrs);
        viewGroup.addView(barcodeContainer);

        qrCodePreview = findViewById(R.id.qr_preview);
        qrCodePreview.setOverlayModel(new QRCodePreview.OverlayModel(overLayColor, strokeWidth, validColor, inValidColor));

        photoLibrary = findViewById(R.id.qr_photolibrary);
        closeReader = findViewById(R.id.qr_close_reader);
        progressBar = findViewById(R.id.qr_progress_bar);

        var footerViewGroup = (ViewGroup) findViewById(R.id.qr_footer);
        var headerViewGroup = (ViewGroup) findViewById(R.id.qr_header);

        // Header and footer are raised after the frame container is added so they draw above it;
        // the header is raised last and ends up topmost.
        viewGroup.bringChildToFront(footerViewGroup);
        viewGroup.bringChildToFront(headerViewGroup);
    }

    /**
     * Runs only from the camera start callback. The flash button appears only when the device
     * reports a flash and isAutoShowFlash is true. With a light sensor, the AmbientLightDetector
     * switches its visibility; without one, the button stays visible.
     */
    private void configFlash(Context context) {
        var packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && isAutoShowFlash) {
            flashView = findViewById(R.id.qr_flash);
            flashView.setVisibility(VISIBLE);

            SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensorTypeLight = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (sensorTypeLight != null) {
                ambientDetector = new AmbientLightDetector(context, (Boolean isVisible) -> {
                    if (flashView != null) {
                        flashView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
                    }
                    return null;
                });
                ambientDetector.registerAmbientLightDetector();
            }

            // Each click flips the torch by the preview's current state. Only switching off is
            // announced for accessibility. The selected state is then read back from the preview,
            // so it matches the real torch state.
            flashView.setOnClickListener(view -> {
                if (qrCodePreview.getFlashStatus()) {
                    toggleFlashOff(flashView);
                    String accessDescription = context.getString(R.string.use_flash) + ". " + context.getString( R.string.flash_unselect_status);
                    flashView.announceForAccessibility(accessDescription);
                } else {
                    toggleFlashOn(flashView);
                }
                flashView.setSelected(qrCodePreview.getFlashStatus());
            });
        }
    }

    public void enableOrientationListener() {
        qrCodePreview.enableOrientationListener();
    }

    // You can change the ref of buttons.
    public void setPhotoLibraryButtonOnClickListener(View.OnClickListener listener) {
        photoLibrary.setOnClickListener(listener);
    }

    public void setCloseReaderButtonOnClickListener(View.OnClickListener listener) {
        closeReader.setOnClickListener(listener);
    }

    public ImageView getPhotoLibrary() {
        return photoLibrary;
    }

    public ImageView getCloseReader() {
        return closeReader;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Acts only when the torch is on, so repeated calls do nothing; getFlashStatus reports false
     * once the preview is null, which turns both helpers into no-ops after stop().
     */
    private static void toggleFlashOff(ImageView flashView) {
        if (getFlashStatus()) {
            qrCodePreview.toggleFlashOff();
            flashView.setSelected(false);
        }
    }

    private static void toggleFlashOn(ImageView flashView) {
        if (!getFlashStatus()) {
            qrCodePreview.toggleFlashOn();
            flashView.setSelected(true);
        }
    }

    private static boolean getFlashStatus() {
        if (qrCodePreview != null) {
            return qrCodePreview.getFlashStatus();
        }
        return false;
    }

    /**
     * The centre frame container is shown only in single-code mode; with multi or image mode on it
     * is hidden. The config is stored on the preview, where the result callback reads it later.
     */
    public void setQRConfig(QRCodeConfig qrCodeConfiguration) {
        if (qrCodeConfiguration.getSupportMultiMode() || qrCodeConfiguration.getSupportImageMode()) {
            barcodeContainer.setVisibility(INVISIBLE);
        } else {
            barcodeContainer.setVisibility(VISIBLE);
        }
        qrCodePreview.setCodeConfig(qrCodeConfiguration);
    }

    /**
     * This function is optional to be used to validate the barcode string.
     */
    public void setBarCodeValidator(BarCodeValidator barCodeValidator){
        qrCodePreview.setBarCodeValidator(barCodeValidator);
    }

    public void setCameraNoticeSettings(PrivacyNoticeSettings cameraSettings) {
        this.cameraSettings = cameraSettings;
    }

    public void setStorageSettings(PrivacyNoticeSettings storageSettings) {
        this.storageSettings = storageSettings;
    }

    /**
     * Wires the listener, attaches the headless fragment and starts the camera through its
     * permission flow. Camera and storage notice settings must already be set. If the owner is not
     * a FragmentActivity or Fragment, no fragment manager is found, the camera is not started and
     * the gallery button is not wired.
     */
    public void setBarCodeListener(LifecycleOwner lifecycleOwner, final OnMultiBarCodeDetectorListener listener) throws SecurityException {
        this.listener = listener;
        // The single value is always reported first, as "" when there is no single barcode. A
        // non-null list is then routed by mode, and image mode wins. For example, with both image
        // and multi mode on, only onMultiBarcodeCaptured runs for the list.
        this.block = result -> {
            Barcode barcode = result.getBarcode();// Barcode one, which could not cover the default enabled multiple barcode detection
            List<Barcode> barcodeList = result.getBarcodeList();
            Bitmap bitmap = result.getBitmap();
            listener.onBarcodeDetected(barcode == null ? "" : barcode.getRawValue());
            if (barcodeList != null) {
                if (qrCodePreview.getCodeConfig().getSupportImageMode()) {
                    listener.onMultiBarcodeCaptured(bitmap, barcodeList);
                } else if (qrCodePreview.getCodeConfig().getSupportMultiMode()) {
                    List<String> barcodeStringList = new ArrayList();
                    for (Barcode barcodeTemp : barcodeList) {
                        barcodeStringList.add(barcodeTemp.getRawValue());
                    }
                    listener.onMultiBarcodeDetected(barcodeStringList);
                }
            }
            return null;
        };
        this.lifecycleOwner = lifecycleOwner;
        // DialogFragment is tested before Fragment because every DialogFragment is also a
        // Fragment; a dialog uses its child manager, a plain fragment its parent manager.
        if (lifecycleOwner instanceof FragmentActivity) {
            this.fragmentManager = ((FragmentActivity) lifecycleOwner).getSupportFragmentManager();
        } else if (lifecycleOwner instanceof DialogFragment) {
            this.fragmentManager = ((Fragment) lifecycleOwner).getChildFragmentManager();
        } else if (lifecycleOwner instanceof Fragment) {
            this.fragmentManager = ((Fragment) lifecycleOwner).getParentFragmentManager();
        }

        if (this.fragmentManager != null) {
            // Reusing the fragment found by tag keeps repeated calls from adding a second one;
            // commitNow attaches it at once, so startCamera can use its context and request
            // permissions.
            invisibleFragment = fragmentManager.findFragmentByTag("InvisibleFragment");
            if (invisibleFragment == null) {
                invisibleFragment = new InvisibleFragment();
                fragmentManager.beginTransaction().add(invisibleFragment, "InvisibleFragment").commitNow();
            }

            ((InvisibleFragment)invisibleFragment).setCameraNoticeSettings(cameraSettings);
            ((InvisibleFragment)invisibleFragment).setStorageNoticeSettings(storageSettings);

            ((InvisibleFragment)invisibleFragment).startCamera(() ->
                qrCodePreview.post(() -> {
                    // Posted to the preview's message queue, so binding, frame setup and the width
                    // and height read below happen on the UI thread after the current work.
                    qrCodePreview.attachWithLifeCycleOwner(lifecycleOwner, block);
                    if (isShowFrameContainer) {
                        qrCodePreview.setCenterBarcodeFrame(barcodeContainer);
                    }
                    barcodeContainer.setPreviewSize(qrCodePreview.getWidth(), qrCodePreview.getHeight());
                    // The fragment's context is used because configFlash needs the package manager
                    // and the sensor service.
                    configFlash(invisibleFragment.requireContext());
                }));

            final InvisibleFragment finalInvisibleFragment = (InvisibleFragment) invisibleFragment;
            // Replaces any listener set earlier through setPhotoLibraryButtonOnClickListener,
            // because a view keeps only one click listener.
            photoLibrary.setOnClickListener(view -> finalInvisibleFragment.startGallery());
        }
    }

    /**
     * Need to call this method when start to scan again
     */
    public void reStartScan() throws SecurityException {
        // lifecycleOwner is set only by setBarCodeListener, so a null value means the camera was
        // never attached.
        if (lifecycleOwner == null) {
            // reStartScan cannot be called before setBarCodeListener
            // It guarantees lifecycleOwner is not null already
            throw new IllegalStateException("Call setBarCodeListener to initialized camera");
        }
        qrCodePreview.reStartScan();
        barcodeContainer.startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the sensor, the camera and the fragment whenever the view leaves the window,
        // even if the caller never called stop().
        stop();
    }

    /**
     * Need to call this method when stop to scan
     */
    public void stop() {
        // The light sensor is unregistered first so its callback no longer touches the flash view
        // that is cleared below.
        if (this.ambientDetector != null) {
            this.ambientDetector.unRegisterAmbientLightDetector();
        }
        if (this.qrCodePreview != null) {
            this.qrCodePreview.stop();
        }
        this.qrCodePreview = null;
        this.flashView = null;
        this.listener = null;
        this.barcodeContainer.cancelAnimation();
        // The fragment is removed with commitAllowingStateLoss because detaching can happen after
        // the host saved its state; the next setBarCodeListener then creates a fresh fragment.
        if (this.fragmentManager != null) {
            Fragment invisibleFragment = fragmentManager.findFragmentByTag("InvisibleFragment");
            if (invisibleFragment != null) {
                FragmentTransaction transaction = this.fragmentManager.beginTransaction();
                transaction.remove(invisibleFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Need to call this method when new fragment will be started
     */
    public void stopScan() {
        // Pauses scanning and the frame animation but keeps the preview, so reStartScan can resume
        // it.
        qrCodePreview.stopScan();
        barcodeContainer.cancelAnimation();
    }

    public static class InvisibleFragment extends Fragment {
        private static final String TAG = "InvisibleFragment";
        /**
         * REQ_PICK_IMAGE serves both as the storage permission request code and as the gallery
         * activity request code.
         */
        private static final int REQ_CAMERA = 100;
        private static final int REQ_PICK_IMAGE = 101;
        private OnPermissionGrantedListener cameraPermissionGrantedListener;
        private OnPermissionGrantedListener galleryPermissionGrantedListener;
        /**
         * Set when a privacy notice dialog is shown instead of a system prompt; onResume then
         * starts the camera once the permission has been granted elsewhere.
         */
        private boolean cameraRequested;
        private PrivacyNoticeSettings cameraNoticeSettings;

        private PrivacyNoticeSettings storageNoticeSettings;

        public InvisibleFragment() {
            cameraRequested = false;
        }

        @Override
        public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled picks and other request codes are ignored.
            if (requestCode == REQ_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
                try {
                    Bitmap bitmap = getBitMap(data);
                    // A null bitmap becomes an IOException that the catch below only logs, so no
                    // error dialog is shown in that case.
                    if (bitmap == null) {
                        final String msg = "no barcode was found";
                        logger.error(msg);
                        throw new IOException(msg);
                    }
                    InputImage inputImage;
                    final Bitmap usableBitmap;
                    //The config of bitmap is null, it can not be used
                    if (bitmap.getConfig() == null) {
                        Bitmap localBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        bitmap.recycle();
                        usableBitmap = localBitmap;
                        inputImage = InputImage.fromBitmap(localBitmap, 0);
                    } else {
                        usableBitmap = bitmap;
                        inputImage = InputImage.fromBitmap(bitmap, 0);
                    }
                    // Detection reports back asynchronously, so the static listener and the
                    // preview config are read when the callback runs, not when the pick returned.
                    QRCodeDetector.INSTANCE.detectImages(inputImage, (List<? extends Barcode> barcodes) -> {
                        if (listener != null) {
                            List<String> reachableResults = new ArrayList<>();
                            for (Barcode barcode : barcodes) {
                                reachableResults.add(barcode.getRawValue());
                            }

                            // A pick counts as a hit only if the first raw value is non-null and
                            // non-empty. For example, results [""] open the error dialog, while
                            // ["A", null] are delivered.
                            if (reachableResults.size() != 0 && reachableResults.get(0) != null && reachableResults.get(0).isEmpty() == false) {
                                //in Image Mode the picked bitmap is passed along with the detected barcodes
                                if (qrCodePreview.getCodeConfig().getSupportImageMode()) {
                                    // In image mode the bitmap used for detection is passed on,
                                    // which is the ARGB_8888 copy when one was made.
                                    listener.onMultiBarcodeCaptured(usableBitmap, (List<Barcode>) barcodes);
                                } else if (qrCodePreview.getCodeConfig().getSupportMultiMode()) {
                                    listener.onMultiBarcodeDetected(reachableResults);
                                } else {
                                    // In single mode the first non-empty value is reported and the
                                    // loop stops; given the check above, that is the first
                                    // barcode's value.
                                    for (Barcode barcode : barcodes) {
                                        if (barcode != null && barcode.getRawValue() != null && !barcode.getRawValue().isEmpty()) {
                                            listener.onBarcodeDetected(barcode.getRawValue());
                                            break;
                                        }
                                    }
                                }
                            } else {
                                notifyEmptyQRError();
                            }
                        } else {
                            logger.warn("listener not set");
                        }
                        return null;
                    });
                } catch (IOException e) {
                    logger.warn("Get bitmap from gallery failed: ", e);
                }
            }
        }

        /**
         * The tag lookup keeps a second error dialog from stacking; its gallery button reopens the
         * picker and then dismisses the dialog.
         */
        private void notifyEmptyQRError() {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager != null) {
                String tag = QRErrorDialogFragment.Companion.getTAG();
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = new QRErrorDialogFragment();
                    QRErrorDialogFragment qrErrorDialogFragment = (QRErrorDialogFragment) fragment;
                    qrErrorDialogFragment.setGalleryListener((dialog, which) -> {
                        startGallery();
                        qrErrorDialogFragment.dismiss();
                    });
                    FragmentTransaction transactionContainer = fragmentManager.beginTransaction();
                    transactionContainer.add(fragment, tag);
                    transactionContainer.commitAllowingStateLoss();
                }
            }
        }

        public void setCameraNoticeSettings(PrivacyNoticeSettings cameraNoticeSettings) {
            this.cameraNoticeSettings = cameraNoticeSettings;
        }

        public void setStorageNoticeSettings(PrivacyNoticeSettings storageNoticeSettings) {
            this.storageNoticeSettings = storageNoticeSettings;
        }

        @Override
        public void onRequestPermissionsResult(final int requestCode, final @NonNull String[] permissions,
                                                           final @NonNull int[] grantResults) {
            // An empty result array, as with an interrupted request, is ignored. Each request asks
            // for one permission, so only the first result is checked, and a denial does nothing.
            if (grantResults.length == 0) {
                return;
            }

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case REQ_CAMERA:
                        if (cameraPermissionGrantedListener != null) {
                            cameraPermissionGrantedListener.onPermissionGranted();
                        }
                        break;
                    case REQ_PICK_IMAGE:
                        if (galleryPermissionGrantedListener != null) {
                            galleryPermissionGrantedListener.onPermissionGranted();
                        }
                        break;
                    default:
                        logger.warn("Unsupported request code");
                        break;
                }
            }
        }

        @Override
        public void onResume(){
            super.onResume();
            // Covers a permission granted while a privacy notice was shown; the flag is cleared so
            // the camera callback fires only once per notice.
            if (this.cameraRequested && isPermissionGranted(Manifest.permission.CAMERA)) {
                if (cameraPermissionGrantedListener != null) {
                    cameraPermissionGrantedListener.onPermissionGranted();
                }
                this.cameraRequested = false;
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Switching the torch off on pause means it does not stay lit while the host is in the
            // background.
            toggleFlashOff(flashView);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            toggleFlashOff(flashView);
        }

        /**
         * Opens the system document picker for images; the chosen image comes back through
         * onActivityResult with REQ_PICK_IMAGE.
         */
        void startGallery() {
            startGallery(() -> {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQ_PICK_IMAGE);
            });
        }

        /**
         * When the permission is already granted, startRequest runs the listener at once; the
         * field is kept for a later grant in onRequestPermissionsResult.
         */
        private void startGallery(OnPermissionGrantedListener listener) {
            startRequest(Manifest.permission.READ_EXTERNAL_STORAGE, REQ_PICK_IMAGE, listener);
            galleryPermissionGrantedListener = listener;
        }

        void startCamera(OnPermissionGrantedListener listener) {
            startRequest(Manifest.permission.CAMERA, REQ_CAMERA, listener);
            cameraPermissionGrantedListener = listener;
        }

        /**
         * Storage is reported as granted without any check, so startGallery opens the picker
         * directly; the match works when callers pass the Manifest constant itself, as the methods
         * here do.
         */
        private boolean isPermissionGranted(String permission) {
            //uses == for string comparisons
            if (Manifest.permission.READ_EXTERNAL_STORAGE == permission) {
                return true;
            }
            return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * Decides whether a system prompt is still allowed. After a first request, recorded by the
         * tracker, a privacy notice dialog tagged with the type name is shown instead, and true is
         * returned so no new prompt is made. For example, the first camera start has count 0 and
         * prompts; a later start without the grant shows the notice.
         */
        private boolean isPermissionRequested(String permission) {
            PrivacyNoticeSettings privacyNoticeSettings = new PrivacyNoticeSettings();
            if (Manifest.permission.CAMERA == permission) {
                if (this.cameraNoticeSettings != null) {
                    privacyNoticeSettings = this.cameraNoticeSettings;
                }
                privacyNoticeSettings.setType(PrivacyNoticeSettings.Type.CAMERA);
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE == permission) {
                if (this.storageNoticeSettings != null) {
                    privacyNoticeSettings = this.storageNoticeSettings;
                }
                privacyNoticeSettings.setType(PrivacyNoticeSettings.Type.STORAGE);
            }
            String tag = privacyNoticeSettings.getType().name();

            int count = PermissionRequestTracker.getPermissionRequestCount(getContext(), permission);
            if (count > 0) {
                FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = PrivacyNoticeDialogFragment.newInstance(privacyNoticeSettings);
                    FragmentTransaction transactionContainer = fragmentManager.beginTransaction();
                    transactionContainer.add(fragment, tag);
                    transactionContainer.commitAllowingStateLoss();
                    cameraRequested = true;
                }
                return true;
            }
            return false;
        }

        /**
         * A granted permission runs the listener at once; otherwise a system prompt is made unless
         * isPermissionRequested chose to show a notice.
         */
        private void startRequest(String permission, int requestCode, OnPermissionGrantedListener listener) {
            if (isPermissionGranted(permission)) {
                listener.onPermissionGranted();
            } else if (!isPermissionRequested(permission)) {
                requestPermissions(new String[]{permission}, requestCode);
                // The count rises only when a system prompt is actually issued, and
                // isPermissionRequested reads it on the next attempt.
                PermissionRequestTracker.incrementPermissionRequestCount(getContext(), permission);
            }
        }

        private Bitmap getBitMap(Intent intent) throws IOException {
            Bitmap bitmap = null;

            // A missing or empty URI raises an IOException that onActivityResult catches and logs.
            if (intent == null || intent.getData() == null || intent.getData().equals(Uri.EMPTY) ) {
                final String msg = "no barcode was found";
                logger.error(msg);
                throw new IOException(msg);
            }

            logger.debug("DATA:>" + intent.getData() + "<");
            ContentResolver cr = requireActivity().getContentResolver();
            // The image is decoded through the host activity's ContentResolver from the URI the
            // picker returned.
            bitmap = MediaStore.Images.Media.getBitmap(cr, intent.getData());

            return bitmap;
        }

        interface OnPermissionGrantedListener {
            void onPermissionGranted();
        }
    }

    /**
     * onBarcodeDetected must be implemented. The camera path calls it for every result, with ""
     * when there is no single code, and the gallery path calls it in single mode. The multi and
     * image callbacks default to no-ops.
     */
    public interface OnMultiBarCodeDetectorListener {

        void onBarcodeDetected(String value);

        /**
         * The implementation of this method can be added as needed.
         *
         * @param results The detected barcode List
         */
        default void onMultiBarcodeDetected(List<String> results) {
        }

        /**
         * The implementation of this method can be added as needed.
         *
         * @param image   The captured image
         * @param results The detected barcode List in the captured image
         */
        default void onMultiBarcodeCaptured(Bitmap image, List<Barcode> results) {
        }
    }

    /**
     * The validator is handed to QRCodePreview by setBarCodeValidator, and the view itself never
     * calls it.
     */
    public interface BarCodeValidator {

        Boolean isValid(String value);
    }
}
