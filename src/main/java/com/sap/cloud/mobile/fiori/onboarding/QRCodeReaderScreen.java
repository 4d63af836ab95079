/*
 * Hosts the QR-scanning layout and exposes its views to the caller. The constructor inflates the
 * layout into this view and caches a camera preview surface, a photo-library icon, a close icon
 * and a progress bar. Callers drive the preview through the SurfaceView and attach click listeners
 * to the two icons. initialize ignores its settings, so all behaviour comes from the caller.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sap.cloud.mobile.fiori.onboarding.ext.QRCodeReaderSettings;
import com.sap.cloud.mobile.onboarding.R;

/**
 * {@code QRCodeReaderScreen} is the screen with UI to scan QR.
 */
@Deprecated
public class QRCodeReaderScreen extends FrameLayout implements BaseScreen<QRCodeReaderSettings> {

    private SurfaceView surfaceView;
    private ImageView photoLibrary;
    private ImageView closeReader;
    private ProgressBar progressBar;

    /**
     * Each shorter constructor passes null attributes and zero style values on to the
     * four-argument one.
     */
    public QRCodeReaderScreen(Context context) {
        this(context, null);
    }

    public QRCodeReaderScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeReaderScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QRCodeReaderScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Inflating with this as the root puts the layout's children inside this view, so the
        // findViewById calls below can find them.
        inflate(context, R.layout.activity_qrcode_reader, this);
        surfaceView = findViewById(R.id.preview);
        photoLibrary = findViewById(R.id.photolibrary);
        closeReader = findViewById(R.id.close_reader);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * The returned surface is only a view; this class starts no camera on it.
     */
    public SurfaceView getSurfaceView() {
        return this.surfaceView;
    }

    public ImageView getPhotoLibrary() {
        return this.photoLibrary;
    }

    public ImageView getCloseReader() {
        return this.closeReader;
    }

    public ProgressBar getProgressBar() {return this.progressBar;}

    public void setPhotoLibraryButtonOnClickListener(OnClickListener listener) {
        photoLibrary.setOnClickListener(listener);
    }

    public void setCloseReaderButtonOnClickListener(OnClickListener listener) {
        closeReader.setOnClickListener(listener);
    }

    /**
     * The settings argument has no effect on the screen.
     */
    @Override
    public void initialize(QRCodeReaderSettings screenSettings) {

    }
}
