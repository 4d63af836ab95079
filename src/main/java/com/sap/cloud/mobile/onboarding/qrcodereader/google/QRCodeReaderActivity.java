/*
 * Hosts the QR code scanning screen: it wires the camera preview surface, the photo-library and
 * close buttons, a shared alert dialog and toasts, and forwards every user action, lifecycle step,
 * permission result and activity result to a QRCodeReaderPresenter built around a QRCodeReaderView
 * of this activity. A headless QRCodeReaderFragment, found again by tag, is reused across
 * recreation so the barcode detector survives configuration changes. Presenter state is serialized
 * into the saved bundle and restored in onCreate before settings are applied. The presenter calls
 * back into the package-private helpers here for permissions, intents, bitmaps and the action
 * handler.
 */
package com.sap.cloud.mobile.onboarding.qrcodereader.google;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeReaderSettings;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * The QRCode reader activity.
 * A given {@link com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeReaderSettings} defines the look and feel of the activity.
 * A given {@link QRCodeReaderActionHandler} defines the QR code validation and different hooks in the navigation.
 */
@SuppressWarnings(value = "deprecation")
public class QRCodeReaderActivity extends AppCompatActivity implements DialogInterface.OnClickListener, SurfaceHolder.Callback {

    private static final String TAG = "QRCodeReaderActivity";

    /**
     * Bundle key for the presenter's serialized state, written in onSaveInstanceState and read
     * back in onCreate.
     */
    private static final String PRESENTER_STATE = "QRCodeReaderState";
    /**
     * Fragment manager tag used to find the retained fragment after the activity is recreated, so
     * a second fragment is not added.
     */
    private static final String TAG_TASK = "QRCodeReadingFragment";
    public static final String BARCODE_OBJECT = "Barcode";

    /**
     * Request codes tell results apart; REQ_PICK_IMAGE serves both the storage permission request
     * and the image picker result.
     */
    public static final int REQ_CAMERA = 100;
    public static final int REQ_PICK_IMAGE = 101;
    public static final int REQ_CONFIRM_ACTIVITY = 125;

    ProgressBar progressBar;
    SurfaceView preview;
    ImageView photoLibrary;
    ImageView closeReader;

    Toast lowStorageMsg;
    Toast barcodeDetectorIsNotOperationalMsg;
    Toast scanningStartedMsg;

    ///////////////////////////////////
    // QRCode reading
    ///////////////////////////////////
    CameraSource.Builder cameraBuilder;
    QRCodeTrackerFactory qrCodeTrackerFactory;
    MultiProcessor.Builder processorBuilder;
    Frame.Builder frameBuilder;

    CameraSource cameraSource;

    QRCodeReaderPresenter presenter;

    AlertDialog dialog;

    /**
     * The fragment manager owns the fragment, so get() can return null and callers such as
     * createCameraBuilder must check it.
     */
    WeakReference<QRCodeReaderFragment> qrCodeReaderFragment;

