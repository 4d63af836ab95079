/*
 * Draws a prebuilt StaticLayout inside a plain View and sizes itself from that layout instead of
 * from the parent's measure specs. The caller does the line breaking by building the StaticLayout;
 * setStaticLayout stores it and copies its text into the content description. Vertical gravity is
 * applied in getExtendedPaddingTop, which onDraw uses to shift the canvas and getBaseline uses so
 * baseline alignment matches the drawn text.
 */
package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.view.Gravity;
import android.view.View;

/**
 * A {@link View} that handles multi-line rendering and measuring of {@link StaticLayout}
 */
public class StaticLayoutTextView extends View {
    private static final String TAG = "StaticLayoutTextView";

    private StaticLayout mStaticLayout;
    private int mGravity;
    /**
     * When true, onDraw outlines the view bounds in red, and mBoxPaint is created on the first
     * such draw.
     */
    private boolean DEBUG = false;
    private Paint mBoxPaint;

    /**
     * Creates the view with the given context.
     * @param context the context the view runs in
     */
    public StaticLayoutTextView(Context context){
        super(context);
    }

    public void setStaticLayout(StaticLayout staticLayout) {
        mStaticLayout = staticLayout;
        if (mStaticLayout != null) {
            setContentDescription(mStaticLayout.getText());
        } else{
            setContentDescription(null);
        }
    }

    public void setGravity(int gravity) {
        // default to start and top when no horizontal or vertical gravity is set
        if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.START;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }
        // The comparison runs after the defaults are filled in, so setting 0 and then START|TOP
        // counts as no change.
        if(gravity != mGravity) {
            invalidate();
        }
        mGravity = gravity;
    }

    public int getGravity() {
        return mGravity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The save/restore pair around the translations hands the canvas back to the caller
        // unshifted.
        canvas.save();

        if (mStaticLayout != null) {

            if (DEBUG) {
                if (mBoxPaint == null) {
                    mBoxPaint = new Paint();
                    mBoxPaint.setStyle(Paint.Style.STROKE);
                    mBoxPaint.setColor(Color.RED);
                }
                canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), mBoxPaint);
            }

            int startY = this.getExtendedPaddingTop();
            // Only a positive vertical offset is applied. Horizontally the layout starts at the
            // left padding, and the StaticLayout's own alignment places text within its width.
            if (startY > 0) {
                canvas.translate(0, startY);
            }
            canvas.translate(this.getPaddingLeft(), 0);

            mStaticLayout.draw(canvas);
        }
        canvas.restore();
    }

    public int getExtendedPaddingTop() {
        if (mStaticLayout == null) {
            return this.getPaddingTop();
        } else {
            int boxht = mStaticLayout.getHeight();
            int gravity = mGravity & Gravity.VERTICAL_GRAVITY_MASK;

            int paddingTop = this.getPaddingTop();

            int viewHeight = getHeight();
            // Before the first layout pass getHeight is 0, so the measured height is used instead.
            if (viewHeight == 0) {
                viewHeight = getMeasuredHeight();
            }
            // A layout taller than the view falls back to the top padding. Example: a view height
            // of 100 and a layout height of 40 give 60 for BOTTOM and 30 for CENTER_VERTICAL;
            // these two cases do not add the top padding.
            if (boxht > viewHeight) {
                return paddingTop;
            } else {
                if (gravity == Gravity.BOTTOM) {
                    return viewHeight - boxht;
                } else if (gravity == Gravity.CENTER_VERTICAL) {
                    return (viewHeight - boxht) / 2;
                } else {
                    return paddingTop;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored while a layout is set. Height is the line count times
        // getLineHeight rather than the layout's own height; for example, 3 lines of 24 px with 8
        // px top and bottom padding measure 88.
        if (mStaticLayout != null) {
            int measuredWidth = this.getPaddingStart() + this.getPaddingEnd() + mStaticLayout.getWidth();
            int measuredHeight = this.getPaddingTop() + this.getPaddingBottom() + mStaticLayout.getLineCount() * getLineHeight();
            this.setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public int getLineHeight() {
        if (mStaticLayout == null) {
            return 0;
        } else {
            // getFontMetricsInt(null) returns the font's recommended line spacing. That value is
            // scaled by the layout's spacing multiplier, the extra spacing is added, and the sum
            // is rounded; for example, 20 * 1.2 + 0 = 24.
            return Math.round(mStaticLayout.getPaint().getFontMetricsInt(null) * mStaticLayout.getSpacingMultiplier() + mStaticLayout.getSpacingAdd());
        }

    }

    public float getLineWidth(int line) {
        if (mStaticLayout == null) {
            return 0;
        } else {
            return mStaticLayout.getLineWidth(line);
        }

    }

    public int getLineCount() {
        if (mStaticLayout == null) {
            return 0;
        } else {
            return mStaticLayout.getLineCount();
        }
    }

    @Override
    public int getBaseline() {
        // With a layout set, the baseline is the first line's baseline shifted by the same offset
        // onDraw applies.
        if (mStaticLayout == null)
            return super.getBaseline();
        else return getExtendedPaddingTop() + mStaticLayout.getLineBaseline(0);
    }

    public StaticLayout getStaticLayout() {
        return mStaticLayout;
    }

}
