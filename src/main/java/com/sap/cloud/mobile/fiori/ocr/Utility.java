package com.sap.cloud.mobile.fiori.ocr;

import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;

import com.google.mlkit.vision.text.Text;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static util class
 */
public class Utility {
    /**
     * Converts a list of {@link FioriOcrObservation.Element} to a {@link FioriOcrObservation.Row}
     * @param list The list of {@link FioriOcrObservation.Element}s
     * @return A {@link FioriOcrObservation.Row} object
     */
    static FioriOcrObservation.Row convertElementListToOcrRow(List<FioriOcrObservation.Element> list) {
        // The topology never passes an empty list, since every map entry starts with one word.
        if (list.isEmpty()) {
            return null;
        }

        Point[] corners = new Point[4];
        PointD[] corners_scaled = new PointD[4];
        corners[0] = list.get(0).getTopLeft();
        // Sets the row's corners: left corners come from the first word and right corners from the
        // last, so the list must be sorted left to right.
        corners[1] = list.get(list.size() - 1).getTopRight();
        corners[2] = list.get(list.size() - 1).getBottomRight();
        corners[3] = list.get(0).getBottomLeft();

        // these points are the scaled version of the above
        PointD scaled = list.get(0).getScaledTopLeft();
        // Scaled corners are copied into new points so the row does not share PointD objects with
        // its words.
        corners_scaled[0] = new PointD(scaled.x, scaled.y);

        scaled = list.get(list.size() - 1).getScaledTopRight();
        corners_scaled[1] = new PointD(scaled.x, scaled.y);

        scaled = list.get(list.size() - 1).getScaledBottomRight();
        corners_scaled[2] =  new PointD(scaled.x, scaled.y);

        scaled = list.get(0).getScaledBottomLeft();
        corners_scaled[3] = new PointD(scaled.x, scaled.y);

        return new FioriOcrObservation.Row(list, corners, corners_scaled);
    }
    /**
     * Converts a list of {@link FioriOcrObservation.Element} to a {@link FioriOcrObservation.Column}
     * @param list The list of {@link FioriOcrObservation.Element}s
     * @return A {@link FioriOcrObservation.Column} object
     */
    static FioriOcrObservation.Column convertElementListToOcrColumn(List<FioriOcrObservation.Element> list) {
        if (list.isEmpty()) {
            return null;
        }

        Point[] corners = new Point[4];
        PointD[] corners_scaled = new PointD[4];

        corners[0] = list.get(0).getTopLeft();
        // Sets the column's corners: top corners come from the first word and bottom corners from
        // the last, so the list must be sorted top to bottom.
        corners[1] = list.get(0).getTopRight();
        corners[2] = list.get(list.size() - 1).getBottomRight();
        corners[3] = list.get(list.size() - 1).getBottomLeft();

        // these points are the scaled version of the above
        PointD scaled = list.get(0).getScaledTopLeft();
        corners_scaled[0] = new PointD(scaled.x, scaled.y);

        scaled = list.get(0).getScaledTopRight();
        corners_scaled[1] = new PointD(scaled.x, scaled.y);

        scaled = list.get(list.size() - 1).getScaledBottomRight();
        corners_scaled[2] =  new PointD(scaled.x, scaled.y);

        scaled = list.get(list.size() - 1).getScaledBottomLeft();
        corners_scaled[3] = new PointD(scaled.x, scaled.y);

        return new FioriOcrObservation.Column(list, corners, corners_scaled);
    }

    /**
     * Gets the sensor orientation from camera characteristics.
     *
     * @param cameraCharacteristics the camera characteristics from which to get sensor orientation
     */
    static int getSensorRotation(final CameraCharacteristics cameraCharacteristics) {
        Integer sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        if (null == sensorOrientation) {
            // assume portrait.
            return 90;
        } else {
            return sensorOrientation;
        }
    }


    /**
     * Converts {@link Text} returned by Google Vision to our model.
     * @param googleVisionSig the text recognized in the image
     * @param imageSize the size of the image the text was recognized in
     * @return the set of recognized words as {@link FioriOcrObservation.Element}s
     */
    static Set<FioriOcrObservation.Element> convertGoogleVisionToElements(Text googleVisionSig, Size imageSize) {
        Set<FioriOcrObservation.Element> extractedElements = new HashSet<>();
        for (Text.TextBlock textBlock : googleVisionSig.getTextBlocks()) {
            List<Text.Line> lines = textBlock.getLines();
            for (Text.Line line : lines) {
                List<Text.Element> elements = line.getElements();
                for (Text.Element element : elements) {
                    String text = element.getText();
                    // Missing corners become four points at (0, 0), so such words all scale to the
                    // origin and group into the same row and column.
                    Point[] cornerPoints = element.getCornerPoints() != null ? element.getCornerPoints()
                            : new Point[]{new Point(), new Point(), new Point(), new Point()};
                    // Collected in a HashSet, so the output order is not the recognizer's reading
                    // order.
                    extractedElements.add(new FioriOcrObservation.Element(text, cornerPoints, imageSize));
                }
            }
        }
        return extractedElements;
    }


}
