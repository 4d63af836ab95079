/*
 * Checks text recognition in MlKitTextDetectionView, from a camera frame to a TextBlockTopology.
 * The end-to-end test registers a back camera with Robolectric's camera shadows and restarts
 * CameraX's process-wide provider so that it sees this camera. It puts RecognizerStandIn into the
 * view by reflection, starts the view and reaches into the bound ImageAnalysis to hand one
 * FrameStandIn to the view's analyzer on its own executor. It then checks the crop that
 * recognition received, the receipt's topology, and that stop unbinds. The other tests check
 * topology ordering and the crop rectangle directly, and that a failed recognition still releases
 * its frame. The @After hook shuts CameraX down.
 */
package com.sap.cloud.mobile.fiori.ocr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import androidx.camera.lifecycle.LifecycleCamera;
import androidx.camera.lifecycle.ProcessCameraProvider;
import android.media.Image;
import android.os.Looper;
import android.util.Size;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.Feature;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognizer;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.camera.CameraFrameCropController;
import com.sap.cloud.mobile.fiori.camera.FioriCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MlKitTextDetectionViewTest {

    /** ML Kit's recognizer stands at the boundary: it answers each frame with the text it was given. */
    static class RecognizerStandIn implements TextRecognizer {
        final Text answer;
        /**
         * Every InputImage given to process is kept in order, so the test can count frames and
         * read their sizes.
         */
        final List<InputImage> frames = new ArrayList<>();
        RecognizerStandIn(Text answer) { this.answer = answer; }
        /**
         * Tasks.forResult returns an already completed Task, so the result is available without
         * any real recognition.
         */
        @Override public Task<Text> process(InputImage image) { frames.add(image); return Tasks.forResult(answer); }
        /**
         * Every overload other than process(InputImage) throws, so a change in how the view feeds
         * the recognizer fails the test.
         */
        @Override public Task<Text> process(MlImage image) { throw new UnsupportedOperationException(); }
        @Override public Task<Text> process(Bitmap bitmap, int rotation) { throw new UnsupportedOperationException(); }
        @Override public Task<Text> process(Image image, int rotation) { throw new UnsupportedOperationException(); }
        @Override public Task<Text> process(Image image, int rotation, android.graphics.Matrix m) { throw new UnsupportedOperationException(); }
        @Override public Task<Text> process(ByteBuffer b, int w, int h, int r, int f) { throw new UnsupportedOperationException(); }
        @Override public int getDetectorType() { return TYPE_TEXT_RECOGNITION; }
        @Override public Feature[] getOptionalFeatures() { return new Feature[0]; }
        @Override public void close() { }
    }

    /** A camera frame as CameraX hands it to an analyzer: one RGBA plane, upright; closing it is recorded. */
    static class FrameStandIn implements ImageProxy {
        final int width, height;
        /**
         * Counted down once by close(); a count of 0 tells the test the analyzer has finished with
         * the frame.
         */
        final CountDownLatch closed = new CountDownLatch(1);
        FrameStandIn(int width, int height) { this.width = width; this.height = height; }
        @Override public void close() { closed.countDown(); }
        /**
         * The crop always spans the whole frame and setCropRect is ignored, so any smaller size
         * seen by recognition comes from the code under test.
         */
        @Override public Rect getCropRect() { return new Rect(0, 0, width, height); }
        @Override public void setCropRect(Rect rect) { }
        @Override public int getFormat() { return PixelFormat.RGBA_8888; }
        @Override public int getHeight() { return height; }
        @Override public int getWidth() { return width; }
        /**
         * getPlanes throws, so the analyzer is expected to read pixels through getImage()'s single
         * plane; a call here fails the run.
         */
        @Override public PlaneProxy[] getPlanes() { throw new UnsupportedOperationException(); }
        @Override public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
                @Override public long getTimestamp() { return 0; }
                // Rotation 0 marks the frame as upright, so its width and height compare directly
                // with the crop sizes asserted later.
                @Override public int getRotationDegrees() { return 0; }
                @Override public void populateExifData(ExifData.Builder builder) { }
            };
        }
        @Override public Image getImage() {
            return new Image() {
                @Override public int getFormat() { return PixelFormat.RGBA_8888; }
                @Override public int getWidth() { return width; }
                @Override public int getHeight() { return height; }
                @Override public long getTimestamp() { return 0; }
                @Override public int getTransform() { return 0; }
                @Override public int getScalingMode() { return 0; }
                @Override public void close() { }
                @Override public Plane[] getPlanes() {
                    return new Plane[]{new Plane() {
                        // An RGBA pixel takes 4 bytes, so a 200-pixel-wide frame has rows of 800
                        // bytes and a pixel stride of 4.
                        @Override public int getRowStride() { return width * 4; }
                        @Override public int getPixelStride() { return 4; }
                        // A new buffer of width*height*4 bytes on each call; its contents play no
                        // part, since RecognizerStandIn answers with a fixed Text whatever it
                        // receives.
                        @Override public ByteBuffer getBuffer() { return ByteBuffer.allocate(width * height * 4); }
                    }};
                }
            };
        }
    }

    /**
     * Builds an element whose box is the given rectangle, with corner points listed top-left,
     * top-right, bottom-right, bottom-left.
     */
    static Text.Element word(String text, int left, int top, int right, int bottom) {
        List<Point> corners = Arrays.asList(new Point(left, top), new Point(right, top), new Point(right, bottom), new Point(left, bottom));
        return new Text.Element(text, new Rect(left, top, right, bottom), corners, "en", null, 1f, 0f, Collections.emptyList());
    }

    /**
     * Two lines in one block. Left words start at x 100 and 101 and right words at 400 and 402.
     * Tops within a line differ by at most 1, and the lines are about 100 pixels apart, which is
     * what should give 2 rows and 2 columns.
     */
    static Text receipt() {
        Text.Element total = word("Total", 100, 100, 200, 130), amount = word("42.00", 400, 101, 480, 131);
        Text.Element tax = word("Tax", 101, 200, 160, 230), taxAmount = word("3.00", 402, 200, 470, 229);
        Text.Line line1 = new Text.Line("Total 42.00", new Rect(100, 100, 480, 131), Collections.emptyList(), "en", null, Arrays.asList(total, amount), 1f, 0f);
        Text.Line line2 = new Text.Line("Tax 3.00", new Rect(100, 200, 470, 230), Collections.emptyList(), "en", null, Arrays.asList(tax, taxAmount), 1f, 0f);
        Text.TextBlock block = new Text.TextBlock("Total 42.00\nTax 3.00", new Rect(100, 100, 480, 230), Collections.emptyList(), "en", null, Arrays.asList(line1, line2));
        return new Text("Total 42.00\nTax 3.00", Collections.singletonList(block));
    }

    /**
     * Linear search by exact text; returns the first match or null.
     */
    static FioriOcrObservation.Element find(TextBlockTopology topology, String text) {
        for (FioriOcrObservation.Element e : topology.getElements()) if (e.getText().equals(text)) return e;
        return null;
    }

    /** The device's back camera with a flash unit, as CameraX's camera2 implementation reads it. */
    static CameraCharacteristics backCameraWithFlash() {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // A flash unit is what makes the camera show its flash icon, which the end-to-end test
        // asserts.
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        // Each of the three formats gets the same three sizes, so CameraX finds output sizes for
        // each stream it may configure.
        for (int format : new int[]{ImageFormat.PRIVATE, ImageFormat.YUV_420_888, 0x21 /* HAL blob: JPEG */}) {
            for (Size size : new Size[]{new Size(320, 240), new Size(640, 480), new Size(1280, 720)}) sizes.addOutputSize(format, size);
        }
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        return back;
    }

    /** Runs the main looper until the condition holds: CameraX and the analyzer answer from their own threads. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 2000 rounds of 5 ms, about 10 seconds, idling the main looper each round so work
        // posted from other threads runs; the final assert fails the test on timeout.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** CameraX's provider is one per process: it is shut down after the test, so none of its camera work runs on into later tests. */
    private ListenableFuture<ProcessCameraProvider> cameraX;

    @After
    public void shutDownCameraX() throws Exception {
        // Tests that never fetch the provider leave the field null and have nothing to shut down.
        if (cameraX == null) return;
        // The future is first driven to completion by idling; the shutdown is then awaited for at
        // most 10 seconds.
        idleUntil(cameraX::isDone);
        cameraX.get().shutdownAsync().get(10, TimeUnit.SECONDS);
    }

    @Test
    public void u23_cameraFrame_recognisedTextBecomesTopology() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // What ML Kit's init provider does when the app starts (Robolectric does not start manifest providers).
        MlKitContext.initializeIfNeeded(app);
        // Camera id "0" with backCameraWithFlash's characteristics is what CameraX will find as
        // its only, back-facing camera.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", backCameraWithFlash());
        // A provider an earlier test started (without this camera) is shut down first; the view's start then gets this one.
        ListenableFuture<ProcessCameraProvider> earlier = ProcessCameraProvider.getInstance(app);
        idleUntil(earlier::isDone);
        earlier.get().shutdownAsync().get(10, TimeUnit.SECONDS);
        // Kept in the field so shutDownCameraX releases it after this test, whether it passes or
        // fails.
        cameraX = ProcessCameraProvider.getInstance(app);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MlKitTextDetectionView view = new MlKitTextDetectionView(activity);
        activity.setContentView(view);
        List<TextBlockTopology> detected = new ArrayList<>();
        // Every topology the view reports is collected; one frame is expected to give exactly one.
        view.setTopologyDetectionObserver(detected::add);
        RecognizerStandIn recognizer = new RecognizerStandIn(receipt());
        // The recognizer field is replaced before start, so every analysed frame goes to
        // RecognizerStandIn and yields receipt().
        ReflectionHelpers.setField(view, "mTextRecognizer", recognizer);
        FioriCamera camera = view.getFioriCamera();
        List<String> cancels = new ArrayList<>();
        camera.setOnTouchCancelCallback(v -> cancels.add("cancel"));

        view.start();
        // CameraX starts on its own threads; once its provider is ready, the preview and analysis are bound on the main thread.
        idleUntil(cameraX::isDone);
        ProcessCameraProvider provider = cameraX.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the camera's flash unit is offered", View.VISIBLE, camera.findViewById(R.id.flash_icon).getVisibility());
        camera.findViewById(R.id.cancel_icon).performClick();
        assertEquals(1, cancels.size());
        // Reaches the bound LifecycleCamera through the camera's private mCameraProcessor and its
        // mCamera field, so these field names tie the test to those internals.
        LifecycleCamera bound = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "mCameraProcessor"), "mCamera");
        ImageAnalysis analysis = null;
        // The last ImageAnalysis among the bound use cases is kept.
        for (UseCase useCase : bound.getUseCases()) if (useCase instanceof ImageAnalysis) analysis = (ImageAnalysis) useCase;
        assertTrue(provider.isBound(analysis));

        // A frame of the preview's shape, handed to the project's analyzer on its executor as CameraX does;
        // the analyzer holds it until the topology is out, then closes it.
        Object cameraXSide = ReflectionHelpers.getField(analysis, "mImageAnalysisAbstractAnalyzer");
        // Running the subscribed analyzer on the executor registered with CameraX keeps it on the
        // thread it would get from CameraX.
        ImageAnalysis.Analyzer analyzer = ReflectionHelpers.getField(cameraXSide, "mSubscribedAnalyzer");
        ExecutorService analyzerThread = ReflectionHelpers.getField(cameraXSide, "mUserExecutor");
        View preview = camera.findViewById(R.id.fiori_camera_preview_view);
        // Twice the preview's size in each direction; for example, a 2000x1000 frame cropped to
        // 80% x 40% gives a 1600x400 input.
        FrameStandIn frame = new FrameStandIn(2 * preview.getWidth(), 2 * preview.getHeight());
        analyzerThread.execute(() -> analyzer.analyze(frame));
        // A latch on close, not a fixed sleep, marks the end; idleUntil's limit fails the test if
        // the frame is never released.
        idleUntil(() -> frame.closed.getCount() == 0);

        // Recognition got the frame's middle 80% x 40% (the camera frame's crop); its words became one topology.
        assertEquals(1, recognizer.frames.size());
        // A delta of 1 allows for rounding when 80% of the width is not a whole number.
        assertEquals(0.8 * frame.width, recognizer.frames.get(0).getWidth(), 1);
        assertEquals(0.4 * frame.height, recognizer.frames.get(0).getHeight(), 1);
        assertEquals(1, detected.size());
        TextBlockTopology topology = detected.get(0);
        // Each word of receipt() becomes its own element, with none merged or lost.
        assertEquals(4, topology.getElements().size());
        assertEquals(2, topology.getRows().size());
        assertEquals(2, topology.getCols().size());
        assertEquals("42.00", topology.getNextElementInRow(find(topology, "Total")).getText());
        assertEquals("Tax", topology.getNextElementInColumn(find(topology, "Total")).getText());

        // The view's stop unbinds the camera and ends the analyzer's thread.
        view.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(provider.isBound(analysis));
        // awaitTermination returns true only once the executor has been shut down and its tasks
        // have finished within 5 seconds.
        assertTrue(analyzerThread.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void u23_topologyRules_readingOrderAndEdges() {
        // Elements are 50x20 boxes in a 1000x500 frame, so B's top at 104 is 4/500 = 0.008 of the
        // frame height below A's top at 100.
        Size frame = new Size(1000, 500);
        FioriOcrObservation.Element a = element("A", 100, 100, frame), b = element("B", 500, 104, frame),
                c = element("C", 102, 300, frame), d = element("D", 700, 300, frame);
        // The elements are passed in reverse order, so the ordering checks show that the topology
        // sorts them itself.
        TextBlockTopology topology = new TextBlockTopology(Arrays.asList(d, c, b, a));

        // rows are read top to bottom, each left to right; a word 0.008 off the row's line joins it
        assertSame(b, topology.getNextElementInRow(a));
        // Reading order runs on past a row's end: after B, the last word of the first row, comes
        // C, the first word of the next row.
        assertSame(c, topology.getNextElementInRow(b));
        assertSame(a, topology.getPrevElementInRow(b));
        assertNull(topology.getPrevElementInRow(a));
        // D is last in reading order, so there is no next element.
        assertNull(topology.getNextElementInRow(d));
        // columns left to right, each top to bottom
        assertSame(c, topology.getNextElementInColumn(a));
        // Column order also continues: A's column holds A and C, with lefts 100 and 102, and then
        // comes B at the top of the column at 500.
        assertSame(b, topology.getNextElementInColumn(c));
        assertNull(topology.getNextElementInColumn(d));
        // Lefts 100 and 102 share a column, while 500 and 700 each start their own, giving 3
        // columns.
        assertEquals(3, topology.getCols().size());
        // The first row's text joins A and B with no separator.
        assertEquals("AB", topology.getRows().get(0).getText());

        // crop: the frame's middle 80% x 40%, reported with the frame bounds
        CameraFrameCropController controller = new CameraFrameCropController();
        Rect[] reported = new Rect[2];
        // The rectangles are copied so the asserts see their values as they were at the time of
        // the call.
        controller.setOnCropRectCalculated((crop, original) -> { reported[0] = new Rect(crop); reported[1] = new Rect(original); });
        // 80% of 1000 is 800, centred from 100 to 900; 40% of 500 is 200, centred from 150 to 350.
        assertEquals(new Rect(100, 150, 900, 350), controller.calculateCropRect(0, 0, 1000, 500));
        assertEquals(new Rect(100, 150, 900, 350), reported[0]);
        assertEquals(new Rect(0, 0, 1000, 500), reported[1]);
    }

    /** A frame ML Kit fails to read is let go, and the failure does not reach the app's main thread. */
    @Test
    public void u23_failedRecognition_releasesFrame() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MlKitContext.initializeIfNeeded(activity.getApplicationContext());
        MlKitTextDetectionView view = new MlKitTextDetectionView(activity);
        // process returns an already failed Task; the null answer passed to the constructor is
        // never read.
        ReflectionHelpers.setField(view, "mTextRecognizer", new RecognizerStandIn(null) {
            @Override public Task<Text> process(InputImage image) { return Tasks.forException(new Exception("no text")); }
        });
        List<String> released = new ArrayList<>();
        // Called directly with a 10x10 bitmap, without a camera; the last argument is the release
        // callback, which records each call.
        view.onPreviewAvailable(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), new Size(10, 10), () -> released.add("frame"));
        // Idled so any callback posted to the main thread runs before the releases are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, released.size());
    }

    /**
     * Builds a 50x20 element from four corner points, starting top-left and going clockwise, tied
     * to the frame size given.
     */
    private static FioriOcrObservation.Element element(String text, int left, int top, Size frame) {
        return new FioriOcrObservation.Element(text, new Point[]{new Point(left, top), new Point(left + 50, top),
                new Point(left + 50, top + 20), new Point(left, top + 20)}, frame);
    }
}
