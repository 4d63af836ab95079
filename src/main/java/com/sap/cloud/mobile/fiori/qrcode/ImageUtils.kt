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
        // Plain per-axis rescaling with no offset, unlike Graphic.transformX which applies
        // center-crop scale and offset. For preview width 1080 and image width 480, left 540 maps
        // to 240.
        rect.left = rectF.left / sizeData.previewSize.width * sizeData.imageSize.width
        rect.top = rectF.top / sizeData.previewSize.height * sizeData.imageSize.height
        rect.right = rectF.right / sizeData.previewSize.width * sizeData.imageSize.width
        rect.bottom = rectF.bottom / sizeData.previewSize.height * sizeData.imageSize.height
        return rect
    }

}
