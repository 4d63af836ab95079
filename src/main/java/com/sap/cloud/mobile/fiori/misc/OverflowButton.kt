/*
 * A Material icon button set up as an overflow control. Its init block reads the OverflowButton
 * styled attributes, falling back to the vertical-more icon, the icon-button background, the image
 * tint and the overflow width and height. It then applies them and makes the view clickable. The
 * typed array is recycled in finally, so it is released even if a lookup throws.
 */
package com.sap.cloud.mobile.fiori.misc

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.res.ResourcesCompat

import com.google.android.material.button.MaterialButton
import com.sap.cloud.mobile.fiori.R

open class OverflowButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.materialIconButtonStyle
) : MaterialButton(context, attrs, defStyle) {

    init {
        // defStyle is a theme attribute resolved to the icon-button style, so its values apply
        // unless attrs override them.
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.OverflowButton,
            defStyle,
            0
        )
        try {
            // An id is generated only when the layout gave none, so an id set in the layout is
            // never replaced.
            if (id == NO_ID)
                id = generateViewId()

            val icon = typedArray.getResourceId(R.styleable.OverflowButton_overflowIcon, R.drawable.ic_sap_icon_more_vertical)
            val background = typedArray.getResourceId(R.styleable.OverflowButton_overflowBackground, R.drawable.material_icon_button_background)
            val backgroundTint = typedArray.getResourceId(R.styleable.OverflowButton_overflowBackgroundTint, R.color.image_tint)
            this.icon = ResourcesCompat.getDrawable(resources, icon, context.theme)
            this.background = ResourcesCompat.getDrawable(resources,  background, context.theme)
            this.backgroundTintList = ResourcesCompat.getColorStateList(resources, backgroundTint, context.theme)
            // The fallback width and height are cut to whole pixels by toInt(), while
            // getDimensionPixelSize rounds values from attributes.
            this.width = typedArray.getDimensionPixelSize(R.styleable.OverflowButton_overflowWidth, resources.getDimension(R.dimen.overflow_button_width).toInt())
            this.height = typedArray.getDimensionPixelSize(R.styleable.OverflowButton_overflowHeight, resources.getDimension(R.dimen.overflow_button_height).toInt())
            this.insetBottom = typedArray.getDimensionPixelSize(R.styleable.OverflowButton_overflowInsetBottom, 0)
            this.insetTop = typedArray.getDimensionPixelSize(R.styleable.OverflowButton_overflowInsetTop, 0)
            this.iconPadding = typedArray.getDimensionPixelSize(R.styleable.OverflowButton_overflowIconPadding, 0)
            // Padding is zeroed, so the button's size comes only from the width, height and insets
            // set above.
            setPaddingRelative(0,0,0,0)
            this.iconGravity = ICON_GRAVITY_TEXT_TOP
            isClickable = true
        } finally {
            typedArray.recycle()
        }
    }
}
