/*
 * Runs the camera and turns its frames into scan results. attachWithLifeCycleOwner resolves the
 * CameraX provider asynchronously and binds a preview and an analysis use case on the main thread.
 * Each frame then reaches analyze on a single-thread executor, which throttles and rotates it and
 * posts it to the main thread for QRCodeDetector. The detector's callback feeds
 * onBarcodesDetected, which filters by mode and hands results to block. The volatile isScanning
 * flag is shared between the two threads and gates both ends of this path. block being null marks
 * the preview as stopped, and stop undoes everything attach and the first frame set up.
 */
package com.sap.cloud.mobile.fiori.qrcode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.hardware.camera2.CaptureRequest
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.widget.FrameLayout
import androidx.camera.camera2.interop.Camera2Interop
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The camera preview of [QRCodeReaderScreen]. It binds a CameraX preview and an image analysis to
 * a lifecycle owner, hands each analysed frame (at most one per [QRCodeConfig.scanInterval]) to
 * [QRCodeDetector], and passes the barcodes found on to the screen:
 * - single mode: the first barcode inside the center frame (when one is set) whose value the
 *   validator accepts; scanning then pauses until [reStartScan];
 * - multi mode: every barcode of the frame, each outlined on the overlay in the valid or invalid
 *   colour;
 * - image mode: the barcodes together with the frame's image; scanning then pauses.
 */
class QRCodePreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Colours and stroke width of the outlines drawn around barcodes in multi mode: [overlayColor]
     * without a validator, [validColor] / [invalidColor] by the validator's answer.
     */
    class OverlayModel(
        val overlayColor: Int,
        val strokeWidth: Float,
        val validColor: Int,
        val invalidColor: Int
    )

    /**
     * Child order matters: the preview is added first and the outline overlay second, so outlines
     * are drawn above the camera image.
     */
    private val previewView = PreviewView(context)
    private val graphicOverlay = GraphicOverlay(context)
    /**
     * Maps the center frame's rectangle from preview coordinates to image coordinates for single
     * mode.
     */
    private val imageUtils = ImageUtils(context)

    /**
     * Null before attach and after stop; both the posted frame handler and onBarcodesDetected
     * return early when it is null.
     */
    private var block: ((QRCodeScanResult) -> Unit)? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var analysisExecutor: ExecutorService? = null
    private var orientationListener: OrientationEventListener? = null
    private var centerFrame: BarcodeFrameContainer? = null
    /**
     * QRCodeDetector's format is set once, on the first frame after attach, and the detector is
     * stopped in stop only if that happened.
     */
    private var detectorStarted = false
    private var flashOn = false
    /**
     * Elapsed-realtime time of the last frame let through; 0 lets the next frame pass at once.
     */
    private var lastAnalyzedAt = 0L

    /** Set to false by a detection in single or image mode and by [stopScan]; may change off the UI thread. */
    @Volatile
    private var isScanning = false

    /** Outline colours and width for multi mode. */
    var overlayModel: OverlayModel? = null
        set(value) {
            field = value
            graphicOverlay.overlayColor = value?.overlayColor
            graphicOverlay.overlayStrokeWidth = value?.strokeWidth
            graphicOverlay.overlayValidColor = value?.validColor
            graphicOverlay.overlayInvalidColor = value?.invalidColor
        }

    /**
     * The scan settings; the preview resolution and focus apply when the camera is attached, the
     * barcode format when the first frame is analysed.
     */
    var codeConfig: QRCodeConfig = QRCodeConfig.Builder().setBarCodeFormat(Barcode.FORMAT_QR_CODE).build()

    /** Optional check of a barcode's value; without one every value is accepted. */
    var barCodeValidator: QRCodeReaderScreen.BarCodeValidator? = null

    init {
        addView(previewView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(graphicOverlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Starts the camera for the lifecycle owner and scanning; each result goes to [block].
     */
    fun attachWithLifeCycleOwner(lifecycleOwner: LifecycleOwner, block: (QRCodeScanResult) -> Unit) {
        this.block = block
        // Resets the throttle so the first frame after attaching is analysed without waiting a
        // full interval.
        lastAnalyzedAt = 0L
        graphicOverlay.isPause = false
        isScanning = true
        // CameraX fails here when no camera implementation is configured, and in the future when the
        // camera cannot be opened; either way scanning stays without frames.
        val providerFuture = try {
            // Failing here returns before any use case is bound, so no frames ever arrive.
            ProcessCameraProvider.getInstance(context)
        } catch (e: IllegalStateException) {
            logger.error("Unable to start the camera: ${e.message}")
            return
        }
        // The listener runs on the main executor, so bindCamera and its bindToLifecycle call
        // happen on the main thread, as CameraX requires.
        providerFuture.addListener({
            try {
                // get() rethrows a failed provider future as an exception, and that is caught and
                // logged below.
                bindCamera(providerFuture.get(), lifecycleOwner)
            } catch (e: Exception) {
                logger.error("Unable to start the camera: ${e.message}")
            }
        }, ContextCompat.getMainExecutor(context))
    }

    private fun bindCamera(provider: ProcessCameraProvider, lifecycleOwner: LifecycleOwner) {
        val resolution = codeConfig.previewResolution
        val previewBuilder = Preview.Builder()
        // Without a configured resolution CameraX picks its own; the same applies to the analysis
        // below.
        resolution?.let { previewBuilder.setTargetResolution(it) }
        if (!codeConfig.isAutoFocus) {
            // Turns autofocus off through a Camera2 capture option when the config asks for fixed
            // focus.
            Camera2Interop.Extender(previewBuilder)
                .setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF)
        }
        val preview = previewBuilder.build()
        preview.setSurfaceProvider(previewView.surfaceProvider)

        val analysisBuilder = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
        resolution?.let { analysisBuilder.setTargetResolution(it) }
        val analysis = analysisBuilder.build()
        // The analyzer gets its own thread, so frame copying and rotation stay off the main
        // thread.
        val executor = Executors.newSingleThreadExecutor()
        analysis.setAnalyzer(executor) { imageProxy -> analyze(imageProxy) }

        // Removes whatever use cases were bound before, so a repeated attach does not bind twice.
        provider.unbindAll()
        // Throws when there is no back camera or it cannot be bound; the catch in the listener
        // logs that.
        camera = provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
        cameraProvider = provider
        imageAnalysis = analysis
        analysisExecutor = executor
    }

    /**
     * Turns a camera frame upright and hands it to the detector; frames come faster than the scan
     * interval and while scanning is paused are dropped.
     */
    private fun analyze(imageProxy: ImageProxy) {
        val now = SystemClock.elapsedRealtime()
        // With a scanInterval of 500 ms, a frame at 1300 ms after one taken at 1000 ms is dropped
        // (300 < 500), while one at 1500 ms is analysed.
        if (!isScanning || now - lastAnalyzedAt < codeConfig.scanInterval) {
            // Every frame must be closed, even a dropped one, or CameraX delivers no further
            // frames.
            imageProxy.close()
            return
        }
        lastAnalyzedAt = now
        val rotation = imageProxy.imageInfo.rotationDegrees
        // The bitmap is copied out first, so the proxy can be closed straight away and the camera
        // can go on.
        val frame = imageProxy.toBitmap()
        imageProxy.close()
        val upright = if (rotation == 0) {
            frame
        } else {
            val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
            // Rotating by rotationDegrees makes the image upright; at 90 or 270 degrees width and
            // height swap, so a 640x480 frame becomes 480x640.
            Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, matrix, true)
        }
        // The upright size is what the overlay and the frame mapping scale against.
        val imageSize = Size(upright.width, upright.height)
        // Detection and everything after it run on the main thread, where block, the overlay and
        // detectorStarted are used.
        post {
            if (block == null) {
                // Stopped in the meantime.
                return@post
            }
            // The detector is set up for the configured format when the first frame arrives; a
            // format of 0 filters nothing.
            if (!detectorStarted) {
                QRCodeDetector.barcodeFormat =
                    if (codeConfig.barcodeFormat == 0) Barcode.FORMAT_ALL_FORMATS else codeConfig.barcodeFormat
                detectorStarted = true
            }
            // Rotation 0 because the bitmap has already been turned upright.
            QRCodeDetector.detectImages(InputImage.fromBitmap(upright, 0)) { barcodes ->
                onBarcodesDetected(barcodes, imageSize, upright)
            }
        }
    }

    /**
     * Handles the barcodes the detector found in one frame of [imageSize] (the frame's image is
     * [bitmap]) and passes the result on, as the modes of [codeConfig] say.
     */
    fun onBarcodesDetected(barcodes: List<Barcode>, imageSize: Size, bitmap: Bitmap?) {
        // A frame still in flight when stop ran finds block null here and is ignored.
        val block = this.block ?: return
        // A result for a frame analysed before scanning paused, for example after a single-mode
        // hit, is discarded.
        if (!isScanning) {
            return
        }
        // Pairs the image size with this view's size so outlines and the center frame can be
        // mapped between them.
        val sizeData = GraphicOverlay.SizeData(imageSize, Size(width, height))
        val validator = barCodeValidator
        // Image mode takes precedence when both multi and image mode are set, since it is checked
        // first below.
        if (codeConfig.supportMultiMode || codeConfig.supportImageMode) {
            graphicOverlay.clear()
            for (barcode in barcodes) {
                // Passes null as the validity when there is no validator, which makes the overlay
                // use its plain colour.
                graphicOverlay.add(QRCodeOverlay(graphicOverlay, sizeData, barcode, validator?.isValid(barcode.rawValue)))
            }
            // postInvalidate works from any thread and redraws the outlines on the next frame.
            graphicOverlay.postInvalidate()
            // An empty frame only clears the old outlines and produces no result.
            if (barcodes.isEmpty()) {
                return
            }
            if (codeConfig.supportImageMode) {
                // Scanning pauses before the callback, so frames already in flight are dropped at
                // the check above.
                isScanning = false
                block(QRCodeScanResult.Builder().setBarcodeList(barcodes).setBitmap(bitmap).build())
            } else {
                // Multi mode keeps scanning, so every frame that holds barcodes yields a new
                // result.
                block(QRCodeScanResult.Builder().setBarcodeList(barcodes).build())
            }
            return
        }

        // Single mode: only a barcode whose centre lies inside the center frame counts.
        val frameRect = centerFrame?.frameRect?.let { imageUtils.transformPreviewToImage(it, sizeData) }
        val barcode = barcodes.firstOrNull { barcode ->
            val box = barcode.boundingBox
            // With a center frame set, a barcode without a bounding box never counts.
            val inFrame = frameRect == null || (box != null && frameRect.contains(box.exactCenterX(), box.exactCenterY()))
            // The comparison with false accepts a value when there is no validator (null != false)
            // or when the validator returns true.
            inFrame && !barcode.rawValue.isNullOrEmpty() && validator?.isValid(barcode.rawValue) != false
        } ?: return
        // Pauses before the callback so later frames are dropped, and stops the scan line to show
        // the hit.
        isScanning = false
        centerFrame?.cancelAnimation()
        block(QRCodeScanResult.Builder().setBarcode(barcode).build())
    }

    /**
     * Sets the frame in the middle of the preview that single-mode barcodes must lie in, and starts
     * its animation while scanning.
     */
    fun setCenterBarcodeFrame(frame: BarcodeFrameContainer) {
        centerFrame = frame
        // While paused, the frame is kept but its animation is not started.
        if (isScanning) {
            frame.startAnimation()
        }
    }

    /**
     * Scans again after a detection or [stopScan].
     */
    fun reStartScan() {
        // Resets the throttle so the next frame is analysed at once.
        lastAnalyzedAt = 0L
        graphicOverlay.isPause = false
        graphicOverlay.clear()
        isScanning = true
    }

    /**
     * Pauses scanning; the camera keeps running. Can be called from any thread.
     */
    fun stopScan() {
        isScanning = false
        // Tells the overlay it is paused and clears the outlines.
        graphicOverlay.isPause = true
        graphicOverlay.clear()
    }

    /**
     * Stops scanning, releases the camera and the detector.
     */
    fun stop() {
        // Scanning stops first, so in-flight frames are dropped before block is cleared and the
        // camera is released.
        stopScan()
        block = null
        orientationListener?.disable()
        orientationListener = null
        // The analyzer is removed before unbinding, so no new frame reaches the executor that is
        // about to shut down.
        imageAnalysis?.clearAnalyzer()
        imageAnalysis = null
        cameraProvider?.unbindAll()
        cameraProvider = null
        camera = null
        // shutdown lets a frame already being analysed finish, and its posted result then finds
        // block null.
        analysisExecutor?.shutdown()
        analysisExecutor = null
        flashOn = false
        if (detectorStarted) {
            // The detector is stopped only if it was set up, so stop without any frame having
            // arrived leaves it alone.
            QRCodeDetector.stop()
            detectorStarted = false
        }
    }

    /** @return true while the torch is on */
    fun getFlashStatus(): Boolean = flashOn

    /** Turns the torch on. */
    fun toggleFlashOn() {
        // Without a bound camera nothing happens, and flashOn stays as it was.
        camera?.let {
            it.cameraControl.enableTorch(true)
            flashOn = true
        }
    }

    /** Turns the torch off. */
    fun toggleFlashOff() {
        // flashOn is cleared even when no camera is bound.
        camera?.cameraControl?.enableTorch(false)
        flashOn = false
    }

    /**
     * Keeps the analysed frames' rotation in step with the device's orientation.
     */
    fun enableOrientationListener() {
        if (orientationListener == null) {
            orientationListener = object : OrientationEventListener(context) {
                override fun onOrientationChanged(orientation: Int) {
                    // The listener reports unknown when the device lies flat, and the last
                    // rotation is then kept.
                    if (orientation == ORIENTATION_UNKNOWN) {
                        return
                    }
                    // Device degrees run clockwise while Surface rotations run counter-clockwise:
                    // 100 gives ROTATION_270, 180 gives ROTATION_180, and 350 falls into the else
                    // branch as ROTATION_0.
                    imageAnalysis?.targetRotation = when (orientation) {
                        in 45 until 135 -> Surface.ROTATION_270
                        in 135 until 225 -> Surface.ROTATION_180
                        in 225 until 315 -> Surface.ROTATION_90
                        else -> Surface.ROTATION_0
                    }
                }
            }
        }
        // The listener is created once and enabled again on each call; stop disables and drops it.
        orientationListener?.enable()
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(QRCodePreview::class.java)
    }
}
