package com.sap.cloud.mobile.fiori.ocr;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sap.cloud.mobile.fiori.camera.CameraFrameCropController;
import com.sap.cloud.mobile.fiori.camera.FioriCamera;

/**
 * ImageProcessingView is an abstract View class that can be extended to do static or realtime image processing from{@link FioriCamera}.
 * Extending this class gives a Native camera view with basic camera operations.
 */
public abstract class ImageProcessingView extends FrameLayout implements FioriCamera.PreviewObserver {
    private FioriCamera mFioriCamera;

    /**
     * Constructs a basic view with Native live camera.
     * @param context This is the context that the view should live in.
     */
    public ImageProcessingView(Context context) {
        this(context, null);
    }

    /**
     * Constructs a basic view with Native live camera.
     * @param context This is the context that the view should live in.
     * @param attrs Attributes of the xml this view is associated to.
     */
    public ImageProcessingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructs a basic view with Native live camera.
     * @param context This is the context that the view should live in.
     * @param attrs Attributes of the xml this view is associated to.
     * @param defStyleAttr Style attribute.
     */
    public ImageProcessingView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 
                0);
    }

    /**
     * Constructs a basic view with Native live camera.
     * @param context This is the context that the view should live in.
     * @param attrs Attributes of the xml this view is associated to.
     * @param defStyleAttr Style attribute.
     * @param defStyleRes Style resource.
     */
    public ImageProcessingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The camera is created and wired to this view before the crop controller exists, so every
        // preview frame arrives through onPreviewAvailable of the subclass.
        mFioriCamera = new FioriCamera(context);
        mFioriCamera.setPreviewListener(this);
        addView(mFioriCamera);
        CameraFrameCropController cameraFrameCropController = new CameraFrameCropController();
        // The controller forwards each computed crop straight to the camera, so the crop follows
        // view layout with no further call.
        cameraFrameCropController.setOnCropRectCalculated(
                (previewRect, cropRect) -> mFioriCamera.cropPreview(previewRect, cropRect)
        );
        mFioriCamera.setCameraFrameCropController(cameraFrameCropController);
    }

    /**
     * Stops the live camera.
     */
    public void stop() {
        // Posted to the view's message queue, so the camera stops after the current UI work, not
        // during this call.
        post(() -> mFioriCamera.stop());
    }
    /**
     * Starts the live camera.
     */
    public void start() {
        post(() -> mFioriCamera.start());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the camera when the view leaves the window. start must be called again after
        // reattaching.
        stop();
    }

    /**
     * Gets the internal {@link FioriCamera}.
     * @return The internal {@link FioriCamera}.
     */
    public FioriCamera getFioriCamera() {
        return mFioriCamera;
    }

    /**
     * This will work only if you have set a {@link CameraFrameCropController} to underlying {@link FioriCamera}.
     * @param previewRect This is the cropped viewable rect that is visible to the user.
     * @param cropRect The actual frame that you want to crop from.
     */
    public void cropImageUsing(Rect previewRect, Rect cropRect) {
        mFioriCamera.cropPreview(previewRect, cropRect);
    }
}
