package com.sap.cloud.mobile.fiori.hierarchy;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.common.FioriItemClickListener;
import com.sap.cloud.mobile.fiori.common.FioriItemTouchListener;

/**
 * Implementation of the Android RecyclerView.OnItemTouchListener.
 *
 * <p>This listener is attached to a RecyclerView and receives all "touch" events sent to it. <br>
 * Clients don't need to reference it directly.
 */
class HierarchyItemTouchListener extends FioriItemTouchListener {
  /**
   * The Hierarchy specific event callback for touch events.
   */
  interface HierarchyItemClickListener extends FioriItemClickListener {
    void onAccessoryClick(View view, int position);
  }

  private HierarchyItemTouchListener.HierarchyItemClickListener mHierarchyItemClickListener;

  /**
   * Constructs a Fiori item touch listener.
   *
   * @param recyclerView the RecyclerView this item touch listener is attached to
   * @param itemClickListener the item click listener
   */
  HierarchyItemTouchListener(
      RecyclerView recyclerView, HierarchyItemTouchListener.HierarchyItemClickListener itemClickListener) {
    super(recyclerView, itemClickListener);

    mHierarchyItemClickListener = itemClickListener;
  }

  @Override
  public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    // Clicks are resolved here rather than in onTouchEvent. Returning false below leaves the touch
    // stream with the RecyclerView so scrolling keeps working.
    View childView = mRecyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
    if (childView != null && mItemClickListener != null) {
      // Only events that the gesture detector reports as complete are dispatched.
      if (mGestureDetector.onTouchEvent(motionEvent)) {
        if (isAccessoryTouched(motionEvent, childView)) {
          // The position may be RecyclerView.NO_POSITION while the layout is changing.
          mHierarchyItemClickListener.onAccessoryClick(
              childView, mRecyclerView.getChildAdapterPosition(childView));
        } else {
          mHierarchyItemClickListener.onClick(
              childView, mRecyclerView.getChildAdapterPosition(childView));
        }
      }
    }
    return false;
  }

  private boolean isAccessoryTouched(MotionEvent motionEvent, View childView) {
    // Cells that do not implement SupportsHierarchyAccessory always count as body clicks.
    if (childView instanceof SupportsHierarchyAccessory) {
      return ((SupportsHierarchyAccessory) childView).isAccessoryClicked(motionEvent, childView);
    }
    return false;
  }

  @Override
  public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean b) {
  }
}
