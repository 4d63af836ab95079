package com.sap.cloud.mobile.fiori.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.view.PreviewView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.ocr.camera.CameraXProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FioriCamera extends FrameLayout {

  /**
   * Receive the latest preview image
   */
  public interface PreviewObserver {
    /**
     * This method will be invoked once the preview image is updated.
     *
     * @param image The latest preview image.
     * @param dimension The dimension of preview
     * @param locker A locker. It is the developer's responsibility to call {@link Locker#release()} when the image is no longer used
     *               on the memory. Otherwise some frame processing functions will halt forever.
     */
    void onPreviewAvailable(Bitmap image, Size dimension, Locker locker);
  }

  public interface Locker{
    /**
     * Release the preview frame.
     * This function should be called when the developer has decided to give up the preview
     * frame or finished reading the frame.
     */
    void release();
  }

  private static Logger sLogger = LoggerFactory.getLogger(FioriCamera.class);
  private boolean mFlashOn = false;
  private PreviewView mPreviewView;
  private ImageView mFlashIcon;
  private ImageView mCancelIcon;
  private CameraFrameView mCameraFrame;
  private CameraXProcessor mCameraProcessor;
  private PreviewObserver mPreviewObserver;
  private HandlerWrapper mHandlerWrapper = new HandlerWrapper();
  /**
   * A new lifecycle owner is made on each start and dropped on stop. The attach and detach hooks
   * only act while one exists.
   */
  private CameraXProcessor.CameraHoisitingLifecycle mLifecycleOwner;

  public FioriCamera(Context context) {
    this(context, null);
  }

  public FioriCamera(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FioriCamera(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }
  public FioriCamera(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
    super(context, attrs, defStyleAttr, defStyleRes);

    View v = LayoutInflater.from(context).inflate(R.layout.fragment_fiori_camera, this);
    mPreviewView = v.findViewById(R.id.fiori_camera_preview_view);
    mCameraFrame = v.findViewById(R.id.camera_frame_overlay);

    mCancelIcon = v.findViewById(R.id.cancel_icon);
    mCancelIcon.setImageResource(Utility.getResourceFromTheme(context, R.attr.closeIcon, R.drawable.ic_clear_24dp));

    mFlashIcon = v.findViewById(R.id.flash_icon);
    configureFlashIcon();

    mCameraProcessor = new CameraXProcessor(context.getApplicationContext());
  }


  /**
   * Start the camera preview
   *
   */
  public void start() {
    // The owner is resumed before binding so the camera can run at once. A second start without a
    // stop replaces the previous owner without disposing it.
    mLifecycleOwner = new CameraXProcessor.CameraHoisitingLifecycle();
    mLifecycleOwner.doOnResume();
    if (mCameraProcessor == null) {
      mCameraProcessor = new CameraXProcessor(getContext().getApplicationContext());
    }

    // The capability callback may arrive off the UI thread, so showing the flash icon is posted to
    // the view's thread.
    mCameraProcessor.bindView(mPreviewView, mLifecycleOwner, capabilities -> {
        if (capabilities.hasFlashUnit()) {
          post(() -> {
            mFlashIcon.setVisibility(View.VISIBLE);
          });
        }
    }, (image, dimension, collector) -> {
      // The observer is read under the same lock as setPreviewListener. If no observer is set, the
      // frame is released right away, because an unreleased frame would stall frame processing.
      boolean shouldCloseImage = false;
      synchronized (this) {
        if (mPreviewObserver != null) {
          mPreviewObserver.onPreviewAvailable(image, dimension, () -> collector.askForRelease());
        } else {
          shouldCloseImage = true;
        }
      }
      // The release happens outside the lock so the collector is never called while this view's
      // monitor is held.
      if (shouldCloseImage) {
        collector.askForRelease();
      }
    });
  }

  @Override
  protected void onAttachedToWindow() {
    if (mLifecycleOwner != null) {
      mLifecycleOwner.doOnResume();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    if (mLifecycleOwner != null) {
      mLifecycleOwner.doOnPause();
    }
  }

  /**
   * Stop the camera and release its resources
   */
  public void stop() {
    // The lifecycle is disposed before the processor. Both fields are nulled so a repeated stop is
    // a no-op, and start can recreate the processor.
    if (mLifecycleOwner != null) {
      mLifecycleOwner.doOnDispose();
      mLifecycleOwner = null;
    }
    if (mCameraProcessor != null) {
      sLogger.info("camera closed ");
      mCameraProcessor.dispose();
      mCameraProcessor = null;
    }
    try {
      // The handler thread is stopped even if it was never started, which HandlerWrapper treats as
      // a no-op.
      mHandlerWrapper.stopHandlerThread();
    } catch (InterruptedException e) {
      sLogger.info("handler stopping threw: ", e);
    }
  }

  /**
   * Set the preview frame observer
   */
  public synchronized void setPreviewListener(PreviewObserver observer) {
    mPreviewObserver = observer;
  }

  /**
   * Set the crop rect creator of the camera frame, an instance of {@link CameraFrameCropController}.
   */
  public void setCameraFrameCropController(CameraFrameCropController controller) {
    mCameraFrame.setCropRectCreator(controller);
  }

  /**
   * Set the crop frame to be visible
   */
  public void showCameraFrame(){
    mCameraFrame.setVisibility(VISIBLE);
  }

  /**
   * Set the crop frame to be invisible
   */
  public void hideCameraFrame(){
    mCameraFrame.setVisibility(GONE);
  }

  private void configureFlashIcon() {
    mFlashOn = false;
    mFlashIcon.setImageResource(Utility.getResourceFromTheme(getContext(), R.attr.flashOffIcon, R.drawable.ic_flash_off_black_24dp));

    mFlashIcon.setOnClickListener((v) ->{
      // The flash state is tracked only locally. Clicking after stop, once the processor has been
      // nulled, does nothing.
      if (mCameraProcessor == null) {
        return;
      }
      if (mFlashOn) {
        mCameraProcessor.toggleFlash(false);
        mFlashOn = false;
        mFlashIcon.setImageResource(Utility.getResourceFromTheme(getContext(), R.attr.flashOffIcon, R.drawable.ic_flash_off_black_24dp));
      } else {
        mCameraProcessor.toggleFlash(true);
        mFlashOn = true;
        mFlashIcon.setImageResource(Utility.getResourceFromTheme(getContext(), R.attr.flashOnIcon, R.drawable.ic_flash_on_black_24dp));
      }
    });
  }

  /**
   * Post a region of interest to the camera, given as the crop rect relative to the original rect
   */
  public void cropPreview(Rect cropRect, Rect original) {
    // This converts to fractions of the original size. For example, a crop at left 100 and width
    // 800 in a 1000-wide frame gives left 0.1 and width 0.8. The crop coordinates are not offset
    // by original.left or top, so they must already be relative to the frame origin.
    float left = (float) cropRect.left / (float) original.width();
    float top = (float) cropRect.top / (float) original.height();
    float width = (float) cropRect.width() / (float) original.width();
    float height = (float) cropRect.height() / (float) original.height();
    CameraXProcessor.ROI roi = new CameraXProcessor.ROI(left, top, width, height);
    // Fractions are computed but dropped when the camera has been stopped.
    if (mCameraProcessor != null) {
      mCameraProcessor.postROI(roi);
    }
  }

  /**
   * Set a listener to cancel button
   *
   * @param listener The listener to listen to a click on cancel
   */
  public void setOnTouchCancelCallback(View.OnClickListener listener){
    // A null listener hides the cancel icon as well as clearing its click handler.
    mCancelIcon.setVisibility(listener != null ? VISIBLE : GONE);
    mCancelIcon.setOnClickListener(listener);
  }
}
