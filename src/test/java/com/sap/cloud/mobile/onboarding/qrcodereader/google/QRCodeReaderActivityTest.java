/*
 * Robolectric tests of the Google Vision QR code reader. The class-wide config shadows
 * BarcodeDetector, and one test replaces it with PhotoBarcodeDetector, which finds a code in any
 * frame built from a bitmap. Validator, named in the reader settings, records each raw value and
 * rejects those not starting with "{". Onboarding records that standard onboarding was started.
 * The tests feed codes by calling the reader's tracker factory directly and wait on the
 * presenter's state and on dialogs. They use receiveResult to walk results back along the chain:
 * activation screen, reader, confirm screen.
 */
package com.sap.cloud.mobile.onboarding.qrcodereader.google;

import static com.sap.cloud.mobile.onboarding.OnboardingTestSupport.idleUntil;
import static com.sap.cloud.mobile.onboarding.OnboardingTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.activation.ActivationActivity;
import com.sap.cloud.mobile.onboarding.activation.ActivationSettings;
import com.sap.cloud.mobile.onboarding.launchscreen.WelcomeScreenActionHandlerImpl;
import com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeConfirmActivity;
import com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeReaderSettings;
import com.sap.cloud.mobile.onboarding.utility.OnboardingType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBarcodeDetector.class)
public class QRCodeReaderActivityTest {

    /** The caller's QR code check: only a JSON configuration is an onboarding code. */
    public static class Validator implements QRCodeReaderActionHandler {
        /**
         * Static because the reader builds its own Validator from the class name. Each test clears
         * it first, since static state outlives a single test.
         */
        static final List<String> validated = new CopyOnWriteArrayList<>();

        @Override
        public void validateBarcode(Fragment fragment, Barcode barcode) throws BarcodeValidationException {
            validated.add(barcode.rawValue);
            if (!barcode.rawValue.startsWith("{")) {
                throw new BarcodeValidationException("not an onboarding code");
            }
        }
    }

    /** The caller's onboarding, started once the user confirms the code. */
    public static class Onboarding extends WelcomeScreenActionHandlerImpl {
        /**
         * Set by the instance the screens create and read by the test thread after the confirm
         * screen finishes.
         */
        static volatile boolean started;

        @Override
        public void startStandardOnboarding(Fragment fragment) {
            started = true;
        }
    }

    /** The detector as on a device, where the picked photo holds an onboarding code. */
    @Implements(BarcodeDetector.class)
    public static class PhotoBarcodeDetector extends ShadowBarcodeDetector {
        static final String CODE = "{\"host\":\"photo.example.com\"}";

        @Implementation
        @Override
        protected SparseArray<Barcode> detect(Frame frame) {
            SparseArray<Barcode> found = new SparseArray<>();
            // Only frames carrying a bitmap yield a code, so just the picked photo produces a
            // result. Frames without a bitmap produce an empty array.
            if (frame.getBitmap() != null) {
                found.put(0, barcode(CODE));
            }
            return found;
        }
    }

    /**
     * Builds a barcode whose raw value, the field Validator checks, is the given text.
     */
    private static Barcode barcode(String value) {
        Barcode barcode = new Barcode();
        barcode.rawValue = value;
        barcode.displayValue = value;
        return barcode;
    }

