/*
 * Draws a stroked outline through the four corner points of a detected barcode on a
 * GraphicOverlay. The colour is chosen once at construction. A null validity flag uses the
 * overlay's general colour or white, while true or false picks the overlay's valid or invalid
 * colour. The stroke width also comes from the overlay, with 6 as the fallback.
 */
package com.sap.cloud.mobile.fiori.qrcode

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.google.mlkit.vision.barcode.common.Barcode

/**
 * A graphic to render a QR code overlay atop the camera image.
 */
internal class QRCodeOverlay internal constructor(
    overlay: GraphicOverlay,
    sizeData: GraphicOverlay.SizeData,
    val barcode: Barcode,
    isValid: Boolean?
) : GraphicOverlay.Graphic(overlay, sizeData) {

    private val rectPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    companion object {
        private var RECT_PAINT_COLOR: Int = Color.WHITE
        private var STROKE_WIDTH = 6.0f
    }

    /**
     * When isValid is non-null, the overlay's overlayValidColor or overlayInvalidColor must be
     * set, because the non-null assertion throws otherwise.
     */
    init {
        if (isValid == null) {
            rectPaint.color = overlay.overlayColor ?: RECT_PAINT_COLOR
        } else {
            rectPaint.color = if (isValid) {
                overlay.overlayValidColor!!
            } else {
                overlay.overlayInvalidColor!!
            }
        }
        rectPaint.style = Paint.Style.STROKE
        rectPaint.strokeWidth = overlay.overlayStrokeWidth ?: STROKE_WIDTH
    }

    private val path = Path()
    /**
     * Each corner is mapped from image coordinates to view coordinates by transformX and
     * transformY. The path then closes by returning to the first corner. If cornerPoints is null,
     * nothing is drawn.
     */
    override fun draw(canvas: Canvas) {
        barcode.cornerPoints?.let { cornerPoint ->
            val x0 = transformX(cornerPoint[0].x)
            val y0 = transformY(cornerPoint[0].y)
            val x1 = transformX(cornerPoint[1].x)
            val y1 = transformY(cornerPoint[1].y)
            val x2 = transformX(cornerPoint[2].x)
            val y2 = transformY(cornerPoint[2].y)
            val x3 = transformX(cornerPoint[3].x)
            val y3 = transformY(cornerPoint[3].y)


            path.moveTo(x0.toFloat(), y0.toFloat())
            path.lineTo(x1.toFloat(), y1.toFloat())
            path.lineTo(x2.toFloat(), y2.toFloat())
            path.lineTo(x3.toFloat(), y3.toFloat())
            path.lineTo(x0.toFloat(), y0.toFloat())

            canvas?.drawPath(path, rectPaint)
        }
    }

}
