/*
 * Reserves a fixed-height area under the toolbar: onMeasure forces its height to the
 * expanded-height dimension whatever the parent requests, and sets its own top margin to the
 * toolbar height so the parent places it below the toolbar; onLayout places no children.
 */
package com.sap.cloud.mobile.fiori.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.sap.cloud.mobile.fiori.R;

/**
 * This view represents the background of the expanded part of the collapsing toolbar.
 */
public class FioriExpandedToolbar extends ViewGroup {

    protected int mToolbarHeight;

    protected int mExpandedHeight; // In pixels

    public FioriExpandedToolbar(Context context) {
        this(context, null);
    }

    public FioriExpandedToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public FioriExpandedToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mToolbarHeight = (int) getResources().getDimension(R.dimen.toolbar_height);
        mExpandedHeight = (int) getResources().getDimension(R.dimen.toolbar_expanded_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mExpandedHeight, MeasureSpec.EXACTLY));
        // The view must already have MarginLayoutParams, since this cast and the margin write fail
        // otherwise, and the new margin is applied during the parent's layout.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.topMargin = mToolbarHeight;
    }


    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
    }
}
