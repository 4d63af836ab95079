/*
 * Turns ItemTouchHelper drags into calls on the adapter. Only vertical drags are allowed, and
 * swipes are not. Every step of a drag is forwarded to onRowMoved with the two adapter positions,
 * and a long press starts a drag on any row.
 */
package com.sap.cloud.mobile.fiori.maps.edit;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The {@link ItemTouchHelper} callback of the map editor's point list: rows are dragged up and down
 * (from their handle, or by a long press) to reorder the points; rows are not swiped.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    /**
     * Implemented by the adapter whose rows are reordered.
     */
    public interface ItemTouchHelperContract {
        /**
         * Called while a row is dragged over another one.
         *
         * @param fromPosition adapter position of the dragged row
         * @param toPosition   adapter position it moves to
         */
        void onRowMoved(int fromPosition, int toPosition);
    }

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Up and down are the only drag directions; the zero means no swipe directions.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper that the move happened. The adapter therefore has
        // to move its data and notify the change inside onRowMoved, or the rows on screen and the
        // data fall out of step.
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    /**
     * Required by the abstract callback. It is not reached, because swiping is turned off both in
     * isItemViewSwipeEnabled and in the movement flags.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is disabled.
    }
}
