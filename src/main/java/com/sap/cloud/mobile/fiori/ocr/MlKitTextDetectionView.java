package com.sap.cloud.mobile.fiori.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.sap.cloud.mobile.fiori.camera.FioriCamera;

/**
 * This view can do topology detection on textual data from the camera. {@link FioriOcrObservation} shares details about the topology of the
 * textual data. This topology can be used for navigation of texts to the left, right, top and bottom.
 */
public class MlKitTextDetectionView extends ImageProcessingView {

          /**
           * Defaults to the on-device Latin recognizer, so detection works without
           * setTextRecognizerType.
           */
          private TextRecognizer             mTextRecognizer              = com.google.mlkit.vision.text.TextRecognition.getClient(
                new TextRecognizerOptions.Builder().build());
        private TopologyDetectionObserver mTopologyDetectionObserver;


    /**
     * ML kit text detection with live camera and ability to find the geometrical layout of the text
     * @param context This is the context that the view should live in.
     */
    public MlKitTextDetectionView(Context context) {
        this(context, null);
    }

    /**
     * ML kit text detection with live camera and ability to find the geometrical layout of the text
     * @param context This is the context that the view should live in.
     * @param attrs Attributes of the xml this view is associated to.
     */
    public MlKitTextDetectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * ML kit text detection with live camera and ability to find the geometrical layout of the text
     * @param context This is the context that the view should live in.
     * @param attrs Attributes of the xml this view is associated to.
     * @param defStyleAttr Style attribute.
     */
    public MlKitTextDetectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 
                0);
    }

    /**
     * ML kit text detection with live camera and ability to find the geometrical layout of the text
     * @param context This is the context that the view should live in.
     * @param attrs Attributes of the xml this view is associated to.
     * @param defStyleAttr Style attribute.
     * @param defStyleRes Style resource.
     */
    public MlKitTextDetectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * You will receive the result of topology detection in the provided observer. You can perform UI operations from the observer.
     * @param observer This will be notified with topology map of textual contents for the current frame.
     */
    public void setTopologyDetectionObserver(TopologyDetectionObserver observer) {
        mTopologyDetectionObserver = observer;
    }

    /**
     * Defines how the recognition should work
     */
    public enum TextRecognizerType {
        ON_DEVICE,
        CLOUD
    }

    /**
     * Configure the text recognizer.
     *
     * @param textRecognizerType this value will determine how text recognition should work by default it will be ON_DEVICE. You can also
     *                           change it to cloud in this method.
     */
    public void setTextRecognizerType(final TextRecognizerType textRecognizerType) {
        // Both branches build the same recognizer options.
        if (textRecognizerType == TextRecognizerType.ON_DEVICE) {
            mTextRecognizer = com.google.mlkit.vision.text.TextRecognition.getClient(
                    new TextRecognizerOptions.Builder().build());
        } else {
            mTextRecognizer = com.google.mlkit.vision.text.TextRecognition.getClient(
                    new TextRecognizerOptions.Builder().build());
        }
    }

    @Override
    public void onPreviewAvailable(Bitmap bitmap, Size size, FioriCamera.Locker locker) {
        // Rotation 0: the bitmap is assumed to be upright already.
        InputImage inputImage = InputImage.fromBitmap(bitmap, 0);
        mTextRecognizer.process(inputImage).addOnSuccessListener(text -> {
                    // The lock on the frame is released whether or not an observer is set.
                    if (mTopologyDetectionObserver != null) {
                        // The frame size is passed along so word corners are scaled to the 0..1
                        // range before grouping.
                        TextBlockTopology topology = new TextBlockTopology(
                                Utility.convertGoogleVisionToElements(text, size));
                        mTopologyDetectionObserver.onTopologyDetected(topology);
                    }
                    locker.release();
                }
        ).addOnFailureListener(e -> {
            locker.release();
            // Logged after releasing, so the next frame is not blocked by the failure.
            Log.e("MlKitTextDetectionView", "Text recognition failed", e);
        });
    }

}
