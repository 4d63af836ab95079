/*
 * Groups everything a SignatureCaptureInline needs to restore itself into one immutable object.
 * Its fields are all public and final, so a reader takes the object from the view model by id and
 * reads the fields directly. Next to the four bitmaps it records the configuration in force when
 * it was stored (landscape and night mode), together with the scrim, cancel-button and submitted
 * flags.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.graphics.Bitmap;

/**
 * The state of one {@link SignatureCaptureInline} that outlives a configuration change, kept in
 * {@link SignatureCaptureInlineViewModel} under the cell's view id.
 *
 * The signature is held in both pen colours ({@link #lightBitmap} drawn with the light-mode pen,
 * {@link #darkBitmap} with the night-mode pen), so that it can be put back after a switch between
 * light and night mode; the cropped copies are used after a change of orientation.
 */
public class SignatureInlineUIState {
    /** View id of the cell the state belongs to. */
    public final int id;
    /** Signature in the light-mode pen colour, or null. */
    public final Bitmap lightBitmap;
    /** Signature in the night-mode pen colour, or null. */
    public final Bitmap darkBitmap;
    /** Whether the scrim covered the cell. */
    public final boolean isScrimEnabled;
    /** Whether the cell used a cancel button. */
    public final boolean isUsingCancelButton;
    /** Signature cropped to its strokes, in the light-mode pen colour, or null. */
    public final Bitmap lightBitmapCropped;
    /** Signature cropped to its strokes, in the night-mode pen colour, or null. */
    public final Bitmap darkBitmapCropped;
    /** Whether the signature had been saved (submitted). */
    public final boolean isSubmitted;
    /** Whether the screen was in landscape when the state was stored. */
    public final boolean isLandscape;
    /** Whether night mode was on when the state was stored. */
    public final boolean isNightMode;

    /**
     * Takes every field in declaration order. Each bitmap reference is stored as given, without
     * copying, so the bitmaps stay shared with the caller that passed them. Any of the four
     * bitmaps may be null.
     */
    public SignatureInlineUIState(int id, Bitmap lightBitmap, Bitmap darkBitmap, boolean isScrimEnabled,
                                  boolean isUsingCancelButton, Bitmap lightBitmapCropped, Bitmap darkBitmapCropped,
                                  boolean isSubmitted, boolean isLandscape, boolean isNightMode) {
        this.id = id;
        this.lightBitmap = lightBitmap;
        this.darkBitmap = darkBitmap;
        this.isScrimEnabled = isScrimEnabled;
        this.isUsingCancelButton = isUsingCancelButton;
        this.lightBitmapCropped = lightBitmapCropped;
        this.darkBitmapCropped = darkBitmapCropped;
        this.isSubmitted = isSubmitted;
        this.isLandscape = isLandscape;
        this.isNightMode = isNightMode;
    }
}
