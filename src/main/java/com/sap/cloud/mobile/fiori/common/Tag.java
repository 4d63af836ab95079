package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

import com.sap.cloud.mobile.fiori.R;

/**
 * Custom Tag view
 *
 */
public class Tag extends AppCompatTextView {

    /**
     * Constructs a new {@link Tag}
     */
    public Tag(Context context) {
        this(context, null);
    }

    /**
     * Constructs a new {@link Tag}
     */
    public Tag(Context context, AttributeSet attrs) {
        // Using the default TextView style attribute lets theme-level TextView styling apply to
        // tags.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * Constructs a new {@link Tag}.
     */
    public Tag(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The rounded background is only a default; a background set by XML or style is kept.
        if (getBackground() == null){
            setBackgroundResource(R.drawable.roundrect);
        }
        int horizontalPadding = (int)getResources().getDimension(R.dimen.object_header_tag_padding_horizontal);
        // Horizontal padding is at least the tag dimension, and larger explicit values are kept.
        // Vertical padding is always forced to 0.
        setPadding(Math.max(horizontalPadding, getPaddingLeft()), 0, Math.max(horizontalPadding, getPaddingRight()), 0);

        // Either value means no line-count cap was configured. Only then is the tag made
        // single-line; an explicit cap stays.
        if (getMaxLines() == -1 || getMaxLines() == Integer.MAX_VALUE)  {
            setLines(1);
        }
        // Truncation at the end is applied only when no ellipsize mode was set.
        if (getEllipsize() == null) {
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Applies the given {@code color} as a color filter to this tag's background, if it has one.
     * @param color the color to apply
     */
    public void setTint(@ColorInt int color) {
        // Without a background this does nothing.
        if (this.getBackground() != null) {
            this.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
        }
    }
}