    @Test
    public void o3_qrCode_choiceReadValidatedAndConfirmed() {
        Validator.validated.clear();
        Onboarding.started = false;
        // Reader and activation settings share one intent. The reader later launched from
        // toReader.intent still uses Validator, so the activation screen carries the reader
        // settings on.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivationActivity.class);
        QRCodeReaderSettings readerSettings = new QRCodeReaderSettings();
        readerSettings.setQrCodeReaderActionHandler(Validator.class.getName());
        readerSettings.saveToIntent(start);
        ActivationSettings activationSettings = new ActivationSettings();
        // This activation type lets the screen offer the QR scan choice clicked below.
        activationSettings.setActivationType(OnboardingType.BARCODE_OR_DISCOVERY_SERVICE_ONBOARDING);
        activationSettings.setActionHandler(Onboarding.class.getName());
        activationSettings.saveToIntent(start);
        ActivationActivity activation = launch(ActivationActivity.class, start);

        activation.findViewById(R.id.activationscreen_button_choose_qrcode_scan).performClick();
        ShadowActivity.IntentForResult toReader = shadowOf(activation).getNextStartedActivityForResult();
        assertEquals(QRCodeReaderActivity.class.getName(), toReader.intent.getComponent().getClassName());

        // the device: a back camera, and the user has allowed the app to use it
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera and the camera permission are in place before the reader launches, so it
        // can reach CAMERA_STARTED.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeReaderActivity reader = launch(QRCodeReaderActivity.class, toReader.intent);
        // Codes are fed only once the camera has started.
        idleUntil(() -> reader.presenter.getState() == QRCodeReaderPresenter.QRCodeReaderState.CAMERA_STARTED);

        // Acts as the detector tracking a new code. "hello" fails validation, so the reader shows
        // a dialog with the detailed failure message.
        reader.qrCodeTrackerFactory.create(barcode("hello")).onNewItem(1, barcode("hello"));
        idleUntil(() -> reader.dialog.isShowing());
        assertEquals(reader.getString(R.string.qr_validation_failure_detailed_message),
                ((TextView) reader.dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button closes the dialog and returns the reader to scanning.
        reader.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleUntil(() -> reader.presenter.getState() == QRCodeReaderPresenter.QRCodeReaderState.CAMERA_STARTED);

        String code = "{\"host\":\"mobile.example.com\"}";
        reader.qrCodeTrackerFactory.create(barcode(code)).onNewItem(2, barcode(code));
        // A code that passes validation makes the reader start the confirm screen. peek waits for
        // it without consuming it, so get below still finds it.
        idleUntil(() -> shadowOf(reader).peekNextStartedActivityForResult() != null);
        // Both codes went through the validator, in the order they were scanned.
        assertEquals(List.of("hello", code), Validator.validated);
        ShadowActivity.IntentForResult toConfirm = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(QRCodeReaderActivity.REQ_CONFIRM_ACTIVITY, toConfirm.requestCode);

        QRCodeConfirmActivity confirm = launch(QRCodeConfirmActivity.class, toConfirm.intent);
        // The confirm screen shows the host taken from the JSON code.
        assertEquals("mobile.example.com", ((TextView) confirm.findViewById(R.id.qr_confirm_path)).getText().toString());
        // Continue starts standard onboarding through the activation settings' handler and
        // finishes the confirm screen with RESULT_OK.
        confirm.findViewById(R.id.qr_confirm_continue).performClick();
        idleUntil(confirm::isFinishing);
        assertTrue(Onboarding.started);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // The OK result travels back along the chain: the reader finishes with OK, and then so
        // does the activation screen.
        shadowOf(reader).receiveResult(toConfirm.intent, Activity.RESULT_OK, null);
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        shadowOf(activation).receiveResult(toReader.intent, Activity.RESULT_OK, null);
        assertTrue(activation.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
    }

    @Test
    @Config(shadows = PhotoBarcodeDetector.class)
    public void o3_qrCode_photoRejectedInConfirm_cameraScansAgain() {
        Validator.validated.clear();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), QRCodeReaderActivity.class);
        QRCodeReaderSettings readerSettings = new QRCodeReaderSettings();
        readerSettings.setQrCodeReaderActionHandler(Validator.class.getName());
        readerSettings.saveToIntent(start);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeReaderActivity reader = launch(QRCodeReaderActivity.class, start);
        idleUntil(() -> reader.presenter.getState() == QRCodeReaderPresenter.QRCodeReaderState.CAMERA_STARTED);

        // the user picks a photo of a code, then turns the code down on the confirm screen
        reader.photoLibrary.performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(QRCodeReaderActivity.REQ_PICK_IMAGE, toGallery.requestCode);
        // The picked image's Uri is returned as the gallery result. The reader reads it into a
        // bitmap frame, where PhotoBarcodeDetector finds CODE, which passes validation.
        shadowOf(reader).receiveResult(toGallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        idleUntil(() -> shadowOf(reader).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toConfirm = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(QRCodeReaderActivity.REQ_CONFIRM_ACTIVITY, toConfirm.requestCode);
        // Turning the code down on the confirm screen leaves the reader running with the camera
        // started, rather than finishing it.
        shadowOf(reader).receiveResult(toConfirm.intent, Activity.RESULT_CANCELED, null);
        assertEquals(QRCodeReaderPresenter.QRCodeReaderState.CAMERA_STARTED, reader.presenter.getState());

        // The camera still scans after the rejected photo. "hello" is validated and rejected after
        // the photo's code, as the list shows.
        reader.qrCodeTrackerFactory.create(barcode("hello")).onNewItem(3, barcode("hello"));
        idleUntil(() -> reader.dialog.isShowing());
        assertEquals(List.of(PhotoBarcodeDetector.CODE, "hello"), Validator.validated);
    }
}
