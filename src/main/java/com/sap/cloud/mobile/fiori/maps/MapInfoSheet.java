/*
 * Hosts a pull-out detail panel inside a CoordinatorLayout. It acts as a bottom sheet on phones
 * and in portrait, and as a side sheet on tablets in landscape. Two copies of the same sheet
 * layout are inflated: one is shown, and the other stays detached until setContentView fills it
 * with new content and slides it in, after which the two references trade places. getSheetBehavior
 * creates the behavior lazily and returns null until the view sits in a CoordinatorLayout, so
 * showing and hiding do nothing before then. The top offset and top color are pushed into the
 * inset filler, the handle tint and the bottom-sheet behavior's expanded offset.
 */
package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

/**
 * The pull-out detail panel for FioriMapView.
 */
public class MapInfoSheet extends LinearLayout {

    /**
     * Length in milliseconds of the slide transition run when content is swapped.
     */
    private static final int DURATION = 300;

    private ViewGroup mSheet;
    /**
     * Detached second copy of the sheet; setContentView fills it, animates it in and then swaps it
     * with mSheet, so the two fields refer to different inflated copies.
     */
    private ViewGroup mSheetBackup;
    /**
     * Created lazily by getSheetBehavior; since the orientation and device flags are fixed at
     * construction, only one of these two ever gets used.
     */
    private MapBottomSheetBehavior mBottomSheetBehavior;
    private SideSheetBehavior mSideSheetBehavior;
    /**
     * Expanded offset of the bottom sheet and height of the inset view, kept so it can be
     * reapplied when the behavior is created later or the sheet copies swap.
     */
    private int mTopOffset;
    private int mTopColor = Color.WHITE;
    /**
     * These three point into whichever copy is currently shown; setContentView retargets them to
     * the backup copy before swapping.
     */
    private LinearLayout mHandle;
    private View mInsetView;
    private LinearLayout mContainerPanel;
    private View mContentView;
    /**
     * Read once at construction, so isBottomSheet keeps the same answer for the life of this view.
     */
    private int mOrientation;
    private boolean mIsTablet;
    private boolean mIsNightMode;

    public MapInfoSheet(Context context) {
        this(context, null);
    }

    public MapInfoSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapInfoSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MapInfoSheet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mOrientation = context.getResources().getConfiguration().orientation;
        mIsTablet = Utility.isTablet(context);
        mIsNightMode = Utility.isNightMode(context);

        // inflate the sheet from the resource file
        mSheet = (ViewGroup) inflate(context, R.layout.map_info_sheet, null);

        // backup sheet to perform transitions on
        mSheetBackup = (ViewGroup) inflate(context, R.layout.map_info_sheet, null);

        // add sheet to view
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Only mSheet is attached here; the backup stays detached until the first setContentView.
        addView(mSheet, 0, params);

        // Looked up through this view, so these find the views in mSheet, the only attached copy.
        mHandle = findViewById(R.id.handle);
        mInsetView = findViewById(R.id.filler);
        mContainerPanel = findViewById(R.id.detail_panel);

