/*
 * Runs a back-camera CameraX session that shows a live preview and turns each analysis frame into
 * a Bitmap for a listener. bindView waits for the camera provider on the main thread, builds the
 * preview and RGBA analysis use cases, and binds them to a lifecycle owner. Each frame then runs
 * on one worker thread through toBitmap, cropInputByViewPort and interestedRegion before delivery.
 * postROI updates run on that same worker, so ROI writes and frame reads never overlap; flash
 * toggles and camera binding both run on the main thread. The analyzer holds each frame until the
 * listener calls askForRelease, and dispose unbinds the camera and interrupts the worker.
 */
package com.sap.cloud.mobile.fiori.ocr.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.common.util.concurrent.ListenableFuture;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraXProcessor {
    private final Context mContext;
    /**
     * Single worker thread shared by postROI and the image analyzer, so ROI updates are ordered
     * against frame processing without locks.
     */
    private final ExecutorService mCameraExecutor;
    /**
     * Posts to the main looper, the thread that bindView's provider listener also runs on, so
     * mCamera is read and written on one thread.
     */
    private final Handler mMainHandler;
    /**
     * Assigned on the main thread once binding finishes; while it is null, toggleFlash does
     * nothing.
     */
    private Camera mCamera;
    private ProcessCameraProvider mCameraProvider;
    /**
     * Current region of interest, touched only on mCameraExecutor; null means frames are delivered
     * with only the view-port crop.
     */
    private ROI mROI;

    /**
     * Rectangle ROI{Region of interest}, given as fractions of the {@link Bitmap} size
     */
    public static class ROI {
        /**
         * Boxed so that equals goes through Float.equals, under which NaN equals NaN but 0.0f and
         * -0.0f differ.
         */
        private final Float x;
        private final Float y;
        private final Float width;
        private final Float height;

        public ROI(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            ROI rect = (ROI) obj;
            return rect.x.equals(this.x) && rect.y.equals(this.y)
                    && rect.width.equals(this.width) && rect.height.equals(this.height);
        }

        @Override
        public int hashCode() {
            // Combines the four Float hashes with a multiplier of 31 and uses the same fields and
            // Float semantics as equals, so equal ROIs hash alike.
            int result = x.hashCode();
            result = 31 * result + y.hashCode();
            result = 31 * result + width.hashCode();
            result = 31 * result + height.hashCode();
            return result;
        }
    }

    public static class CameraCapabilities {
        private boolean hasFlashUnit;

        private CameraCapabilities(boolean hasFlashUnit) {
            this.hasFlashUnit = hasFlashUnit;
        }

        public boolean hasFlashUnit() {
            return hasFlashUnit;
        }

        public static class Builder {
            private boolean hasFlashUnit;

            public Builder() {
                this.hasFlashUnit = false;
            }

            /**
             * Private, so only buildCapabilities in the outer class can set the flag; any other
             * Builder user always gets false.
             */
            private Builder setFlashUnitVisibility(boolean visibility) {
                this.hasFlashUnit = visibility;
                return this;
            }

            public CameraCapabilities build() {
                return new CameraCapabilities(hasFlashUnit);
            }
        }
    }

    public interface PreviewImageListener {
        /**
         * Called when preview {@link Image} is available.
         * A {@link ROI} can be provided to cropped the interested region of this image
         * The interested region can be rotated to be upright even if the mobile device is rotated
         * The result of this ROI cropped image is delivered to API client
         *
         * @param croppedImage {@link Bitmap} image, cropped and rotated by {@link ROI},
         *                     and then possibly rotated to be upright
         * @param originDimension original dimension of {@link ImageProxy} before it was cropped.
         * @param notifier      notifier to ask for release of the returned {@link Bitmap} in a timely manner.
         */
        void onPreviewImageAvailable(@NonNull Bitmap croppedImage, Size originDimension, @NonNull INotifier notifier);
    }

    public interface INotifier {
        void askForRelease();
    }

    /**
     * CameraXEngine callback on camera capabilities ready
     */
    public interface CameraCapabilitiesReadyCallback {
        /**
         * Called when camera capabilities are ready
         *
         * @param capabilities ready camera capabilities
         */
        void onCameraCapabilitiesReady(@NonNull CameraCapabilities capabilities);
    }

    /**
     * Custom LifecycleOwner whose lifecycle changes are triggered manually
     * through doOnResume, doOnPause and doOnDispose.
     */
    public static class CameraHoisitingLifecycle implements LifecycleOwner {
        private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

        public CameraHoisitingLifecycle() {
            lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        }

        public void doOnResume() {
            // DESTROYED ranks below CREATED, so after doOnDispose this check fails and resuming
            // sends no events.
            if (lifecycleRegistry.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            }
        }

        public void doOnPause() {
            // Skipped unless the state is RESUMED, so pausing twice or pausing before resuming
            // sends no events.
            if (lifecycleRegistry.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            }
        }

        public void doOnDispose() {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }

        @Override
        public Lifecycle getLifecycle() {
            return lifecycleRegistry;
        }
    }

    public CameraXProcessor(@NonNull Context context) {
        mContext = context;
        mCameraExecutor = Executors.newSingleThreadExecutor();
        // Bound to the context's main looper so that toggleFlash runs on the thread that assigns
        // mCamera.
        mMainHandler = new Handler(context.getMainLooper());
    }

    public void postROI(ROI roi) {
        // Submitted instead of assigned directly so the write happens on the analyzer's thread; a
        // frame already being processed keeps the old ROI and the next frame sees the new one.
        mCameraExecutor.submit(() -> mROI = roi);
    }

    /**
     * enableTorch runs on the main handler; a call made before binding has finished is dropped,
     * not queued.
     */
    public void toggleFlash(boolean enableFlash) {
        mMainHandler.post(() -> {
            if (mCamera != null) {
                mCamera.getCameraControl().enableTorch(enableFlash);
            }
        });
    }

    /**
     * Cuts a centred region out of the frame that has the preview view's aspect ratio, so the
     * delivered image matches what the user sees on screen.
     */
    private Bitmap cropInputByViewPort(Bitmap inputBitmap, int width, int height, int degree) {
        int sourceBitmapWidth = inputBitmap.getWidth();
        int sourceBitmapHeight = inputBitmap.getHeight();
        float surfaceViewRatio = width / (height * 1f);
        // A 90 or 270 degree frame is sideways relative to the view, so the ratio is inverted to
        // match the bitmap's axes; adding 360 keeps the remainder non-negative for negative
        // degrees.
        if ((degree + 360) % 180 == 90) {
            surfaceViewRatio = 1 / surfaceViewRatio;
        }
        int croppedHeight;
        int croppedWidth;

        // If the view is relatively wider than the source, the full width is kept and the height
        // is trimmed; otherwise the full height is kept. Example: view 2000x1000 gives ratio 2, so
        // for a 640x480 source 480*2=960 exceeds 640 and the crop is 640x320.
        if ((int) (sourceBitmapHeight * surfaceViewRatio) > sourceBitmapWidth) {
            croppedWidth = sourceBitmapWidth;
            croppedHeight = (int) (croppedWidth / surfaceViewRatio);
        } else {
            croppedHeight = sourceBitmapHeight;
            croppedWidth = (int) (croppedHeight * surfaceViewRatio);
        }
        // Centres the crop, e.g. y=(480-320)/2=80 above; integer division leaves any odd pixel at
        // the right or bottom.
        int x = (sourceBitmapWidth - croppedWidth) / 2;
        int y = (sourceBitmapHeight - croppedHeight) / 2;
        return Bitmap.createBitmap(inputBitmap, x, y, croppedWidth, croppedHeight);
    }

    /**
     * Reads only the first plane, since the analyzer is set to RGBA_8888 output, which is a single
     * interleaved plane.
     */
    private Bitmap toBitmap(Image image) {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStrides = planes[0].getPixelStride();
        int rowStrides = planes[0].getRowStride();
        // Bytes left at the end of each row after the visible pixels. Example: width 640, pixel
        // stride 4 and row stride 2688 give 128 bytes, which is 32 extra pixels, so the bitmap is
        // 672 wide.
        int rowPadding = rowStrides - pixelStrides * image.getWidth();

        // create bitmap
        Bitmap bitmap = Bitmap.createBitmap(
                image.getWidth() + rowPadding / pixelStrides,
                image.getHeight(), Bitmap.Config.ARGB_8888);
        // Each padded buffer row maps onto exactly one bitmap row because the width absorbs the
        // padding; the padding columns stay at the right edge.
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    /**
     * Cuts the ROI, given as fractions of the upright image, out of the frame and returns the
     * input unchanged when no ROI is set. For sideways frames the axes are swapped first. Example:
     * a 1920x1080 frame at 90 degrees with ROI (0.1, 0.2, 0.8, 0.5) crops left 384, top 108, size
     * 960x864, then rotates the result to 864x960.
     */
    private Bitmap interestedRegion(Bitmap origin, ROI roi, int degree) {
        if (roi == null) return origin;
        Bitmap interestedBitmap;
        boolean shouldRotate = ((degree + 360) % 180 == 90);
        if (shouldRotate) {
            interestedBitmap = Bitmap.createBitmap(
                    origin,
                    (int) (roi.y * origin.getWidth()),
                    (int) (roi.x * origin.getHeight()),
                    (int) (roi.height * origin.getWidth()),
                    (int) (roi.width * origin.getHeight()));
        } else {
            interestedBitmap = Bitmap.createBitmap(
                    origin,
                    (int) (roi.x * origin.getWidth()),
                    (int) (roi.y * origin.getHeight()),
                    (int) (roi.width * origin.getWidth()),
                    (int) (roi.height * origin.getHeight()));
        }
        if (shouldRotate) {
            Matrix m = new Matrix();
            m.postRotate(90);
            // A positive postRotate angle turns the crop clockwise so the region comes out upright
            // for the receiver.
            Bitmap rotatedBitmap = Bitmap.createBitmap(interestedBitmap, 0, 0, interestedBitmap.getWidth(), interestedBitmap.getHeight(), m, false);
            // destroy intermediate bitmap.
            interestedBitmap.recycle();
            return rotatedBitmap;
        } else {
            return interestedBitmap;
        }
    }

    /**
     * shutdownNow interrupts the worker, which ends an analyzer waiting for askForRelease; its
     * finally block still closes the frame. After this, postROI submissions are rejected by the
     * executor.
     */
    public void dispose() {
        if (mCameraProvider != null)
            mCameraProvider.unbindAll();
        if (null !=
                mCameraExecutor)
            mCameraExecutor.shutdownNow();
    }

    /**
     * Sets up preview and analysis asynchronously: this method returns before binding, and the
     * capabilities callback arrives later on the main thread.
     */
    public void bindView(@NonNull PreviewView previewView,
                         @NonNull LifecycleOwner lifecycleOwner,
                         @Nullable CameraCapabilitiesReadyCallback cameraCapabilitiesReadyCallback,
                         @Nullable PreviewImageListener listener) {
        try {
            CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIdList = cameraManager.getCameraIdList();
            // will always choose first
            cameraManager.getCameraCharacteristics(cameraIdList[0]);
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                    ProcessCameraProvider.getInstance(previewView.getContext());

            // Runs once the provider future completes, on the main executor, so binding and the
            // mCamera assignment happen on the main thread.
            cameraProviderFuture.addListener(new Runnable() {
                @Override
                public void run() {
                    lifecycleOwner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                        @Override
                        public void onDestroy(@NonNull LifecycleOwner owner) {
                            owner.getLifecycle().removeObserver(this);
                        }
                    });
                    Preview preview = new Preview.Builder().build();
                    ResolutionSelector resolutionSelector =
                           new ResolutionSelector.Builder().setResolutionFilter(
                            (supportedSizes, rotationDegrees) -> {
                                List<Size> sizesSmallerThanMinimum =
                                        new LinkedList<>();
                                for (Size size : supportedSizes) {
                                    int width = Math.min(size.getWidth(), size.getHeight());
                                    int height = Math.max(size.getWidth(), size.getHeight());
                                    if (width <= 1440 && height <= 1920) {
                                        sizesSmallerThanMinimum.add(size);
                                    }
                                }
                                // Sorts by descending area so the largest allowed size comes
                                // first, e.g. 1440x1920 (2764800) before 1920x1080 (2073600).
                                Collections.sort(sizesSmallerThanMinimum, Comparator.comparingInt(o -> -(o.getHeight() * o.getWidth())));
                                return sizesSmallerThanMinimum;
                            }).build();
                    ImageAnalysis imageAnalysis =
                            new ImageAnalysis.Builder()
                                    .setResolutionSelector(resolutionSelector)
                                    .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                                    .build();
                    // The analyzer runs on mCameraExecutor, the same thread that applies postROI,
                    // so reading mROI here needs no synchronization.
                    imageAnalysis.setAnalyzer(mCameraExecutor, image -> {
                        try {
                        Image rawImageFrame = image.getImage();
                        int rotationDegrees = image.getImageInfo().getRotationDegrees();
                        Bitmap imageBitmap = toBitmap(rawImageFrame);
                        // crop input image to view port
                        imageBitmap = cropInputByViewPort(imageBitmap,
                                previewView.getWidth(), previewView.getHeight(), rotationDegrees);
                        Bitmap rotatedBitmap = interestedRegion(imageBitmap, mROI, rotationDegrees);

                        // Reports the full frame size in upright orientation; a 90 or 270 degree
                        // frame swaps the sides, so a 1920x1080 frame is reported as 1080x1920.
                        Size originSize = new Size(image.getWidth(), image.getHeight());
                        if (((rotationDegrees + 360) % 180 == 90)) {
                            // interchange width and height due to a 90 degree rotation
                            originSize = new Size(image.getHeight(), image.getWidth());
                        }

                        final Size resultSize = originSize;
                        // A single-element array because the anonymous notifier can only capture
                        // effectively final locals; the wait loop checks this flag.
                        final boolean[] released = {false};

                        INotifier notifier = new INotifier() {
                            @Override
                            public void askForRelease() {
                                // Locks the notifier object itself, the same monitor the analyzer
                                // thread waits on.
                                synchronized (this) {
                                    released[0] = true;
                                    this.notifyAll();
                                }
                            }
                        };

                        if (listener != null) {
                            // hold the frame until the listener asks for release
                            synchronized (notifier) {
                                listener.onPreviewImageAvailable(rotatedBitmap, resultSize, notifier);
                                try {
                                    // Looping on the flag guards against spurious wakeups and
                                    // skips the wait when release already happened inside the
                                    // listener.
                                    while (!released[0]) {
                                        notifier.wait();
                                    }
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }

                        } finally {
                        // Closing returns the frame to CameraX so it can deliver the next one;
                        // without it analysis would stop.
                        image.close();
                        }
                    });

                    CameraSelector cameraSelector = new CameraSelector.Builder()
                            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                            .build();

                    try {
                        // get() does not block here, because this listener only runs after the
                        // future has completed.
                        ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                        mCameraProvider = cameraProvider;
                    } catch (ExecutionException | InterruptedException e) {
                        throw new RuntimeException();
                    }

                    // Clears use cases from an earlier bind, so calling bindView again replaces
                    // the old session.
                    mCameraProvider.unbindAll();
                    preview.setSurfaceProvider(previewView.getSurfaceProvider());
                    mCamera =
                            mCameraProvider.bindToLifecycle(lifecycleOwner,
                                    cameraSelector, preview, imageAnalysis);
                    CameraCapabilities capabilities = buildCapabilities(mCamera.getCameraInfo());
                    if (cameraCapabilitiesReadyCallback != null) {
                        cameraCapabilitiesReadyCallback.onCameraCapabilitiesReady(capabilities);
                    }
                }
            }, ContextCompat.getMainExecutor(mContext));
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

        /**
         * Reads only the flash flag from the bound camera's info, using the Builder's private
         * setter.
         */
        private CameraCapabilities buildCapabilities(@NonNull CameraInfo info) {
            boolean hasFlashUnit = (info.hasFlashUnit());
            return new CameraCapabilities.Builder()
                    .setFlashUnitVisibility(hasFlashUnit)
                    .build();
        }

    }
