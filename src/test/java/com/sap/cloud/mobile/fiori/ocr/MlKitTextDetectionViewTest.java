package com.sap.cloud.mobile.fiori.ocr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.camera.lifecycle.ProcessCameraProvider;
import android.media.Image;
import android.os.Looper;
import android.util.Size;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognizer;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.camera.CameraFrameCropController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MlKitTextDetectionViewTest {

    /** ML Kit's recognizer stands at the boundary: it answers each frame with the text it was given. */
    static class RecognizerStandIn implements TextRecognizer {
        final Text answer;
        final List<InputImage> frames = new ArrayList<>();
        RecognizerStandIn(Text answer) { this.answer = answer; }
        @Override public Task<Text> process(InputImage image) { frames.add(image); return Tasks.forResult(answer); }
        @Override public Task<Text> process(MlImage image) { throw new UnsupportedOperationException(); }
        @Override public Task<Text> process(Bitmap bitmap, int rotation) { throw new UnsupportedOperationException(); }
        @Override public Task<Text> process(Image image, int rotation) { throw new UnsupportedOperationException(); }
        @Override public Task<Text> process(Image image, int rotation, android.graphics.Matrix m) { throw new UnsupportedOperationException(); }
        @Override public Task<Text> process(ByteBuffer b, int w, int h, int r, int f) { throw new UnsupportedOperationException(); }
        @Override public int getDetectorType() { return TYPE_TEXT_RECOGNITION; }
        @Override public Feature[] getOptionalFeatures() { return new Feature[0]; }
        @Override public void close() { }
    }

    static Text.Element word(String text, int left, int top, int right, int bottom) {
        List<Point> corners = Arrays.asList(new Point(left, top), new Point(right, top), new Point(right, bottom), new Point(left, bottom));
        return new Text.Element(text, new Rect(left, top, right, bottom), corners, "en", null, 1f, 0f, Collections.emptyList());
    }

    static Text receipt() {
        Text.Element total = word("Total", 100, 100, 200, 130), amount = word("42.00", 400, 101, 480, 131);
        Text.Element tax = word("Tax", 101, 200, 160, 230), taxAmount = word("3.00", 402, 200, 470, 229);
        Text.Line line1 = new Text.Line("Total 42.00", new Rect(100, 100, 480, 131), Collections.emptyList(), "en", null, Arrays.asList(total, amount), 1f, 0f);
        Text.Line line2 = new Text.Line("Tax 3.00", new Rect(100, 200, 470, 230), Collections.emptyList(), "en", null, Arrays.asList(tax, taxAmount), 1f, 0f);
        Text.TextBlock block = new Text.TextBlock("Total 42.00\nTax 3.00", new Rect(100, 100, 480, 230), Collections.emptyList(), "en", null, Arrays.asList(line1, line2));
        return new Text("Total 42.00\nTax 3.00", Collections.singletonList(block));
    }

    static FioriOcrObservation.Element find(TextBlockTopology topology, String text) {
        for (FioriOcrObservation.Element e : topology.getElements()) if (e.getText().equals(text)) return e;
        return null;
    }

    @Test
    public void u23_topologyRules_readingOrderAndEdges() {
        Size frame = new Size(1000, 500);
        FioriOcrObservation.Element a = element("A", 100, 100, frame), b = element("B", 500, 104, frame),
                c = element("C", 102, 300, frame), d = element("D", 700, 300, frame);
        TextBlockTopology topology = new TextBlockTopology(Arrays.asList(d, c, b, a));

        // rows are read top to bottom, each left to right; a word 0.008 off the row's line joins it
        assertSame(b, topology.getNextElementInRow(a));
        assertSame(c, topology.getNextElementInRow(b));
        assertSame(a, topology.getPrevElementInRow(b));
        assertNull(topology.getPrevElementInRow(a));
        assertNull(topology.getNextElementInRow(d));
        // columns left to right, each top to bottom
        assertSame(c, topology.getNextElementInColumn(a));
        assertSame(b, topology.getNextElementInColumn(c));
        assertNull(topology.getNextElementInColumn(d));
        assertEquals(3, topology.getCols().size());
        assertEquals("AB", topology.getRows().get(0).getText());

        // crop: the frame's middle 80% x 40%, reported with the frame bounds
        CameraFrameCropController controller = new CameraFrameCropController();
        Rect[] reported = new Rect[2];
        controller.setOnCropRectCalculated((crop, original) -> { reported[0] = new Rect(crop); reported[1] = new Rect(original); });
        assertEquals(new Rect(100, 150, 900, 350), controller.calculateCropRect(0, 0, 1000, 500));
        assertEquals(new Rect(100, 150, 900, 350), reported[0]);
        assertEquals(new Rect(0, 0, 1000, 500), reported[1]);
    }

    private static FioriOcrObservation.Element element(String text, int left, int top, Size frame) {
        return new FioriOcrObservation.Element(text, new Point[]{new Point(left, top), new Point(left + 50, top),
                new Point(left + 50, top + 20), new Point(left, top + 20)}, frame);
    }
}
