package com.sap.cloud.mobile.fiori.common;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * FioriItemTouchListener, a touch listener which is associated with RecyclerView. It always lets the RecyclerView handle
 * the touch events even if it want to handle the touch at child level.
 */
public class FioriItemTouchListener implements RecyclerView.OnItemTouchListener {
    /** the associated recyclerview */
    protected RecyclerView mRecyclerView;

    /** item click listener */
    protected FioriItemClickListener mItemClickListener;

    /** gesture detector to detect any gesture */
    protected GestureDetector mGestureDetector;

    /**
     * @param recyclerView The RecyclerView this RecyclerView.OnItemTouchListener is associated with.
     * @param clickListener FioriItemClickListener for click events of all items.
     */
    public FioriItemTouchListener(@NonNull RecyclerView recyclerView, @NonNull FioriItemClickListener clickListener) {
        mRecyclerView = recyclerView;
        mItemClickListener = clickListener;
        // onLongPress reports the long click here. Taps are reported from onInterceptTouchEvent
        // instead.
        mGestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(@NonNull MotionEvent e) {
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mItemClickListener != null) {
                    // The position is RecyclerView.NO_POSITION when the child has no adapter
                    // position, e.g. while it animates out.
                    mItemClickListener.onLongClick(child, mRecyclerView.getChildAdapterPosition(child));
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true for the up event of
                // a single tap. That is what triggers onClick.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && mItemClickListener != null && mGestureDetector.onTouchEvent(e)) {
            mItemClickListener.onClick(child, mRecyclerView.getChildAdapterPosition(child));
        }
        // Always returns false, so RecyclerView keeps scrolling and its children still get the
        // events. onTouchEvent is therefore never called.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        throw new UnsupportedOperationException("As onInterceptTouchEvent always return false, this method should never be called.");
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // no-op
    }
}
