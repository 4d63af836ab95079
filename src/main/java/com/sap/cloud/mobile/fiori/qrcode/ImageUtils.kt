package com.sap.cloud.mobile.fiori.qrcode

import android.content.Context
import android.graphics.RectF

internal class ImageUtils(val context: Context) {

    /**
     * Convert the bounding box from preview to original image coordinates
     * @param rectF - bounding box in preview coordinates
     * */
    fun transformPreviewToImage(rectF: RectF, sizeData: GraphicOverlay.SizeData): RectF {
        val rect = RectF()
        // Inverse of the center-crop mapping: a single scale for both axes plus the crop offset.
        val previewWidth = sizeData.previewSize.width.toFloat()
        val previewHeight = sizeData.previewSize.height.toFloat()
        val imageWidth = sizeData.imageSize.width.toFloat()
        val imageHeight = sizeData.imageSize.height.toFloat()
        val scale = maxOf(previewWidth / imageWidth, previewHeight / imageHeight)
        val offsetX = (imageWidth * scale - previewWidth) / 2f
        val offsetY = (imageHeight * scale - previewHeight) / 2f
        rect.left = (rectF.left + offsetX) / scale
        rect.top = (rectF.top + offsetY) / scale
        rect.right = (rectF.right + offsetX) / scale
        rect.bottom = (rectF.bottom + offsetY) / scale
        return rect
    }

}
