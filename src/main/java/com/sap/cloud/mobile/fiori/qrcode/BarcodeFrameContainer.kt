/*
 * Draws four corner marks around a centred square and, while animated, a horizontal line that
 * sweeps up and down inside it. setPreviewSize must come first: it records the preview size, which
 * onMeasure then uses as the view's size, and fills frameRect, which onDraw needs before it draws
 * anything. startAnimation and cancelAnimation own the one ValueAnimator. Each animation frame
 * writes lineFraction and invalidates, and onDraw turns that fraction into the line's y inside
 * frameRect.
 */
package com.sap.cloud.mobile.fiori.qrcode

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * The square frame drawn in the middle of the QR code preview, with a scan line that runs up and
 * down inside it while scanning. It lies over the preview at the same origin, so [frameRect] is in
 * the preview's coordinates; in single mode only barcodes inside it are taken.
 */
class BarcodeFrameContainer(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    companion object {
        /** Side of the frame as a part of the preview's shorter side. */
        private const val FRAME_RATIO = 0.6f
        /** Length of the frame's corner marks as a part of its side. */
        private const val CORNER_RATIO = 0.15f
        /**
         * Converted to pixels through the screen density in framePaint.
         */
        private const val STROKE_WIDTH_DP = 4f
        /**
         * Time for one sweep from top to bottom; with REVERSE, the way back takes as long again.
         */
        private const val SCAN_DURATION_MS = 2000L
    }

    private val density = context.resources.displayMetrics.density
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        // For example, at density 2.5 the stroke is 10 px.
        strokeWidth = STROKE_WIDTH_DP * density
        // Square caps stretch each mark by half the stroke width past its ends, so the two marks
        // meeting at a corner close it with no notch.
        strokeCap = Paint.Cap.SQUARE
    }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        // The scan line is half as thick as the corner marks.
        strokeWidth = STROKE_WIDTH_DP * density / 2
    }
    /**
     * Both stay 0 until setPreviewSize, and while either is 0, onMeasure falls back to the default
     * measuring.
     */
    private var previewWidth = 0
    private var previewHeight = 0
    private var animator: ValueAnimator? = null
    /** Position of the scan line, 0 at the frame's top and 1 at its bottom; null while not animating. */
    private var lineFraction: Float? = null

    /** The frame, in the preview's coordinates; empty until the preview size is known. */
    val frameRect = RectF()

    /**
     * Sizes the container to the preview and centres the frame in it.
     */
    fun setPreviewSize(width: Int, height: Int) {
        previewWidth = width
        previewHeight = height
        // For a 1080x1920 preview the side is 1080 * 0.6 = 648, left is (1080 - 648) / 2 = 216 and
        // top is (1920 - 648) / 2 = 636, so the frame runs from (216, 636) to (864, 1284).
        val side = minOf(width, height) * FRAME_RATIO
        val left = (width - side) / 2
        val top = (height - side) / 2
        frameRect.set(left, top, left + side, top + side)
        // The measured size depends on the preview size, so a new layout pass is needed, and
        // invalidate redraws the frame at its new place.
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (previewWidth > 0 && previewHeight > 0) {
            // resolveSize keeps the parent's limits: an exact spec wins, and an at-most spec caps
            // the preview size.
            setMeasuredDimension(resolveSize(previewWidth, widthMeasureSpec), resolveSize(previewHeight, heightMeasureSpec))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Starts the scan line.
     */
    fun startAnimation() {
        // Cancels any running animator first, so two animators never write lineFraction at once.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = SCAN_DURATION_MS
            // Runs 0 to 1 and then 1 back to 0 forever, so the line bounces between the frame's
            // edges until cancelAnimation.
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            interpolator = LinearInterpolator()
            addUpdateListener {
                // The cast holds because ofFloat animates Float values.
                lineFraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    /**
     * Stops the scan line.
     */
    fun cancelAnimation() {
        animator?.cancel()
        animator = null
        // Clearing the fraction hides the line on the next draw.
        lineFraction = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // frameRect is empty until setPreviewSize runs, so nothing is drawn before then.
        if (frameRect.isEmpty) {
            return
        }
        // For a 648 px frame each mark is 648 * 0.15 = 97.2 px long.
        val corner = frameRect.width() * CORNER_RATIO
        with(frameRect) {
            // Two marks per corner, one horizontal and one vertical, each starting at the corner
            // itself.
            canvas.drawLine(left, top, left + corner, top, framePaint)
            canvas.drawLine(left, top, left, top + corner, framePaint)
            canvas.drawLine(right - corner, top, right, top, framePaint)
            canvas.drawLine(right, top, right, top + corner, framePaint)
            canvas.drawLine(left, bottom, left + corner, bottom, framePaint)
            canvas.drawLine(left, bottom - corner, left, bottom, framePaint)
            canvas.drawLine(right - corner, bottom, right, bottom, framePaint)
            canvas.drawLine(right, bottom - corner, right, bottom, framePaint)
            lineFraction?.let {
                // For a frame with top 636 and height 648, a fraction of 0.5 puts the line at y =
                // 960.
                val y = top + height() * it
                canvas.drawLine(left, y, right, y, linePaint)
            }
        }
    }
}
