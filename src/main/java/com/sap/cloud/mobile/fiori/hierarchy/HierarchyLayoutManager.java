package com.sap.cloud.mobile.fiori.hierarchy;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.Objects;

/**
 * Custom layout manager for Hierarchy's RecyclerView.
 *
 * <p>This layout manager responds to the changes from HierarchyView and controls the scrolling and
 * layout of each column inside the RV.
 *
 * <p>Each Hierarchy class uses 2 layout manager types: {@link HierarchyLayoutManagerTab} and {@link
 * HierarchyLayoutManagerPhone}. Each Hierarchy instance uses a layout manager appropriate for the
 * device.
 */
class HierarchyLayoutManager<T extends Serializable, K extends HierarchyView.CellHolder> extends LinearLayoutManager {
  HierarchyOrchestrator<T, K> mOrchestrator;
  RecyclerView mHierarchyRecyclerView;

  /**
   * Constructs a HierarchyLayoutManager.
   *
   * @param hierarchyRecyclerView RecyclerView instance to which this layout manager is attached
   * @param orchestrator Hierarchy orchestrator that controls the behavior of this RecyclerView.
   */
  HierarchyLayoutManager(
      @NonNull RecyclerView hierarchyRecyclerView, @NonNull HierarchyOrchestrator<T, K> orchestrator) {
    super(hierarchyRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);

    mOrchestrator = Objects.requireNonNull(orchestrator);
    mHierarchyRecyclerView = Objects.requireNonNull(hierarchyRecyclerView);
  }

  /**
   * Returns true when the current size cannot satisfy the spec. A positive fixed size in the
   * layout params must match exactly. EXACTLY needs equality. AT_MOST needs the size to fit.
   * UNSPECIFIED accepts any size.
   */
  private static boolean isMeasurementInvalid(int dimensionPx, int spec, int dimensionSpec) {
    int specMode = View.MeasureSpec.getMode(spec);
    int specSize = View.MeasureSpec.getSize(spec);

    // A non-positive dimensionSpec such as MATCH_PARENT or WRAP_CONTENT skips the fixed-size
    // check.
    if (dimensionSpec > 0 && dimensionPx != dimensionSpec) {
      return true;
    }
    switch (specMode) {
      case View.MeasureSpec.EXACTLY:
        return specSize != dimensionPx;
      case View.MeasureSpec.AT_MOST:
        return specSize < dimensionPx;
      case View.MeasureSpec.UNSPECIFIED:
        return false;
      default:
        return true;
    }
  }

  boolean shouldMeasureChild(
      @NonNull View child, int widthSpec, int heightSpec, @NonNull RecyclerView.LayoutParams lp) {
    // Skipping child.measure when the current size already fits avoids remeasuring each column on
    // every layout pass.
    return child.isLayoutRequested()
        || isMeasurementInvalid(child.getWidth(), widthSpec, lp.width)
        || isMeasurementInvalid(child.getHeight(), heightSpec, lp.height);
  }

  @Override
  public boolean onRequestChildFocus(
      @NonNull RecyclerView parent,
      @NonNull RecyclerView.State state,
      @NonNull View child,
      @NonNull View focused) {
    // Returning true stops the default scroll that would bring a focused column into view.
    return true;
  }

  @Override
  public void setOrientation(int orientation) {
    // The requested orientation is ignored; columns are always laid out horizontally.
    super.setOrientation(LinearLayoutManager.HORIZONTAL);
  }

  @Override
  public boolean canScrollHorizontally() {
    return true;
  }

  protected int getMaxFullColumns(Context context) {
    return 1;
  }

    void setHasExpanded(boolean mHasExpanded) {
        //Not required for base class.
    }

    boolean hasExpanded() {
        return false;
    }
}
