package com.sap.cloud.mobile.fiori.formcell

import android.graphics.Bitmap
import java.util.Date

/**
 * The value of a [SignatureCaptureFormCell]: the signature image (with the watermark, x-mark and
 * underline that the cell's bitmap mode asks for), the watermark title, the time of signing, and
 * whether the pad was signed at all. An unsigned pad gives an invalid info without a bitmap.
 */
class SignatureInfo(
    /** The signature image, or null when nothing was signed. */
    val bitmap: Bitmap?,
    /** The watermark title the cell was given. */
    val title: String?,
    /** When the signature was drawn, or null when nothing was signed. */
    val date: Date?,
    /** True when the pad holds a signature. */
    val isValid: Boolean
)
