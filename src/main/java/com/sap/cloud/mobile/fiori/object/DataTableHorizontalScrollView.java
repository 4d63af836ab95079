/*
 * Hosts the data table's RecyclerView as a horizontally scrolling view with no scroll bar. It adds
 * the RecyclerView as a child only when it has no parent, does not lay out its children itself,
 * and never intercepts touches, so every gesture goes to the RecyclerView.
 */
package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

/**
 * A horizontal scroll view hosting the {@link RecyclerView} of a data table.
 */
public class DataTableHorizontalScrollView extends HorizontalScrollView {
    private RecyclerView mRecyclerView;

    public DataTableHorizontalScrollView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setId(R.id.data_table);
    }

    /**
     * The child keeps whatever bounds it already has, since no layout is done here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // no-op, not laying out children of this ViewGroup
    }

    /**
     * The child is not measured here; only this view's own size is set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int maxWidthSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
        int maxHeightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
        setMeasuredDimension(maxWidthSpec, maxHeightSpec);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        if (mRecyclerView.getParent() == null) {
            addView(mRecyclerView);
        }
    }

    /**
     * Always returns false, so this view never takes a touch stream from its child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
