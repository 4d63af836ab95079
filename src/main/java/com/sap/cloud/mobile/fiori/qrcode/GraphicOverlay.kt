/*
 * A view layered over the camera preview that draws graphics placed in image coordinates. add,
 * remove and clear share the lock that onDraw holds. This keeps the list from changing mid-draw.
 * add does not redraw and drops graphics while isPause is true. Each Graphic maps image
 * coordinates with a center-crop scale, which is the larger of the two preview/image ratios, and
 * splits the overflow evenly as a negative offset.
 */
package com.sap.cloud.mobile.fiori.qrcode

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Size
import android.view.View

internal class GraphicOverlay constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val obj = Any()
    private val graphics = mutableListOf<Graphic>()

    abstract class Graphic(private val overlay: GraphicOverlay, private val sizeData: SizeData) {

        abstract fun draw(canvas: Canvas)

        fun transformX(x: Int): Int {
            // For example, take a 640x480 image on a 1080x1920 preview. The scale is max(1.6875,
            // 4.0) = 4.0 and xOffset = (1080 - 2560) / 2 = -740, so x = 320 maps to 540, the
            // preview center.
            val xOffset = (sizeData.previewSize.width - sizeData.imageSize.width * calculateScale()) / 2
            return (x * calculateScale() + xOffset).toInt()
        }

        fun transformY(y: Int): Int {
            val yOffset = (sizeData.previewSize.height - sizeData.imageSize.height * calculateScale()) / 2
            return (y * calculateScale() + yOffset).toInt()
        }

        fun postInvalidate() {
            overlay.postInvalidate()
        }

        private fun calculateScale(): Float {
            val scaleWidth = sizeData.previewSize.width.toFloat() / sizeData.imageSize.width
            val scaleHeight = sizeData.previewSize.height.toFloat() / sizeData.imageSize.height
            return scaleWidth.coerceAtLeast(scaleHeight)
        }
    }

    fun clear() {
        synchronized(obj) {
            graphics.clear()
        }
        postInvalidate()
    }

    fun add(graphic: Graphic) {
        synchronized(obj) {
            // This does not call postInvalidate, so the new graphic appears only on the next
            // redraw.
            if (!isPause)
                graphics.add(graphic)
        }
    }

    fun remove(graphic: Graphic) {
        synchronized(obj) {
            graphics.remove(graphic)
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(obj) {
            for (graphic in graphics) {
                graphic.draw(canvas)
            }
        }
    }
    class SizeData(val imageSize: Size, val previewSize: Size)

    var overlayStrokeWidth: Float? = null
    var overlayValidColor: Int? = null
    var overlayInvalidColor: Int? = null
    var overlayColor: Int? = null
    var isPause: Boolean = false
}
