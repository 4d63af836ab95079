package com.sap.cloud.mobile.fiori.timeline;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.common.FioriItemClickListener;
import com.sap.cloud.mobile.fiori.common.FioriItemTouchListener;
import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView;

/**
 * {@link androidx.recyclerview.widget.RecyclerView.OnItemTouchListener} for a timeline RecyclerView
 * to support timeline item click, and item click fired when the card was touched.
 */

public class TimelineItemTouchListener extends FioriItemTouchListener {

    private TimelineItemClickListener mTimelineItemClickListener;

    /**
     * Callback interface to be invoked when an item in a timeline is touched.
     */
    public interface TimelineItemClickListener extends FioriItemClickListener {

        /**
         * Called when the card of an item has been clicked.
         *
         * @param view The itemView clicked.
         * @param position The position of the itemView in the adapter.
         */
        void onCardClick(View view, int position);
    }

    TimelineItemTouchListener(RecyclerView recyclerView, TimelineItemClickListener listener) {
        super(recyclerView, listener);
        mTimelineItemClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        // The gesture detector must also see the event, so it is asked last; a tap only counts
        // when there is a child under the touch point and a listener.
        if (child != null && mItemClickListener != null && mGestureDetector.onTouchEvent(e)) {
            // A touch on the card area is reported as a card click; anywhere else in the row is
            // reported as a plain item click.
            if (isCardTouched(e,child)) {
                // The adapter position may be RecyclerView.NO_POSITION if the child is being
                // removed or laid out.
                mTimelineItemClickListener.onCardClick(child, mRecyclerView.getChildAdapterPosition(child));
            } else {
                mTimelineItemClickListener.onClick(child, mRecyclerView.getChildAdapterPosition(child));
            }
        }
        // Never intercepts, so the children still get the whole touch stream; clicks are only
        // observed here.
        return false;
    }

    private boolean isCardTouched(MotionEvent e, View child) {
        if (child instanceof TimelineCellView) {
            // Views that are not TimelineCellView are never treated as a card touch.
            return ((TimelineCellView) child).isCardClicked(e, child);
        }
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // do nothing
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // do nothing
    }
}
