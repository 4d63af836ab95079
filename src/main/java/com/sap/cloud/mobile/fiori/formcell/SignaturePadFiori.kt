/*
 * Lets a signature bitmap captured earlier be redrawn into the pad after a configuration change,
 * and still count as a signature. The restore method draws onto the pad's transparent bitmap. It
 * either copies the bitmap at the origin or offsets it from an anchor view after an orientation
 * change. If the view is not yet laid out, it waits for layout first. isEmpty combines the
 * superclass result with the mIsEmpty and restored flags, and setIsEmpty updates those flags and
 * notifies the stored listener.
 */
package com.sap.cloud.mobile.fiori.formcell

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver

import com.github.gcacace.signaturepad.view.ViewCompat
import com.github.gcacace.signaturepad.view.ViewTreeObserverCompat
import com.github.gcacace.signaturepad.views.SignaturePad
import com.sap.cloud.mobile.fiori.R

class SignaturePadFiori : SignaturePad {

    /**
     * Changed only by setIsEmpty; while true, isEmpty simply returns the superclass result.
     */
    private var mIsEmpty = false
    private var mOnSignedListener: SignaturePad.OnSignedListener? = null
    /**
     * Set after a bitmap is drawn in; setIsEmpty(true) clears it.
     */
    var restored: Boolean = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun restoreSignatureBitmapAfterConfigurationChange(
        signature: Bitmap,
        isOrientationChange: Boolean,
        anchor: View,
        isRtl: Boolean,
        xOffset: Float,
        yOffset: Float
    ) {
        // Before layout, the same call is retried from a one-shot global layout listener.
        if (ViewCompat.isLaidOut(this)) {
            val canvas = Canvas(transparentSignatureBitmap)
            if (isOrientationChange) {
                with(signature) {
                    // Places the bitmap above the anchor, e.g. top 400, bitmap height 100, anchor
                    // height 50, yOffset 0 gives 400 - 100 - 100 = 200.
                    val drawY = anchor.top - this.height - (anchor.height * 2) + yOffset
                    if (isRtl) {
                        // Right-to-left places the bitmap to the left of the anchor, one anchor
                        // width and the end margin away.
                        val drawX = anchor.left - anchor.width -
                            resources.getDimension(R.dimen.signature_capture_formcell_xmark_margin_end) -
                            this.width
                        canvas.drawBitmap(this, drawX, drawY, null)
                    } else {
                        val drawX = anchor.right + anchor.width +
                            resources.getDimension(R.dimen.signature_capture_formcell_xmark_margin_end) +
                            xOffset
                        canvas.drawBitmap(this, drawX, drawY, null)
                    }
                }
            } else {
                // An identity matrix draws the bitmap unscaled at the top-left corner.
                canvas.drawBitmap(signature, Matrix(), null)
            }
            // Notifies the listener through onSigned.
            setIsEmpty(false)
            restored = true
            invalidate()
        } else {
            // Retry once the view has been laid out
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed first so that each waiting request retries only once.
                    ViewTreeObserverCompat.removeOnGlobalLayoutListener(viewTreeObserver, this)
                    restoreSignatureBitmapAfterConfigurationChange(
                        signature,
                        isOrientationChange,
                        anchor,
                        isRtl,
                        xOffset,
                        yOffset
                    )
                }
            })
        }
    }

    override fun setOnSignedListener(listener: SignaturePad.OnSignedListener) {
        super.setOnSignedListener(listener)
        // Kept so setIsEmpty can notify the same listener.
        mOnSignedListener = listener
    }

    override fun isEmpty(): Boolean {
        val originalIsEmpty = super.isEmpty()
        // When mIsEmpty is true, the result is the superclass value; otherwise a restored
        // bitmap counts as a signature even though no strokes were recorded.
        if (originalIsEmpty && mIsEmpty) {
            return true
        } else if (!originalIsEmpty && mIsEmpty) {
            return false
        }
        // Reached when mIsEmpty is false, so an empty pad with a restored bitmap reports false.
        return originalIsEmpty && !restored
    }

    fun setIsEmpty(newValue: Boolean) {
        mIsEmpty = newValue
        if (newValue) {
            restored = false
        }
        mOnSignedListener?.let {
            if (newValue) it.onClear() else it.onSigned()
        }
    }
}
