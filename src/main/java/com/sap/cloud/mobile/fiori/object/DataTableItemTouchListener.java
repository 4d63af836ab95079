/*
 * Handles touches on the data table's RecyclerView by finding the row under the finger and, when
 * the inherited gesture detector accepts the event, starting that row's ripple and reporting a
 * click with the row's adapter position. It never claims the touch stream, so the RecyclerView
 * keeps scrolling as usual.
 */
package com.sap.cloud.mobile.fiori.object;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.common.FioriItemClickListener;
import com.sap.cloud.mobile.fiori.common.FioriItemTouchListener;

/**
 * An item touch listener that implements fast ripple for Data Table
 */
public class DataTableItemTouchListener extends FioriItemTouchListener {

    private FioriItemClickListener mListener;

    public DataTableItemTouchListener(RecyclerView recyclerView, FioriItemClickListener listener) {
        super(recyclerView, listener);
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        // The touch point is in RecyclerView coordinates; the row lookup below subtracts the row's
        // left and top to turn it into row-local coordinates.
        View childView = mRecyclerView.findChildViewUnder(event.getX(), event.getY());
        if (childView instanceof DataTableRow) {
            DataTableRow dataTableRow = (DataTableRow) childView;
            // findChildUnder runs on every event, before the gesture check, so the row knows which
            // cell is under the touch before any ripple starts.
            dataTableRow.findChildUnder(event.getX() - childView.getLeft(),
                    event.getY() - childView.getTop());
            // The ripple and the click happen only when the inherited click listener is set and
            // the gesture detector reports the event.
            if (mItemClickListener != null && mGestureDetector.onTouchEvent(event)) {
                dataTableRow.triggerRipple(event);

                mListener.onClick(childView, mRecyclerView.getChildAdapterPosition(childView));
            }
        }

        // Returning false lets the RecyclerView keep handling the event, so onTouchEvent here is
        // never reached.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // no-op
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // no-op
    }
}
