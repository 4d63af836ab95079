/*
 * Draws a horizontal rule one dp thick, never thinner than one pixel, in the theme's section
 * divider colour, falling back to the list border colour. Measuring asks for the padding plus the
 * line's thickness. Drawing fills one rectangle of that thickness, starting below the top padding
 * and spanning the width less the side paddings.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

/**
 * The row that separates two sections of form cells: a one dp line in the section divider colour,
 * drawn between the horizontal paddings. Its height is the line plus the vertical paddings.
 */
public class SeparatorFormCell extends View {

    private final Paint mPaint = new Paint();
    private final int mThickness;

    public SeparatorFormCell(Context context) {
        super(context);
        // Math.max keeps the line at one pixel where one dp converts to zero pixels.
        mThickness = Math.max(1, Utility.dpToPx(1));
        mPaint.setColor(MaterialColors.getColor(context, R.attr.sap_fiori_color_section_divider,
                context.getResources().getColor(R.color.sap_ui_list_border_color, null)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets an EXACTLY spec win and caps the height at an AT_MOST limit; otherwise
        // the height is top padding plus thickness plus bottom padding, e.g. 8 + 3 + 8 = 19 px.
        int height = resolveSize(getPaddingTop() + mThickness + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getPaddingTop() + mThickness, mPaint);
    }
}
