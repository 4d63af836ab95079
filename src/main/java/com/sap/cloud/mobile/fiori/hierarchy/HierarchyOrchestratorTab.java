package com.sap.cloud.mobile.fiori.hierarchy;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Component to handle the columnar placement of views and presentation of data
 * in {@link HierarchyViewTab}. The RecyclerView power by this class contains a column
 * of views ending at the selected item. The results are added as a column
 * the user has drilled down in the hierarchy and slide-in from the right.
 * Optionally placeholder columns can be displayed from
 * the left side to make the default collapsed view look "full" with two columns.
 *
 * To support expansion and contraction of columns, the
 * {@link HierarchyOrchestrator#mRecordCache} collection is
 * used as the source of column/recyclerview mappings.
 *
 * You should not need to use this class directly, but in the event that you
 * subclass {@link HierarchyViewTab}, you will use it to present data.
 *
 * @param <T>
 *     Identifier class for the hierarchical modelStructure data,
 * @param <K>
 *     Type returned as an {@link com.sap.cloud.mobile.fiori.hierarchy.HierarchyView.CellHolder} implementation
 *     which will be used to draw the cells in the view.
 * @see HierarchyRecordCache
 * @see HierarchyViewTab
 */

class HierarchyOrchestratorTab<T extends Serializable, K extends HierarchyView.CellHolder> extends HierarchyOrchestrator<T, K> {

    /**
     * A view type no column holder type is expected to use, so placeholder frames are never
     * recycled as data columns.
     */
    private static final int PLACEHOLDER_COLUMN_TYPE = Integer.MAX_VALUE;
    // Maximum number of placeholder columns to show.
    static final int MAX_PLACEHOLDER_COLUMNS = 2;
    // Number of columns shown during collapsed mode.
    static final int DEFAULT_FULL_COLUMNS = 2;

    // Keep track of the number of placeholder columns to show at the left of default columns.
    private int mPlaceHolderColCount = MAX_PLACEHOLDER_COLUMNS - DEFAULT_FULL_COLUMNS + 1;
    // The total number of columns to show.
    private int mTotalColumns = -1; // Get the number of columns from RecyclerView

    private RecyclerView.RecycledViewPool mRecycledViewPool;

    /**
     * A restored cache with fewer than three columns cannot fill the default layout, so the state
     * is discarded and the column count is taken again from the layout manager on attach.
     */
    HierarchyOrchestratorTab(HierarchyViewItemAdapter<T, K> adapter, Bundle state) {
        super(adapter, state);
        if (mRecordCache.size() < DEFAULT_FULL_COLUMNS + 1) {
            mRecordCache.clear();
            mPlaceHolderColCount = MAX_PLACEHOLDER_COLUMNS - DEFAULT_FULL_COLUMNS + 1;
            mTotalColumns = -1;
        } else if (state != null) {
            mPlaceHolderColCount = state.getInt("mPlaceHolderColCount", MAX_PLACEHOLDER_COLUMNS - DEFAULT_FULL_COLUMNS + 1);
            // The bundle stores the total including the placeholder count, so it is restored as
            // saved.
            mTotalColumns = state.getInt("mTotalColumns");
        }
    }

    int getPlaceHolderColCount() { return mPlaceHolderColCount; }

    @Override
    int getTotalDataColumns() { return mTotalColumns - mPlaceHolderColCount; }

    @NonNull
    @Override
    public HierarchyColumnHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Default column to help space the selected items to the right
        if (viewType == PLACEHOLDER_COLUMN_TYPE) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            return new HierarchyColumnHolder(frame);
        }

        Context context = parent.getContext();
        RecyclerView recyclerView = new RecyclerView(context);
        if (mRecycledViewPool == null) {
            mRecycledViewPool = recyclerView.getRecycledViewPool();
            mRecycledViewPool.setMaxRecycledViews(0, HierarchyRecordCache.POOL_SIZE);
        } else {
            recyclerView.setRecycledViewPool(mRecycledViewPool);
        }
        recyclerView.setId(View.generateViewId());
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);

        recyclerView.setLayoutParams(params);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,
                RecyclerView.VERTICAL, false));
        recyclerView.addOnItemTouchListener(new HierarchyItemTouchListener(recyclerView,
                new HierarchyItemTouchListener.HierarchyItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The tapped cell's parent is the column's RecyclerView, so its adapter position
                // in the outer list is the column index. That index still includes the leading
                // placeholder, which normalizeColumn removes.
                int column = mRecyclerView != null ? mRecyclerView.getChildAdapterPosition((View)view.getParent()) : -1;
                column = normalizeColumn(column);
                HierarchyItemAdapterInternal<T, K> adapter = mRecordCache.getAdapter(column);
                if (adapter != null) {
                    T parent = adapter.getParentId();
                    T selectedId = adapter.getIdAt(position);
                    // If this column has not been set, ask the data adapter for the child data
                    if (selectedId == null) {
                        // A null id from the column adapter means it has no cached id, so the data
                        // adapter resolves the child by parent and position.
                        selectedId = mHierarchyViewItemAdapter.getChildId(parent, position);
                    }

                    // If the eventListener is defined then notify listeners of a click event.
                    if (mHierarchyViewItemAdapter.mHierarchyItemClickListener != null) {
                        mHierarchyViewItemAdapter.mHierarchyItemClickListener.onClick(view, selectedId);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                int column = mRecyclerView != null ? mRecyclerView.getChildAdapterPosition((View)view.getParent()) : -1;
                column = normalizeColumn(column);
                HierarchyItemAdapterInternal<T, K> adapter = mRecordCache.getAdapter(column);
                if (adapter != null) {
                    T parent = adapter.getParentId();
                    T selectedId = adapter.getIdAt(position);
                    // If this column has not been set, ask the data adapter for the child data
                    if (selectedId == null) {
                        selectedId = mHierarchyViewItemAdapter.getChildId(parent, position);
                    }

                    // If the eventListener is defined then notify listeners of a long-click event.
                    if (mHierarchyViewItemAdapter.mHierarchyItemClickListener != null) {
                        mHierarchyViewItemAdapter.mHierarchyItemClickListener.onLongClick(view, selectedId);
                    }
                }
            }

            @Override
            public void onAccessoryClick(View view, int position) {
                // The raw column index stays as is because updateViewForItemByColumnAndPosition
                // expects a position that includes the leading placeholder.
                int column = -1;
                RecyclerView recycler = (RecyclerView) view.getParent();
                if (mRecyclerView != null) {
                    column = mRecyclerView.getChildAdapterPosition(recycler);
                }
                HierarchyItemAdapterInternal<T, K> childAdapter = mRecordCache.getAdapter(normalizeColumn(column));
                if (childAdapter == null) {
                    return;
                }
                T parentId = childAdapter.getParentId();
                T previousSelectedId = childAdapter.getSelectedId();
                T id = childAdapter.getIdAt(position);

                // If this column has not been set, ask the data adapter for the child data
                if (id == null) {
                    id = mHierarchyViewItemAdapter.getChildId(parentId, position);
                }
                // If this is a parent node that is not already selected then animate in the following columns
                if (mHierarchyViewItemAdapter.getChildCountForParent(id) > 0
                        && (previousSelectedId == null || !previousSelectedId.equals(id))) {

                    // Populate the next column
                    childAdapter.setSelectedItemId(id);
                    updateViewForItemByColumnAndPosition(column, id);
                    // Scroll to the newly created column
                    if (mHierarchyLayoutManager != null) {
                        // The last item is a trailing placeholder, so scrolling to it brings the
                        // newly populated column fully into view.
                        mHierarchyLayoutManager.scrollToPosition(getItemCount() - 1);
                    }

                    // Update the selection of the current item
                    RecyclerView.ViewHolder viewHolder = recycler.findViewHolderForAdapterPosition(position);
                    if (viewHolder != null) {
                        viewHolder.itemView.setSelected(true);
                    }
                    // Same for previous item
                    if (previousSelectedId != null) {
                        // A negative position means the previous selection is no longer in this
                        // column, so there is no cell to deselect.
                        int previousPosition = childAdapter.getPosition(previousSelectedId);
                        if (previousPosition >= 0) {
                            viewHolder = recycler.findViewHolderForAdapterPosition(previousPosition);
                            if (viewHolder != null) {
                                viewHolder.itemView.setSelected(false);
                            }
                        }
                    }
                }

                // If the eventListener is defined then notify listeners of an accessory click event.
                if (mHierarchyViewItemAdapter.mHierarchyItemClickListener != null) {
                    mHierarchyViewItemAdapter.mHierarchyItemClickListener.onAccessoryClick(view, id);
                }
            }
        }));

        return new HierarchyColumnHolder(recyclerView);
    }

    /**
     * Maps a column position to a record cache index, skipping the leading placeholder column
     * when one is shown.
     * @param column The position in the set of all columns.
     * @return The position in the adapter
     */
    private int normalizeColumn(int column) {
        // A placeholder count above 1 means position 0 is the leading placeholder. Position 0 is
        // passed through unchanged. For example, with 2 placeholders, column 3 maps to cache index
        // 2.
        return mPlaceHolderColCount > 1 && column > 0 ? column - 1 : column;
    }

    /**
     * This is the inverse of normalizeColumn under the same placeholder condition.
     */
    private int denormalizeColumn(int column) {
        return mPlaceHolderColCount > 1 && column > 0 ? column + 1 : column;
    }

    /**
     *
     * @param column The column number in the array of columns (including fixed leading placeholder columns)
     * @param id The data identifier to use for the next view to populate
     *               one greater than the given `column` value.
     */
    private void updateViewForItemByColumnAndPosition(int column, T id) {
        // The size is read before trimming so that the count of removed columns can be worked out
        // afterwards.
        int size = mRecordCache.size();
        column += 1;
        // Columns to the right of the new one belong to the old selection path and are dropped
        // before the new column is added.
        if (column < mTotalColumns - 1) {
            int trimToIndex = normalizeColumn(column) - 1;
            mRecordCache.removeAdaptersBeyond(trimToIndex);
            notifyItemRangeRemoved(column + 1, size - mRecordCache.size());
        }
        // Populate the next column
        mRecordCache.addColumn(column, id);
        updateNumberOfColumns(mRecordCache.size());

        // The target slot existed before the trim, so it is rebound; otherwise it is announced as
        // a new item.
        if (column < size) {
            notifyItemChanged(column);
        } else {
            notifyItemInserted(column);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull HierarchyColumnHolder holder, int position) {

        if (isDefaultColumn(position)) {
            // Position 0 can only be a placeholder when a leading one is shown. Any other
            // placeholder position is the trailing column, which gets the right-hand background.
            int bgResource = position == 0
                    ? R.drawable.hierarchy_placeholder_col_bg_left : R.drawable.hierarchy_placeholder_col_bg_right;
            holder.itemView.setBackgroundResource(bgResource);
        } else {
            super.onBindViewHolder(holder, normalizeColumn(position));
        }
    }

    @Override
    public int getItemCount() {
        // Without a root id there is nothing to show, so no columns are reported, not even
        // placeholders.
        return mHierarchyViewItemAdapter.getRootId() != null ? mTotalColumns : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (isDefaultColumn(position)) {
            return PLACEHOLDER_COLUMN_TYPE;
        } else {
            return super.getItemViewType(normalizeColumn(position));
        }
    }

    private boolean isDefaultColumn(int position) {
        // The last position is always a placeholder. Position 0 is one only while more than one
        // placeholder is counted.
        return (position == 0 && mPlaceHolderColCount > 1) || (position == (getItemCount() - 1));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Context context = recyclerView.getContext();
        // A negative total means it has not been set yet, so it is taken from how many columns fit
        // on screen.
        if (mTotalColumns < 0 && mHierarchyLayoutManager != null) {
            mTotalColumns = mHierarchyLayoutManager.getMaxFullColumns(context) + mPlaceHolderColCount;
        }
        // The snap helper's attach throws if a fling listener is already set, so the listener is
        // cleared first.
        recyclerView.setOnFlingListener(null);
        new PartialChildSnapHelper().attachToRecyclerView(recyclerView);
        if (mRecordCache.size() > 0) {
            notifyDataSetChanged();
        } else {
            notifyHierarchyChanged();
        }
    }

    @Override
    void updateNumberOfColumns(int columns) {
        // The total always counts the placeholders on top of the cached data columns.
        mTotalColumns = columns + mPlaceHolderColCount;
    }

    @Override
    public void onViewRecycled(@NonNull HierarchyColumnHolder holder) {
        super.onViewRecycled(holder);
        if (holder.mRecyclerView != null) {
            // Detaching the adapter stops a recycled column from keeping the previous column's
            // data bound to it.
            holder.mRecyclerView.setAdapter(null);
            holder.mRecyclerView.setElevation(0f);
        }
    }

    /**
     * Notifies this recycler view adapter that its tab root node has changed
     */
    @Override
    final void notifyHierarchyChanged() {
        mRecordCache.clear();
        // The total is computed with the placeholder count that was in effect before the reset to
        // 1. It is overwritten by updateNumberOfColumns below in either case.
        mTotalColumns = mPlaceHolderColCount + DEFAULT_FULL_COLUMNS;
        mPlaceHolderColCount = 1;
        if (mHierarchyLayoutManager != null) {
            mHierarchyLayoutManager.setHasExpanded(false);
        }
        T rootId = mHierarchyViewItemAdapter.getRootId();
        if (rootId != null) {
            T parent = mHierarchyViewItemAdapter.getParentId(rootId);
            // Column listing the root item among its parent's children
            HierarchyItemAdapterInternal<T, K> rootParentAdapter = new HierarchyItemAdapterInternal<>(parent, rootId, mHierarchyViewItemAdapter);
            mRecordCache.addColumn(rootParentAdapter);

            // Column listing the children of the root item
            HierarchyItemAdapterInternal<T, K> rootAdapter = new HierarchyItemAdapterInternal<>(rootId, mHierarchyViewItemAdapter);
            mRecordCache.addColumn(rootAdapter);

            // Column listing the parent among its own siblings, or an extra placeholder if there is no parent
            if (parent != null) {
                T grandParent = mHierarchyViewItemAdapter.getParentId(parent);
                HierarchyItemAdapterInternal<T, K> grandParentAdapter = new HierarchyItemAdapterInternal<>(grandParent, parent, mHierarchyViewItemAdapter);
                // The grandparent column is inserted at index 0 so that the columns stay ordered
                // from left to right by ancestry.
                mRecordCache.addColumn(0, grandParentAdapter);
            } else {
                // With no parent above the root, an extra leading placeholder fills the left slot
                // so the view still looks full.
                ++mPlaceHolderColCount;
            }
            updateNumberOfColumns(mRecordCache.size());
        } else {
            updateNumberOfColumns(0);
        }
        notifyDataSetChanged();
    }

    /**
     * Notification that the given `parent` has gained or lost a parent of its own. This has
     * implications for our view, since we denote the current selection in the set by having the
     * current column set by 'id' have a parent that is the current top level node in our list.
     *
     * @param parent
     *      Currently set column 'id' which has changed.
     */
    @Override
    void notifyParentChanged(T parent) {
        HierarchyItemAdapterInternal<T, K> internalAdapter = mRecordCache.getInternalAdapterForId(parent);
        int foundInColumn = internalAdapter == null
                ? -1 : mRecordCache.childrenColumnForParent(parent);
        if (foundInColumn < 0) {
            return; // Did not find the parent in any of the given adapters.
        }
        // The column listing the parent among its siblings sits just left of the column listing
        // its children.
        final int parentColumn = foundInColumn - 1;
        if (parentColumn < 0) { // Should be at least this + 1;
            return;
        }
        T newColumnGreatParent = mHierarchyViewItemAdapter.getParentId(parent);
        // The leftmost column keeps its parent under a separate accessor, so it is read
        // differently from the deeper columns.
        final T columnParent = parentColumn > 0
                ? internalAdapter.getParentId()
                : internalAdapter.getAdapterParent();
        if (newColumnGreatParent != null && newColumnGreatParent.equals(columnParent)) {
            return; // No change in the selected order of our view.
        } else if (columnParent != null && columnParent.equals(newColumnGreatParent)) {
            return; // No change in the selected order of our view.
        }

        if (newColumnGreatParent != null) {
            T grandParent = mHierarchyViewItemAdapter.getParentId(newColumnGreatParent);
            if (parentColumn > 0) {
                mRecordCache.removeAdaptersBelow(foundInColumn - 2);
                updateNumberOfColumns(mRecordCache.size());
                internalAdapter.setParentId(newColumnGreatParent, parent);
                HierarchyItemAdapterInternal<T, K> rootAdapter = mRecordCache.getAdapter(0);
                if (rootAdapter != null) {
                    rootAdapter.setParentId(grandParent, newColumnGreatParent);
                }
                // When the extra leading placeholder was in use it disappears as well, so one more
                // item is reported as removed.
                int removedCount = foundInColumn - 2;
                if (mPlaceHolderColCount > MAX_PLACEHOLDER_COLUMNS - DEFAULT_FULL_COLUMNS + 1) {
                    removedCount = foundInColumn - 1;
                    HierarchyItemAdapterInternal<T, K> nestedInternalAdapter = mRecordCache.getAdapter(0);
                    if (nestedInternalAdapter != null && nestedInternalAdapter.getParentId() != null) {
                        mPlaceHolderColCount = 1;
                    }
                }
                notifyItemRangeRemoved(0, removedCount);
            } else if (mPlaceHolderColCount > MAX_PLACEHOLDER_COLUMNS - DEFAULT_FULL_COLUMNS + 1) {
                internalAdapter = new HierarchyItemAdapterInternal<>(grandParent, newColumnGreatParent, mHierarchyViewItemAdapter);
                mRecordCache.addColumn(0, internalAdapter);
                mPlaceHolderColCount = 1;
                updateNumberOfColumns(mRecordCache.size());
                notifyItemChanged(0);
            }
        } else {
            // The parent became a root, so every column to the left of its sibling column is
            // dropped.
            mRecordCache.removeAdaptersBelow(foundInColumn - 1);
            updateNumberOfColumns(mRecordCache.size());
            HierarchyItemAdapterInternal<T, K> rootAdapter =  mRecordCache.getAdapter(0);
            if (rootAdapter != null) {
                rootAdapter.setParentId(null, parent);
            }
            notifyItemRangeRemoved(0, foundInColumn - 1);
        }
    }

    /**
     * Utility method to request that the root (left) column in the recycler view display its
     * children instead of itself in first position.
     */
    @Override
    protected void requestTopColumn() {
        int column = 0;
        HierarchyItemAdapterInternal<T, K> adapter = mRecordCache.getAdapter(column);
        if (adapter != null) {
            T parentId = adapter.getParentId();
            // Once the top has no parent, placeholders are added up to MAX_PLACEHOLDER_COLUMNS.
            // Beyond that, nothing changes.
            if (parentId == null && mPlaceHolderColCount < MAX_PLACEHOLDER_COLUMNS) {
                ++mPlaceHolderColCount;
                updateNumberOfColumns(mRecordCache.size());
                notifyItemInserted(column);
            } else if (parentId != null) {
                T nextParentId = mHierarchyViewItemAdapter.getParentId(parentId);
                adapter = new HierarchyItemAdapterInternal<>(nextParentId, parentId, mHierarchyViewItemAdapter);
                mRecordCache.addColumn(column, adapter);
                updateNumberOfColumns(mRecordCache.size());
                notifyItemInserted(column);
            }
        }
    }

    @Override
    protected Bundle parcel() {
        Bundle state = super.parcel();
        // This is read back by the constructor, which restores this saved value as is.
        state.putInt("mTotalColumns", mTotalColumns);
        state.putInt("mPlaceHolderColCount", mPlaceHolderColCount);
        return state;
    }

    /**
     * Sub-class of {@link LinearSnapHelper} which makes the recycler view only show/hide the
     * leading column partially to denote that there is more to see.
     */
    class PartialChildSnapHelper extends LinearSnapHelper {

        private OrientationHelper mHorizontalHelper;
        private int mOverflowWidth;
        private AtomicBoolean mRequestParentInProgress = new AtomicBoolean(false);

        @Override
        public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {

            if (recyclerView != null) {
                // This is the width of the leading column that is left peeking in after a snap, so
                // the user can see there is more.
                mOverflowWidth = Float.valueOf(recyclerView.getResources().getDimension(R.dimen.hierarchy_view_overflow_width)).intValue();

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
                }
            }
            super.attachToRecyclerView(recyclerView);
        }

        @Override
        public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {

            int[] out = new int[2];
            // Always show only half/partial column
            if (Utility.isRTL() && mRecyclerView != null) {
                // In right-to-left layouts the snap aligns right edges and keeps the overflow
                // strip visible on the right.
                out[0] = targetView.getRight() - mRecyclerView.getRight();
                out[0] += mOverflowWidth;
            } else {
                out[0] = mHorizontalHelper.getDecoratedStart(targetView);
                out[0] -= mOverflowWidth;
            }
            return out;
        }

        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {

            if (layoutManager instanceof LinearLayoutManager) {
                // The cast assumes that the LinearLayoutManager used by this adapter is always a
                // HierarchyLayoutManager.
                HierarchyLayoutManager hierarchyManager = (HierarchyLayoutManager)layoutManager;
                int column = hierarchyManager.findFirstVisibleItemPosition();
                View view = hierarchyManager.findViewByPosition(column);
                if (column == RecyclerView.NO_POSITION || view == null) {
                    return null;
                }

                // Is the leading view partially visible?
                boolean isPartiallyVisible = hierarchyManager.isViewPartiallyVisible(view, true, true);
                int leading = mHorizontalHelper.getDecoratedEnd(view);
                if (Utility.isRTL()) {
                    Rect globalVisibleRect = new Rect();
                    // In right-to-left layouts the visible extent is measured from the local
                    // visible rectangle, not the decorated end.
                    view.getLocalVisibleRect(globalVisibleRect);
                    leading = globalVisibleRect.right;
                }
                int decoratedMeasurement = mHorizontalHelper.getDecoratedMeasurement(view);
                // Edge case: scrolling down and column 0 is shown partially,
                // request the parent for the given column
                if (column == 0 && isPartiallyVisible) {
                    // This stops a new top column from being requested while a previous request is
                    // still pending.
                    if (!mRequestParentInProgress.get()) {
                        requestTopColumn();
                        return hierarchyManager.findViewByPosition(column);
                    }
                // If the view is at least 50% in viewport then use current
                } else if (leading >= decoratedMeasurement / 2 && leading > 0) {
                    return view;
                } else if (view != null) {   // Otherwise snap to next position
                    return hierarchyManager.findViewByPosition(column + 1);
                }
            }
            return super.findSnapView(layoutManager);
        }
    }
}
