/*
 * Lays collection items out in a horizontal row and gives each item a width derived from the
 * RecyclerView width, so that a whole number of items plus half of one more are visible.
 * generateDefaultLayoutParams calls calculateChildWidth and keeps the result for getChildWidth.
 * The RecyclerView is held only between onAttachedToWindow and onDetachedFromWindow, so
 * setPartialChildGradient forwards the fading edge color only while attached to a
 * CustomFadingEdgeRecyclerView.
 */
package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.content.res.Resources;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.CustomFadingEdgeRecyclerView;

class CollectionViewLinearLayout extends LinearLayoutManager {

    private RecyclerView mCollectionRecyclerView;
    private double mChildWidth;
    protected double mItemMinWidth;
    private int mDefaultWidth;

    float mItemMargin;

    private int mPartialChildGradient;

    CollectionViewLinearLayout(Context context) {
        super(context);
        // Fallback width for generateDefaultLayoutParams while the manager has no width yet: the
        // full display width less the recycler's start/end margin.
        mDefaultWidth = Resources.getSystem().getDisplayMetrics().widthPixels - (int)context.getResources().getDimension(R.dimen.collection_view_recycler_margin_start_end);
        mItemMargin = (int)context.getResources().getDimension(R.dimen.collection_view_item_width_margin);
        mItemMinWidth = context.getResources().getDimension(R.dimen.collection_view_item_width_min);
        final int partialChildGradient = MaterialColors.getColor(context, R.attr.sap_fiori_color_s0, context.getResources().getColor(R.color.sap_ui_list_background, null));
        setPartialChildGradient(partialChildGradient);

        setOrientation(RecyclerView.HORIZONTAL);
    }

    /**
     * Ignores children and areMultipleRows and delegates to the single-argument form.
     */
    @Deprecated
    protected double calculateChildWidth(int recyclerContainerWidth, @SuppressWarnings("deprecation") Double children, boolean areMultipleRows) {
        return calculateChildWidth(recyclerContainerWidth);
    }

    protected double calculateChildWidth(int recyclerContainerWidth) {
        double availableWidth = recyclerContainerWidth;
        // Example: width 1000, minimum 200 and margin 16 give spaceNeed 216, childCount
        // floor(4.63)+0.5 = 4.5, actualWidth 1000 - 16*3.5 = 944, and a child width of 944/4.5
        // rounded to 210.
        double spaceNeed = mItemMinWidth + mItemMargin;
        // the extra half child leaves a partially visible item at the edge
        double childCount = Math.floor(availableWidth/spaceNeed) + 0.5;
        double actualWidth = availableWidth - mItemMargin * (childCount-1);
        double childWidth = actualWidth/childCount;
        return Math.round(childWidth);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        int recyclerContainerWidth   = getWidth();
        if (recyclerContainerWidth == 0) {
            recyclerContainerWidth = mDefaultWidth;
        }
        mChildWidth = calculateChildWidth(recyclerContainerWidth);
        return new RecyclerView.LayoutParams((int)mChildWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /*
     * Initializer helper methods
     */
    void setPartialChildGradient(int gradientColor) {
        // When called from the constructor no RecyclerView is attached yet, so the color is only
        // stored in mPartialChildGradient.
        if (mCollectionRecyclerView instanceof CustomFadingEdgeRecyclerView) {
            ((CustomFadingEdgeRecyclerView)mCollectionRecyclerView).setFadingEdgeColor(gradientColor);
        }

        mPartialChildGradient = gradientColor;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mCollectionRecyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        mCollectionRecyclerView = null;
    }

    /**
     * Last width computed by generateDefaultLayoutParams; 0 until that has run.
     */
    double getChildWidth() {
        return mChildWidth;
    }
}
