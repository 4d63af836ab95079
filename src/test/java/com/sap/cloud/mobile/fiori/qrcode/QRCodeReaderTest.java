/*
 * Robolectric tests for the QR code reader as a dialog fragment, as a full screen and behind the
 * search view's scan button, plus a serialization round trip of its config. No camera frames are
 * produced: detect builds ML Kit Barcode objects centred in the preview, calls
 * QRCodePreview.onBarcodesDetected directly and then drains the main looper so that posted result
 * handling runs. Where the dialog asks for the camera, grantCamera answers the pending request as
 * the system would, so it must run after the dialog is shown and before detect. Results are
 * collected into lists and compared with the values that were fed in.
 */
package com.sap.cloud.mobile.fiori.qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.util.Size;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.permission.request.tracker.PermissionRequestTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRCodeReaderTest {

    /** A barcode as ML Kit's detector reports it: its value and where it lies in the frame. */
    static Barcode barcode(String value, Rect box) {
        // The Barcode wraps an anonymous BarcodeSource; only format, value type, box, values, raw
        // bytes and corners carry data, and the typed payload getters return null because a plain
        // text code has no such payload.
        return new Barcode(new BarcodeSource() {
            @Override public int getFormat() { return Barcode.FORMAT_QR_CODE; }
            @Override public int getValueType() { return Barcode.TYPE_TEXT; }
            @Override public Rect getBoundingBox() { return box; }
            @Override public Barcode.CalendarEvent getCalendarEvent() { return null; }
            @Override public Barcode.ContactInfo getContactInfo() { return null; }
            @Override public Barcode.DriverLicense getDriverLicense() { return null; }
            @Override public Barcode.Email getEmail() { return null; }
            @Override public Barcode.GeoPoint getGeoPoint() { return null; }
            @Override public Barcode.Phone getPhone() { return null; }
            @Override public Barcode.Sms getSms() { return null; }
            @Override public Barcode.UrlBookmark getUrl() { return null; }
            @Override public Barcode.WiFi getWifi() { return null; }
            @Override public String getDisplayValue() { return value; }
            @Override public String getRawValue() { return value; }
            @Override public byte[] getRawBytes() { return value.getBytes(); }
            @Override public Point[] getCornerPoints() {
                // The corners go top-left, top-right, bottom-right, bottom-left, so they trace
                // exactly the bounding box.
                return new Point[]{new Point(box.left, box.top), new Point(box.right, box.top), new Point(box.right, box.bottom), new Point(box.left, box.bottom)};
            }
        });
    }

    /** The system's answer to the camera permission request: granted. */
    static void grantCamera(AppCompatActivity activity) {
        // Takes the most recent permission request the activity made; null means the reader never
        // asked, and the test fails with the message.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("the camera permission is asked for", request);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        // Granting on the application shadow makes later permission checks see the camera as
        // granted, not only the callback below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Reuses the request's own code and permission array so that the result is routed back to
        // whatever made the request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling runs whatever the result handling posted to the main thread before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** QR codes in the middle of a camera frame of the preview's size, as the detector hands them to the preview. */
    static void detect(QRCodePreview preview, String... values) {
        // The frame size equals the preview size, so the boxes land in the preview's middle; with
        // w = 1080 and h = 1920 each box spans x 520..560 and y 940..980.
        int w = preview.getWidth(), h = preview.getHeight();
        // A zero size means layout has not run yet, and the centred box would start at negative
        // coordinates, such as -20 for w = 0.
        assertTrue("the preview is laid out", w > 0 && h > 0);
        List<Barcode> barcodes = new ArrayList<>();
        for (String value : values) barcodes.add(barcode(value, new Rect(w / 2 - 20, h / 2 - 20, w / 2 + 20, h / 2 + 20)));
        preview.onBarcodesDetected(barcodes, new Size(w, h), null);
        // Lets any result delivery posted to the main thread finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void u21_dialogFragment_permissionThenDetectionBecomesResult() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        List<String> results = new ArrayList<>();
        // The listener is registered before the dialog is shown and is keyed by the dialog's
        // request key; the activity is its lifecycle owner.
        fm.setFragmentResultListener(QRCodeReaderDialogFragment.BARCODE_REQUEST_KEY, activity,
                (key, bundle) -> results.add(bundle.getString(QRCodeReaderDialogFragment.BARCODE_RESULT_KEY)));
        QRCodeReaderDialogFragment dialog = QRCodeReaderDialogFragment.newInstance(new QRCodeConfig.Builder().build());
        // show is asynchronous; the idle below commits the transaction, so the permission request
        // that grantCamera expects has been made by then.
        dialog.show(fm, QRCodeReaderDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();

        grantCamera(activity);
        // The preview is looked up after the grant, once the dialog's view exists.
        QRCodePreview preview = dialog.requireView().findViewById(R.id.qr_preview);
        detect(preview, "https://example.com/config");

        assertEquals(Arrays.asList("https://example.com/config"), results);
        // A null lookup by tag shows the dialog dismissed itself after posting the result.
        assertNull("the reader closes after a result", fm.findFragmentByTag(QRCodeReaderDialogFragment.TAG));
    }

    @Test
    public void u21_screen_validatorAndMultiMode() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The permission is granted up front, so this screen needs no request and result round
        // trip, unlike the dialog test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeReaderScreen screen = new QRCodeReaderScreen(activity);
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> single = new ArrayList<>();
        List<List<String>> multi = new ArrayList<>();
        screen.setQRConfig(new QRCodeConfig.Builder().build());
        screen.setBarCodeValidator(value -> value.startsWith("https://"));
        // The listener has both single and multi callbacks; the two halves of this test check
        // which one receives the results under each config.
        screen.setBarCodeListener(activity, new QRCodeReaderScreen.OnMultiBarCodeDetectorListener() {
            @Override public void onBarcodeDetected(String value) { single.add(value); }
            @Override public void onMultiBarcodeDetected(List<String> results) { multi.add(results); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        QRCodePreview preview = screen.findViewById(R.id.qr_preview);

        detect(preview, "not a link");
        assertTrue("a value the validator refuses is not reported", single.isEmpty());
        detect(preview, "https://example.com/a");
        detect(preview, "https://example.com/b");
        // After the first accepted value the screen stops reporting, so "b" is dropped until
        // reStartScan.
        assertEquals("scanning pauses after a result", Arrays.asList("https://example.com/a"), single);
        screen.reStartScan();
        detect(preview, "https://example.com/b");
        assertEquals(Arrays.asList("https://example.com/a", "https://example.com/b"), single);

        // With multi mode on and scanning restarted, both values of one frame arrive together as a
        // single list through onMultiBarcodeDetected, and single stays as it was.
        screen.setQRConfig(new QRCodeConfig.Builder().isSupportMultiMode(true).build());
        screen.reStartScan();
        detect(preview, "one", "two");
        assertEquals(Arrays.asList(Arrays.asList("one", "two")), multi);
        // Stops scanning so the test leaves no scan running.
        screen.stop();
    }

    @Test
    public void u21_cameraAskedBefore_privacyNoticeShownInstead() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Records one earlier camera request for this activity, so the dialog treats the
        // permission as already asked.
        PermissionRequestTracker.incrementPermissionRequestCount(activity, Manifest.permission.CAMERA);
        QRCodeReaderDialogFragment dialog = QRCodeReaderDialogFragment.newInstance(new QRCodeConfig.Builder().build());
        dialog.show(activity.getSupportFragmentManager(), QRCodeReaderDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();

        // No recorded system request means the dialog did not prompt a second time.
        assertNull("no second system prompt", shadowOf(activity).getLastRequestedPermission());
        // The privacy notice is found under the tag "CAMERA".
        Fragment notice = activity.getSupportFragmentManager().findFragmentByTag("CAMERA");
        assertNotNull("the camera privacy notice is shown", notice);
    }

    @Test
    public void u20_searchViewScan_resultWrittenIntoQuery() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        com.sap.cloud.mobile.fiori.search.FioriSearchView search = new com.sap.cloud.mobile.fiori.search.FioriSearchView(activity);
        activity.setContentView(search);
        // The view is expanded and scanning enabled before looking for the scan button.
        search.setIconified(false);
        search.setScanEnabled(true);
        ArrayList<View> found = new ArrayList<>();
        // The scan button is found by its content description matching the string resource;
        // exactly one view must carry it.
        search.findViewsWithText(found, activity.getString(R.string.scan_button), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        View scan = found.get(0);
        assertEquals(View.VISIBLE, scan.getVisibility());
        scan.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        QRCodeReaderDialogFragment dialog = (QRCodeReaderDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(QRCodeReaderDialogFragment.TAG);
        assertNotNull("the scan button opens the reader", dialog);
        grantCamera(activity);
        // A digit string stands in for a product barcode and goes through the same detect path as
        // the other tests.
        detect(dialog.requireView().findViewById(R.id.qr_preview), "4006381333931");

        // The scanned value becomes the query text.
        assertEquals("4006381333931", search.getQuery().toString());
        assertEquals("the scan button hides while there is a query", View.GONE, scan.getVisibility());
    }

    @Test
    public void configWithPreviewResolution_survivesSavedState() {
        QRCodeConfig config = new QRCodeConfig.Builder().setPreviewResolution(new Size(1280, 720)).build();
        Parcel parcel = Parcel.obtain();
        // Writing and reading back through a Parcel mimics saving and restoring the config in
        // instance state.
        parcel.writeSerializable(config);
        // Reading must start from position 0; without the rewind it would start after the written
        // data.
        parcel.setDataPosition(0);
        QRCodeConfig restored = (QRCodeConfig) parcel.readSerializable();
        parcel.recycle();
        // The check is that the preview resolution survives the round trip and compares equal.
        assertEquals(new Size(1280, 720), restored.getPreviewResolution());
    }
}