        // Deferred until after layout params are assigned, because a behavior can only be obtained
        // once the CoordinatorLayout parent's params are present.
        post(this::getSheetBehavior);
    }

    boolean isBottomSheet() {
        // True on phones in any orientation and on tablets in portrait; only a landscape tablet
        // uses the side sheet.
        return !mIsTablet || mOrientation == Configuration.ORIENTATION_PORTRAIT;
    }

    CoordinatorLayout.Behavior getSheetBehavior() {
        if (!(getLayoutParams() instanceof CoordinatorLayout.LayoutParams)) {
            return null;
        }
        if (isBottomSheet()) {
            if (mBottomSheetBehavior == null) {
                mBottomSheetBehavior = MapBottomSheetBehavior.from(this);
                // Applies a top offset that may have been set before the behavior existed.
                mBottomSheetBehavior.setExpandedOffset(mTopOffset);
            }
            return mBottomSheetBehavior;
        } else {
            if (mSideSheetBehavior == null) {
                mSideSheetBehavior = SideSheetBehavior.from(this);
            }
            return mSideSheetBehavior;
        }
    }

    void updateSheetHeight() {
        if (getSheetBehavior() instanceof MapBottomSheetBehavior) {
            // Sizes the sheet to its state: at or below the half-expanded line it gets the lower
            // half, above it everything under the expanded offset. Example: parentHeight 2000,
            // halfExpandedOffset 1000, top at 1200 gives height 1000; with expanded offset 100 and
            // top at 500 it gives 1900.
            int bottomSheetTop = this.getTop();
            ViewGroup.LayoutParams params = this.getLayoutParams();

            // check bottom sheet position to decide the height strategy among three states
            // expanded, half expanded, collapse
            int nextHeight = bottomSheetTop >= mBottomSheetBehavior.halfExpandedOffset
                    ? mBottomSheetBehavior.parentHeight - mBottomSheetBehavior.halfExpandedOffset
                    : mBottomSheetBehavior.parentHeight - mBottomSheetBehavior.getExpandedOffset();
            // update layout param if needed
            if (nextHeight != params.height) {
                params.height = nextHeight;
                // Only set when the height changes, since setLayoutParams requests a new layout
                // pass.
                this.setLayoutParams(params);
            }
        }
    }

    int getTopColor() {
        return mTopColor;
    }

    void setTopColor(int color) {
        mTopColor = color;
        if (isBottomSheet()) {
            // The handle is tinted only for a bottom sheet; the side sheet leaves it untouched
            // here.
            mHandle.setBackgroundTintList(ColorStateList.valueOf(mTopColor));
        }
        if (mInsetView != null) {
            mInsetView.setBackgroundColor(mTopColor);
        }
    }

    public void setTopOffset(int topOffset) {
        mTopOffset = topOffset;
        if (mInsetView != null) {
            ViewGroup.LayoutParams layoutParams = mInsetView.getLayoutParams();
            // The filler's height equals the top offset, pushing the panel content down by that
            // amount.
            layoutParams.height = mTopOffset;
            mInsetView.setLayoutParams(layoutParams);
        }
        // Null until getSheetBehavior has run; in that case the offset is applied when the
        // behavior is created.
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setExpandedOffset(mTopOffset);
        }
    }

    View getInsetView() {
        return mInsetView;
    }

    public void showContentPanel() {
        showContentPanel(false);
    }

    public void showContentPanel(boolean fullyExpanded) {
        if (getSheetBehavior() == null) {
            return;
        }

        if (isBottomSheet()) {
            if (fullyExpanded) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
            }
        } else {
            // The side sheet is driven by the numeric state values its behavior takes; showing and
            // hiding pass different values.
            mSideSheetBehavior.setState(4);
        }
    }

    public void hideContentPanel() {
        if (getSheetBehavior() == null) {
            return;
        }

        if (isBottomSheet()) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            mSideSheetBehavior.setState(3);
        }
    }

    public void setContentView(View contentView) {

        // 0. look up the views of the backup sheet that is about to be shown
        mHandle = mSheetBackup.findViewById(R.id.handle);
        // Retargets the cached views to the backup copy so the color and offset calls below style
        // the copy about to appear, not the one leaving.
        mInsetView = mSheetBackup.findViewById(R.id.filler);
        mContainerPanel = mSheetBackup.findViewById(R.id.detail_panel);

        // read color from panel if available
        View panelToolbar = contentView.findViewById(R.id.panel_toolbar);
        // The top color is taken only from a plain color background on the content's
        // panel_toolbar; otherwise the previous color carries over.
        if (panelToolbar != null) {
            Drawable background = panelToolbar.getBackground();
            if (background instanceof ColorDrawable) {
                setTopColor(((ColorDrawable) background).getColor());
            }
        }
        // Reapplies the stored offset to the backup's inset view, which still has its inflated
        // default height.
        setTopOffset(mTopOffset);

        // 1. Replace the sheet's content
        mContentView = contentView;
        // Clears whatever this copy held from an earlier swap before the new content goes in.
        mContainerPanel.removeAllViews();
        // A view can have only one parent, so the content is detached from any previous container
        // before being added.
        if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mContainerPanel.addView(mContentView, 0, params);

        // 2. Create transitionSet
        TransitionSet transitionSet = new TransitionSet();
        // Add transition to TransitionSet
        if (isBottomSheet()) {
            // Slide defaults to the bottom edge, matching the bottom sheet; the side sheet slides
            // in from the start edge instead.
            transitionSet.addTransition(new Slide());
        } else {
            transitionSet.addTransition(new Slide(Gravity.START));
        }
        // TabLayout should not animate
        transitionSet.excludeTarget(TabLayout.class, true);
        // Only the incoming copy is targeted, so the outgoing sheet is removed without sliding.
        transitionSet.addTarget(mSheetBackup);
        transitionSet.setDuration(DURATION);

        // 3. Trigger the transition
        TransitionManager.beginDelayedTransition(this, transitionSet);
        // beginDelayedTransition captures the current scene and animates the changes made right
        // after it in this frame, so the remove and add must directly follow that call.
        removeView(mSheet);
        params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mSheetBackup, 0, params);

        // 4. Swap the references
        mSheetBackup = mSheet;
        mSheet = (ViewGroup) getChildAt(0);

        // in night mode use the contrasting "true" surface color as background
        if (mIsNightMode && !isBottomSheet()) {
            // Runs after the swap so it styles the shown copy, which the cached views now point
            // to; only the side sheet gets this elevation-based color.
            int nightColor = Utility.getTrueSurfaceColor(getContext(), getElevation());
            mInsetView.setBackgroundColor(nightColor);
            mContainerPanel.setBackgroundColor(nightColor);
            // mutate keeps the tint from spreading to other views sharing the same drawable state.
            mHandle.getBackground().mutate().setTint(nightColor);
        }
    }

    View getContentView() {
        return mContentView;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Unwraps the Bundle written by onSaveInstanceState; any other parcelable is passed on
        // unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the parent's state under the key "super"; the sheet stores nothing of its own.
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

}
