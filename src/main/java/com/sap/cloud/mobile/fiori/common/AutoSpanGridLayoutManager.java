/*
 * Picks a grid column count from the available width and a minimum item width, then sizes and
 * spaces items so they fill each row. Builder creates the manager and attaches a
 * GridLayoutSpanCalculator. The calculator computes the span count and, as a side effect, stores
 * the per-item width that onLayoutChildren and getChildWidth read. onMeasure recomputes the span
 * count from the measured RecyclerView width. An item decoration, added on attach and removed on
 * detach, sets the gaps from the same margin.
 */
package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * A {@link GridLayoutManager} implementation that picks its span count from the width of the
 * container view and a minimum item width, and stretches each child view to fill the row.
 */
public class AutoSpanGridLayoutManager extends GridLayoutManager {

    /**
     * Added to the RecyclerView in onAttachedToWindow and removed in onDetachedFromWindow.
     */
    private RecyclerView.ItemDecoration mItemDecoration;
    /**
     * When true, every onMeasure pass removes and recycles all children.
     */
    private boolean mRemoveRecycleOnMeasurementChange = false;
    private GridLayoutSpanCalculator mSpanCalculator;
    /**
     * Weak so the manager does not keep the view alive; it is cleared on detach, and onMeasure
     * then falls back to the width spec.
     */
    private WeakReference<RecyclerView> mRecyclerViewRef;

