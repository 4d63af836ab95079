/*
 * Lays out hierarchy columns on tablets. Regular columns share the width left after two overflow
 * strips, and FrameLayout children get the overflow width. After layout, when no scroll is
 * pending, the first child is scrolled or offset so that only an overflow-wide sliver of it stays
 * visible, and a column foreground drawable is applied. mHasExpanded chooses between 2 columns and
 * the orientation's maximum. It starts true in portrait, becomes true once the orchestrator's item
 * count reaches the threshold, and can also be changed through setHasExpanded.
 */
package com.sap.cloud.mobile.fiori.hierarchy;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.io.Serializable;

/**
 * Layout manager for Hierarchy on tablets.
 *
 * <p>Controls the scrolling and layout of each column inside the RV.
 *
 */
class HierarchyLayoutManagerTab<T extends Serializable, K extends HierarchyView.CellHolder>
    extends HierarchyLayoutManager<T, K> {

  /**
   * Maximum number of full columns in landscape; portrait allows 2.
   */
  private static final int MAX_FULL_COLUMNS = 3;
  private int mOverflowWidth;
  private int mScrollState = RecyclerView.SCROLL_STATE_IDLE;
  private Drawable mColumnForeground;
  private boolean mHasExpanded;
  private boolean mIsLandscape;

  /**
   * Constructs HierarchyLayoutManager for tablets.
   *
   * @param hierarchyRecyclerView RecyclerView instance to which this layout manager is attached
   * @param orchestrator Hierarchy orchestrator that controls the behavior of this RecyclerView.
   */
  HierarchyLayoutManagerTab(
          @NonNull RecyclerView hierarchyRecyclerView, @NonNull HierarchyOrchestrator<T, K> orchestrator) {
    super(hierarchyRecyclerView, orchestrator);

    mOverflowWidth =
        Float.valueOf(hierarchyRecyclerView
            .getResources()
            .getDimension(R.dimen.hierarchy_view_overflow_width))
            .intValue();
    mIsLandscape = Utility.isLandscapeOrientation(hierarchyRecyclerView.getContext());
    // Portrait starts expanded, but its maximum is also 2, so portrait column widths are the same
    // either way.
    mHasExpanded = !mIsLandscape;

    Context context = hierarchyRecyclerView.getContext();
    mColumnForeground =
        context.getResources().getDrawable(R.drawable.column_foreground, context.getTheme());
  }

  @Override
  protected int getMaxFullColumns(Context context) {
    if (Utility.isLandscapeOrientation(context)) {
      return MAX_FULL_COLUMNS;
    }
    return 2;
  }

  private void adjustLayout(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
    // Adjusts only when no horizontal scroll is pending, so an in-flight fling is not disturbed.
    if (state.getRemainingScrollHorizontal() == 0) {
      View view = getChildAt(0);
      if (view != null) {
        Rect visibleRect = new Rect();
        view.getLocalVisibleRect(visibleRect);
        // Example in LTR: the first child shows 400px and the overflow is 48px, so it scrolls by
        // 352px and leaves a 48px sliver visible.
        int scrollAmount = (visibleRect.right - visibleRect.left) * (isLayoutRTL() ? -1 : 1);
        scrollAmount -= mOverflowWidth * (isLayoutRTL() ? -1 : 1);
        int deltaScrolled = scrollHorizontallyBy(scrollAmount, recycler, state);
        // When the scroll is refused, children are shifted directly, but only below a child-count
        // limit: 5 in expanded landscape, 4 otherwise.
        if (deltaScrolled == 0) {
          if ((mIsLandscape && (mHasExpanded) && (getChildCount() < 5))
                  || (mIsLandscape && (!mHasExpanded) && (getChildCount() < 4))
                  || (!mIsLandscape && getChildCount() < 4)) {
            offsetChildrenHorizontal((isLayoutRTL() ? 1 : -1) * scrollAmount);
          }
        }
      }
    }
  }

  private void adjustElevation() {
    int columnCount = getChildCount();
    // A RecyclerView in the first slot counts as the expanded state.
    boolean isHierarchyViewExpanded = getChildAt(0) instanceof RecyclerView;
    for (int i = 0; i < columnCount; i++) {
      View view = getChildAt(i);
      if (view != null) {
        // The column foreground is applied to every column except overflow frames and, when the
        // first child is not a column, the first two children.
        if ((isHierarchyViewExpanded || (!isHierarchyViewExpanded && i > 1))
            && !(view instanceof FrameLayout)) {
          view.setForeground(mColumnForeground);
        } else {
          view.setForeground(null);
        }
      }
    }
  }

  private int getThresholdColumnCount() {
    // Threshold column count: 3 + 2 = 5 in landscape, 2 + 2 = 4 in portrait.
    return getMaxFullColumns(mHierarchyRecyclerView.getContext()) + 2;
  }

  @Override
  void setHasExpanded(boolean expanded) {
    mHasExpanded = expanded;
  }

  @Override
  boolean hasExpanded() {
    return mHasExpanded;
  }

  @Override
  public void onLayoutChildren(
      @NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
    super.onLayoutChildren(recycler, state);
    // Skips the adjustment while the user is dragging.
    if (mScrollState == RecyclerView.SCROLL_STATE_SETTLING
        || mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
      adjustLayout(recycler, state);
    }
    adjustElevation();
  }

  @Override
  public void measureChildWithMargins(@NonNull View child, int widthUsed, int heightUsed) {
    RecyclerView.LayoutParams childLayoutParams =
        (RecyclerView.LayoutParams) child.getLayoutParams();

    // Example: width 1200, no padding, overflow 48, 3 columns gives (1200 - 96) / 3 = 368px per
    // column.
    int columnCount = mHasExpanded ? getMaxFullColumns(child.getContext()) : 2;
    int widthSpec =
      View.MeasureSpec.makeMeasureSpec(
          child instanceof FrameLayout
            ? mOverflowWidth
            : (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mOverflowWidth)
              / columnCount,
          View.MeasureSpec.getMode(View.MeasureSpec.EXACTLY));
    int heightSpec =
      getChildMeasureSpec(
          getHeight(),
          getHeightMode(),
          getPaddingTop()
              + getPaddingBottom()
              + childLayoutParams.topMargin
              + childLayoutParams.bottomMargin
              + heightUsed,
          childLayoutParams.height,
          canScrollVertically());

    if (shouldMeasureChild(child, widthSpec, heightSpec, childLayoutParams)) {
      child.measure(widthSpec, heightSpec);
    }
  }

  @Override
  public void addView(View child, int index) {
    super.addView(child, index);
    // addView only ever sets the flag; it never clears it.
    if (!mHasExpanded && mOrchestrator.getItemCount() >= getThresholdColumnCount()) {
      mHasExpanded = true;
    }
  }

  @Override
  public void onScrollStateChanged(int state) {
    super.onScrollStateChanged(state);
    // The stored state lets onLayoutChildren skip adjustLayout while dragging.
    mScrollState = state;
    if (mScrollState == RecyclerView.SCROLL_STATE_SETTLING
        || mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
      adjustElevation();
    }
  }
}
