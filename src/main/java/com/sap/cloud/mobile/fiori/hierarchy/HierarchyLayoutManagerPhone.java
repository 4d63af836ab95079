/*
 * Lays out hierarchy columns on phones as full-width pages in a horizontal RecyclerView and paints
 * each one with the content background color. When a scroll toward the start edge is fully refused
 * because the first column is already showing, a flag is set. Once scrolling goes idle, the flag
 * makes the orchestrator request the top column and scrolls back to position 0.
 */
package com.sap.cloud.mobile.fiori.hierarchy;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;

import java.io.Serializable;

/**
 * Layout manager for Hierarchy on phones.
 *
 * <p>Each column is measured to the full width and given the content background color.
 *
 */
class HierarchyLayoutManagerPhone<T extends Serializable, K extends HierarchyView.CellHolder>
    extends HierarchyLayoutManager<T, K> {
  /**
   * Set when a start-ward scroll is rejected at the start edge, and cleared after the idle handler
   * has posted the parent request.
   */
  private boolean mRequestParent = false;

  /**
   * Constructs a HierarchyLayoutManagerPhone.
   *
   * @param hierarchyRecyclerView RecyclerView instance to which this layout manager is attached
   * @param orchestrator Hierarchy orchestrator that controls the behavior of this RecyclerView.
   */
  HierarchyLayoutManagerPhone(
          @NonNull RecyclerView hierarchyRecyclerView, @NonNull HierarchyOrchestrator<T, K> orchestrator) {
    super(hierarchyRecyclerView, orchestrator);
  }

  @Override
  public void measureChildWithMargins(@NonNull View child, int widthUsed, int heightUsed) {
    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

    // Uses the theme's sap_fiori_color_s0 attribute, falling back to the sap_ui_background_color
    // resource.
    int contentBackground = MaterialColors.getColor(child.getContext(),R.attr.sap_fiori_color_s0,
      child.getResources().getColor(R.color.sap_ui_background_color, child.getContext().getTheme()));
    child.setBackgroundColor(contentBackground);

    // The width is exactly the RecyclerView width minus horizontal padding, so one column fills
    // the screen.
    int widthSpec =
      View.MeasureSpec.makeMeasureSpec(
          getWidth() - getPaddingLeft() - getPaddingRight(), View.MeasureSpec.getMode(View.MeasureSpec.EXACTLY));
    int heightSpec =
      getChildMeasureSpec(
          getHeight(),
          getHeightMode(),
          getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed,
          lp.height,
          canScrollVertically());

    // Re-measures only when a layout is requested or the current size no longer matches the specs.
    if (shouldMeasureChild(child, widthSpec, heightSpec, lp)) {
      child.measure(widthSpec, heightSpec);
    }
  }

  @Override
  public int scrollHorizontallyBy(
      int dx, @NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
    int retValue = super.scrollHorizontallyBy(dx, recycler, state);
    // In LTR, canScrollHorizontally(-1) is false at the left edge; RTL checks direction 1 instead.
    boolean atLeftOrTop = !mHierarchyRecyclerView.canScrollHorizontally(isLayoutRTL() ? 1 : -1);
    // Example in LTR: the first column is showing, the user drags with dx = -30, super consumes 0
    // pixels, so toSelect is true.
    boolean toSelect = (isLayoutRTL() ? dx > 0 : dx < 0) && retValue == 0;

    mRequestParent = mRequestParent || (toSelect && atLeftOrTop);
    return retValue;
  }

  @Override
  public void onScrollStateChanged(int state) {
    super.onScrollStateChanged(state);
    if (state == RecyclerView.SCROLL_STATE_IDLE && mRequestParent) {
      // Request the parent column once the scroll has settled.
      mHierarchyRecyclerView.post(
          new Runnable() {
            @Override
            public void run() {
              mOrchestrator.requestTopColumn();
              mHierarchyRecyclerView.smoothScrollToPosition(0);
            }
          });

      mRequestParent = false;
    }
  }
}
