/*
 * Shows a progress bar with an optional text label, both inflated into this frame at construction.
 * updateProgressDescription controls the label's text and the visibility of both views together.
 */
package com.sap.cloud.mobile.fiori.onboarding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.sap.cloud.mobile.onboarding.databinding.ScreenSimpleProgressBinding

/**
 * Simple Progress screen with a progress bar and an optional textView label that describes the progress status.
 */
class SimpleProgressScreen @JvmOverloads constructor (context: Context, attributeSet: AttributeSet? = null,
                                                      defaultAttr: Int = 0, defaultStyle: Int = 0)
    : FrameLayout(context, attributeSet, defaultAttr, defaultStyle) {

    private val binding = ScreenSimpleProgressBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * A null or empty message hides both the label and the bar as INVISIBLE, keeping their space;
     * any other message shows both with the text.
     */
    fun updateProgressDescription(message: String? = null){
        binding.progressDescription.visibility = if (message.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        binding.simpleProgressbar.visibility = if (message.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        binding.progressDescription.text = message ?: ""
    }
}