    /**
     * Back is handed to the presenter without calling super, so the activity is not finished here
     * directly.
     */
    @Override
    public void onBackPressed() {
        presenter.onBackTriggered();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        // State is stored before super so it is part of the bundle the system keeps.
        outState.putSerializable(PRESENTER_STATE, presenter.getState());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the shared reader dialog is handled, and only its neutral button counts as OK.
        if (dialog == this.dialog) {
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                presenter.onDialogOKTriggered();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQ_CAMERA) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            boolean permissionOK = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (permissionOK) {
                presenter.onCameraPermissionGranted(true);
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                presenter.onCameraPermissionGranted(false);
            }
        } else if (requestCode == REQ_PICK_IMAGE) {
            boolean permissionOK = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (permissionOK) {
                presenter.onExternalStoragePermissionGranted(true);
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                presenter.onExternalStoragePermissionGranted(false);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // Fragment holding the barcode detector and running the background tasks
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the earlier fragment, and the detector it holds, is found
        // here instead of being created again.
        QRCodeReaderFragment fragment = (QRCodeReaderFragment) fragmentManager.findFragmentByTag(TAG_TASK);
        if (fragment == null) {
            fragment = new QRCodeReaderFragment();
            // Add the fragment to perform a long-lived calc in background
            fragmentManager.beginTransaction().add(fragment, TAG_TASK).commit();
        }
        qrCodeReaderFragment = new WeakReference<>(fragment);

        QRCodeReaderSettings settings = new QRCodeReaderSettings(getIntent());

        // Prevent screenshots and display of the content on non-secure displays
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_qrcode_reader);

        // The presenter is created before any listener below is attached, because each listener
        // calls into it.
        presenter = new QRCodeReaderPresenter(new QRCodeReaderView(this));

        // Views for UI entities
        preview = findViewById(R.id.preview);
        // Registering this activity as surface callback ties the camera to the preview:
        // surfaceCreated starts it and surfaceDestroyed stops it.
        preview.getHolder().addCallback(this);
        photoLibrary = findViewById(R.id.photolibrary);
        closeReader = findViewById(R.id.close_reader);
        progressBar = findViewById(R.id.progress_bar);

        // Toast messages
        lowStorageMsg = Toast.makeText(this, getLocalizedString(R.string.low_storage), Toast.LENGTH_LONG);
        barcodeDetectorIsNotOperationalMsg = Toast.makeText(this, getLocalizedString(R.string.detector_not_operational), Toast.LENGTH_LONG);
        scanningStartedMsg = Toast.makeText(this, getLocalizedString(R.string.scanning_started), Toast.LENGTH_SHORT);
        // Shows the scanning toast at the bottom, raised by the scanner_scanning_toast_padding
        // dimension rounded to whole pixels.
        scanningStartedMsg.setGravity(Gravity.BOTTOM, 0, Math.round(getResources().getDimension(R.dimen.scanner_scanning_toast_padding)));

        // QRCode reading
        qrCodeTrackerFactory = new QRCodeTrackerFactory(this);
        processorBuilder = new MultiProcessor.Builder(qrCodeTrackerFactory);
        frameBuilder = new Frame.Builder();

        // Dialogs
        dialog = (new AlertDialog.Builder(this)).create();
        dialog.setCanceledOnTouchOutside(false);
        // Runs on every dismissal of the dialog, including one that follows a button press, so
        // onInvalidQRCodeDialogConfirmed fires in each case.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.onInvalidQRCodeDialogConfirmed();
            }
        });

        // Button to open photo library
        photoLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onPhotoGallerySelected();
            }
        });

        // Button to close reader
        closeReader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onBackTriggered();
            }
        });

        // Saved presenter state is restored before the screen settings are applied below.
        if (savedInstanceState != null) {
            Log.i(TAG, "restore InstanceState");
            presenter.setState((QRCodeReaderPresenter.QRCodeReaderState) savedInstanceState.getSerializable(PRESENTER_STATE));
        }

        // The portrait_only resource can differ per device configuration, so orientation is locked
        // only where it is true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        presenter.setQRCodeReaderScreenSettings(settings);

        Log.i(TAG, "onCreate - DONE");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Configuration is applied in both onStart and onResume, so a fresh start applies it
        // twice.
        presenter.applyConfiguration();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        preview.getHolder().removeCallback(this);
        photoLibrary.setOnClickListener(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // The camera is stopped here and again in surfaceDestroyed, so onCameraStop can run twice
        // for one pause.
        presenter.onCameraStop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        presenter.applyConfiguration();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        // A picked image goes to the presenter; an IOException, for example from getBitmap when no
        // URI came back, is handled as a cancelled pick, as is any result code other than OK.
        if (requestCode == REQ_PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "onActivityResult - OK");
                try {
                    presenter.onBarcodeReceived(data);
                } catch (IOException e) {
                    presenter.onPhotoGalleryCancelled();
                }
            } else {
                presenter.onPhotoGalleryCancelled();
            }
        } else if (requestCode == REQ_CONFIRM_ACTIVITY) {
            // The confirmation screen's result code becomes a boolean: only RESULT_OK confirms.
            boolean OK = resultCode == RESULT_OK;
            presenter.onQRcodeConfirmed(OK);
        }
    }

    /**
     * A handler named in the settings takes priority; otherwise ActionHandlerHelper looks one up
     * through this activity under the key action_handler.
     */
    ActionHandler getActionHandler() {
        Log.i(TAG, "get action handler QRCodeReaderActionHandler");
        // We get the action handler first from the settings, if one are defined there
        // This allows using different action handler for this activity depending on use case
        if (presenter.settings.getQrCodeReaderActionHandler() != null) {
            return ActionHandlerHelper.initializeActionHandler(QRCodeReaderActionHandler.class,presenter.settings.getQrCodeReaderActionHandler());
        } else {
            return ActionHandlerHelper.initializeActionHandler(this, "action_handler", QRCodeReaderActionHandler.class);
        }
    }

    /**
     * When the fragment is gone, cameraBuilder keeps its earlier value, which is null until a
     * builder has been created once.
     */
    void createCameraBuilder() {
        QRCodeReaderFragment fragment = qrCodeReaderFragment.get();
        if (fragment != null) {
            cameraBuilder = new CameraSource.Builder(this, fragment.getBarcodeDetector());
        }
    }

    /**
     * Fails with an IOException when the intent, its URI, or an empty URI is given, so callers
     * have only one failure path to handle.
     */
    Bitmap getBitmap(Intent data) throws IOException {
        if (data != null && data.getData() != null && !data.getData().equals(Uri.EMPTY)) {
            Log.d(TAG, "DATA:>" + data.getData() + "<");
            return MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
        }
        Log.e(TAG, "no barcode was found");
        throw new IOException("no barcode was found");
    }

    int checkCameraPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
    }

    void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQ_CAMERA);
    }

    int checkExternalStoragePermission() {
        // Reports granted unconditionally without asking the system.
        return PackageManager.PERMISSION_GRANTED;
    }

    void requestExternalStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_PICK_IMAGE);
    }

    Intent getCopyIntent() {
        // Returns a new Intent copied from the launching intent, so callers can change it without
        // changing this activity's intent.
        return new Intent(super.getIntent());
    }

    Intent getChooserIntent() {
        // Builds an image picker for any image type with ACTION_OPEN_DOCUMENT, wrapped in a
        // chooser with a localized title.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        return Intent.createChooser(intent, getLocalizedString(R.string.select_picture));
    }

    String getLocalizedString(int resourceId) {
        return getResources().getString(resourceId);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surface created");
        presenter.startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Size or format changes need no handling; the camera stays as it is.
        Log.i(TAG, "surface changed");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surface destroyed");
        presenter.onCameraStop();
    }

}
