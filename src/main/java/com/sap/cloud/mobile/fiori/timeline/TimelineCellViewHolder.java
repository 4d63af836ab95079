package com.sap.cloud.mobile.fiori.timeline;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.timeline.views.TimelineCellView;

import org.apache.commons.lang3.Validate;

/**
 * Timeline cell ViewHolder class to support timeline item long-click and item click fired when the whole card was touched.
 */
class TimelineCellViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
    private TimelineCellView mTimelineCell;
    private TimelineItemTouchListener.TimelineItemClickListener mClickListener;

    TimelineCellViewHolder(View itemView) {
        super(itemView);

        // Fails right away with IllegalArgumentException if the item view is not a
        // TimelineCellView, so the cast below cannot throw.
        Validate.isInstanceOf(TimelineCellView.class, itemView);
        mTimelineCell = (TimelineCellView) itemView;
    }

    TimelineCellViewHolder(View itemView, TimelineItemTouchListener.TimelineItemClickListener clickListener) {
        this(itemView);

        mClickListener = clickListener;
    }

    TimelineCellView getTimelineCell() {
        return mTimelineCell;
    }

    void recycle() {
        mTimelineCell.recycle();
    }

    /**
     * Registers this holder as click and long-click listener when the cell is clickable; otherwise disables clicking
     */
    void checkClickable(){
        // Run on every bind, since clickability can change between the items a recycled view
        // shows.
        if (mTimelineCell.isCellClickable()) {
            mTimelineCell.setOnClickListener(this);
            mTimelineCell.setOnLongClickListener(this);
        } else {
            // Clears both flags so a view recycled from a clickable item does not keep taking
            // clicks; its old listeners stay attached but onClick and onLongClick check
            // isCellClickable again.
            mTimelineCell.setClickable(false);
            mTimelineCell.setLongClickable(false);
        }
    }

    /**
     * Call the method in OnclickListener interface when onClick is fired and the cell is clickable
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof TimelineCellView && mClickListener != null && ((TimelineCellView) v).isCellClickable()) {
            // Uses the binding adapter position, which can be RecyclerView.NO_POSITION if the item
            // was removed before the click was handled.
            mClickListener.onCardClick(v, getBindingAdapterPosition());
        }

    }

    /**
     * Call the method in LongClickListener interface when the callback is fired and the cell is clickable
     *
     * @param v The view that was clicked.
     * @return true if the callback consumed the long click, false otherwise
     */
    @Override
    public boolean onLongClick(View v) {
       if (v instanceof TimelineCellView && mClickListener != null && ((TimelineCellView) v).isCellClickable()) {
           mClickListener.onLongClick(v, getBindingAdapterPosition());
           // Returning true consumes the long press so no ordinary click follows it.
           return true;
       }else{
           return false;
       }
    }
}