    /**
     * Private so only Builder creates instances; mSpanCalculator stays null until build() sets it,
     * and the decoration and the overrides dereference it.
     */
    private AutoSpanGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mItemDecoration = new RecyclerView.ItemDecoration() {
            // Shared across calls: a first-column item sets it and every other branch clears it,
            // so the third branch applies only to the item queried right after a first-column
            // item.
            boolean mNeedLeftSpacing = false;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int gridSizeCur = getSpanCount();

                int absWidth;
                int edge;
                int margin = (int) mSpanCalculator.mMargin;

                // absWidth is each column's share once the gaps between columns are removed, and
                // edge is how much an even share exceeds it. Example: width 960, 3 spans and
                // margin 16 give absWidth (960-32)/3 = 309 and edge 320-309 = 11.
                absWidth = (int) ((parent.getWidth() - mSpanCalculator.mMargin * (gridSizeCur - 1)) / gridSizeCur);
                edge = parent.getWidth() / gridSizeCur - absWidth;

                int pos = parent.getChildAdapterPosition(view);
                int column = pos % gridSizeCur;

                // No top spacing for the first row.
                outRect.bottom = 0;
                // Positions 0 to spanCount-1 form the first row and get no top gap; all later rows
                // get the full margin.
                outRect.top = pos < gridSizeCur ? 0 : margin;

                // With the numbers above, the first column gets left 0 and right 11, and the last
                // column gets left 11 and right 0. A middle column right after the first, which is
                // also second-to-last, gets left and right 16-11 = 5.
                if (column == 0) {
                    outRect.left = 0;
                    outRect.right = edge;
                    mNeedLeftSpacing = true;
                } else if ((pos + 1) % gridSizeCur == 0) {
                    mNeedLeftSpacing = false;
                    outRect.right = 0;
                    outRect.left = edge;
                } else if (mNeedLeftSpacing) {
                    mNeedLeftSpacing = false;
                    outRect.left = margin - edge;
                    if ((pos + 2) % gridSizeCur == 0) {
                        outRect.right = margin - edge;
                    } else {
                        outRect.right = margin / 2;
                    }
                } else if (((pos + 2) % gridSizeCur) == 0) {
                    mNeedLeftSpacing = false;
                    outRect.left = margin / 2;
                    outRect.right = margin - edge;
                } else {
                    mNeedLeftSpacing = false;
                    outRect.left = margin / 2;
                    outRect.right = margin / 2;
                }
            }
        };
    }

    @Override
    public void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        // Forces each attached child's width to the item width from the latest span calculation
        // before the superclass lays the children out.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != null) {
                v.getLayoutParams().width = (int) mSpanCalculator.mItemWidth;
            }
        }
        super.onLayoutChildren(recycler, state);
    }

    /**
     * Returns the width stored by the last span calculation rather than computing a fresh one.
     */
    public Double getChildWidth() {
        return (double) mSpanCalculator.mItemWidth;
    }

    @Override
    public int getSpanCount() {
        // Recomputes from the manager's current width on each call, which also overwrites the
        // stored item width.
        return mSpanCalculator.getSpanCount();
    }

    @Override
    public void onAttachedToWindow(final RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerViewRef = new WeakReference<>(view);
        view.addItemDecoration(mItemDecoration);
    }

    @Override
    public void onDetachedFromWindow(final RecyclerView view,
                                     final RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeItemDecoration(mItemDecoration);
        if (mRecyclerViewRef != null)
            mRecyclerViewRef.clear();
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        if (mRemoveRecycleOnMeasurementChange) {
            removeAndRecycleAllViews(recycler);
        }
        // Prefers the RecyclerView's measured width while the reference is alive, otherwise the
        // size from the width spec.
        int width =
                (mRecyclerViewRef == null || mRecyclerViewRef.get() == null) ?
                        View.MeasureSpec.getSize(widthSpec) :
                        mRecyclerViewRef.get().getMeasuredWidth();
        setSpanCount(mSpanCalculator.getSpanCount(width));
    }

    public void setRemoveRecycleOnMeasurementChange(boolean removeRecycleOnMeasurementChange) {
        mRemoveRecycleOnMeasurementChange = removeRecycleOnMeasurementChange;
    }

    public static class GridLayoutSpanCalculator {
        private float         mItemWidthMin;
        private float         mItemWidth;
        private float         mMargin;
        private GridLayoutManager mGridLayoutManager;

        int getSpanCount() {
            // A missing manager gives width 0, which yields 1 span.
            return getSpanCount(mGridLayoutManager != null ? mGridLayoutManager.getWidth() : 0);
        }

        int getSpanCount(int width) {
            // Fits as many minimum-width items as possible and drops one column if the gaps
            // between them no longer fit; leftover width is spread over the columns. Example:
            // width 1000, min 300 and margin 16 give 3 columns with 1000-900-32 = 68 left, so the
            // item width is round(968/3) = 323. Width 920 leaves 20-32 < 0, so 2 columns with
            // 920-600-16 = 304 left, and the item width is 904/2 = 452.
            int calculatedSpanCount = (int) Math.floor(width / mItemWidthMin);
            double spanRemains = (double) (width - calculatedSpanCount * mItemWidthMin) - (calculatedSpanCount - 1) * mMargin;
            double calculatedItemWidth;
            if (spanRemains >= 0) {
                double scaleFactor = Math.max(spanRemains, 0);
                calculatedItemWidth = scaleFactor + calculatedSpanCount * mItemWidthMin;
            } else {
                calculatedSpanCount -= 1;
                spanRemains = (double) (width - mItemWidthMin * calculatedSpanCount) - mMargin * (calculatedSpanCount - 1);
                double scaleFactor = Math.max(spanRemains, 0);
                calculatedItemWidth = calculatedSpanCount * mItemWidthMin + scaleFactor;
            }
            // With zero columns, when the width is below the minimum, the item width becomes the
            // whole width and the returned count is raised to 1.
            mItemWidth = calculatedSpanCount > 0
                    ? (float) Math.round(calculatedItemWidth / calculatedSpanCount)
                    : (float) width;
            return Math.max(calculatedSpanCount, 1);
        }
    }

    public static class Builder {
        AttributeSet mAttributeSet;
        int          mDefaultStyleAttr;
        int          mDefaultStyleRes;
        Context     mContext;
        float       mHMarginStandard = 0;
        /**
         * Left at 0 when itemWidthMin is never called.
         */
        float       mItemWidthMin;

        public Builder(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
            mContext = Objects.requireNonNull(context);
            mAttributeSet = attributeSet;
            mDefaultStyleAttr = defStyleAttr;
            mDefaultStyleRes = defStyleRes;
        }

        public Builder horizontalMarginStandard(float marginSize) {
            mHMarginStandard = marginSize;
            return this;
        }

        public Builder itemWidthMin(float minWidth) {
            mItemWidthMin = minWidth;
            return this;
        }

        public AutoSpanGridLayoutManager build() {
            AutoSpanGridLayoutManager amgr = new AutoSpanGridLayoutManager(mContext,
                    mAttributeSet, mDefaultStyleAttr, mDefaultStyleRes);
            // The back reference lets the calculator's no-argument getSpanCount read the manager's
            // current width.
            amgr.mSpanCalculator = new GridLayoutSpanCalculator();
            amgr.mSpanCalculator.mGridLayoutManager = amgr;
            amgr.mSpanCalculator.mItemWidthMin = mItemWidthMin;
            amgr.mSpanCalculator.mMargin = mHMarginStandard;
            return amgr;
        }
    }
}
