/*
 * Draws a divider after every visible RecyclerView child and reserves room for it with matching
 * item offsets. In VERTICAL mode the divider is a horizontal strip along each child's bottom edge.
 * A child that implements KeylineProvider moves the left edge of that strip (right edge in RTL) to
 * its keyline start. In HORIZONTAL mode it is a vertical strip along each child's right edge. The
 * drawable comes from the theme's listDivider attribute until setDrawable replaces it.
 */
package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider that aligns to specified keyline.
 */
public class KeylineDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Current orientation. Either {@link #HORIZONTAL} or {@link #VERTICAL}.
     */
    private int mOrientation;

    /**
     * The divider drawable.
     */
    private Drawable mDivider;

    /**
     * Reusable rect for measurement.
     */
    private final Rect mBounds = new Rect();

    /**
     * Theme attributes read in the constructor; the divider is taken from index 0, which is its
     * position in this array.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} that can be used with a
     * {@link RecyclerView}.
     *
     * @param context     Current context, it will be used to access resources.
     * @param orientation Divider orientation. Should be {@link #HORIZONTAL} or {@link #VERTICAL}.
     */
    public KeylineDividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        // The TypedArray is recycled only after the drawable has been read from it.
        mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    /**
     * Sets the orientation for this divider. This should be called if
     * {@link RecyclerView.LayoutManager} changes orientation.
     *
     * @param orientation {@link #HORIZONTAL} or {@link #VERTICAL}
     */
    public void setOrientation(int orientation) {
        // Only the two constants are accepted, so onDraw and getItemOffsets can treat anything
        // other than VERTICAL as HORIZONTAL.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    /**
     * Sets the {@link Drawable} for this divider.
     *
     * @param drawable Drawable that should be used as a divider.
     */
    public void setDrawable(@NonNull Drawable drawable) {
        mDivider = drawable;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing is drawn without a layout manager; drawHorizontal also calls
        // parent.getLayoutManager() directly.
        if (parent.getLayoutManager() == null) {
            return;
        }

        if (mOrientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int left;
        final int right;
        // When the list clips to its padding, dividers span only the padded area, and the canvas
        // is clipped so that rows scrolled part way out do not paint into the padding.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }
        int dividerLeft = left;
        int dividerRight = right;
        boolean isRtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The decorated bounds include the bottom offset added in getItemOffsets, so the
            // divider fills that reserved strip. For example, bottom 200 with an intrinsic height
            // of 2 gives top 198; translationY is added so the divider follows an animated row.
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            final int bottom = mBounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - mDivider.getIntrinsicHeight();

            // The keyline replaces only the leading edge, so the divider is indented by the
            // keyline while still reaching the far side.
            if (child instanceof KeylineProvider) {
                if (isRtl) {
                    dividerRight = ((KeylineProvider) child).getKeylineStart();
                } else {
                    dividerLeft = ((KeylineProvider) child).getKeylineStart();
                }
            }

            mDivider.setBounds(dividerLeft, top, dividerRight, bottom);
            mDivider.draw(canvas);
            // Both edges are reset after each child so the next child without a keyline gets a
            // full-width divider.
            dividerLeft = left;
            dividerRight = right;
        }
        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The same bounds-plus-translation rule is used along the x axis, so the divider ends
            // at the child's decorated right edge.
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
            final int right = mBounds.right + Math.round(ViewCompat.getTranslationX(child));
            final int left = right - mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        // The reserved space equals the drawable's intrinsic size, which is exactly what onDraw
        // fills below or to the right of each item.
        if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
