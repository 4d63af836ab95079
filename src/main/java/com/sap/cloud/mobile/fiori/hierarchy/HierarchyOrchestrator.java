/*
 * Adapter for the outer RecyclerView, whose items are columns. Each column is a nested
 * RecyclerView bound to the per-column item adapter held in HierarchyRecordCache. The constructor
 * builds the cache, restored from a Bundle when one is given, and registers itself with the item
 * adapter. The notify methods find the column that shows a parent's children and forward changes
 * to that column's adapter. Subclasses supply the column count and the top-column request.
 */
package com.sap.cloud.mobile.fiori.hierarchy;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

/**
 * Allows for communication with the hierarchy view by updating the hierarchy view by adding and removing items
 */
abstract class HierarchyOrchestrator<T extends Serializable, K extends HierarchyView.CellHolder> extends RecyclerView.Adapter
        < HierarchyOrchestrator.HierarchyColumnHolder> {

    final protected HierarchyViewItemAdapter<T,K> mHierarchyViewItemAdapter;
    protected HierarchyRecordCache<T,K> mRecordCache;
    protected RecyclerView mRecyclerView;
    protected HierarchyLayoutManager mHierarchyLayoutManager;

    HierarchyOrchestrator(HierarchyViewItemAdapter<T,K> hierarchyViewItemAdapter, Bundle in) {
        mHierarchyViewItemAdapter = hierarchyViewItemAdapter;
        mRecordCache = (in != null) ? new HierarchyRecordCache<>(hierarchyViewItemAdapter, in) :
                new HierarchyRecordCache<>(hierarchyViewItemAdapter);
        // Registering lets the item adapter route data changes back through this orchestrator.
        hierarchyViewItemAdapter.setOrchestrator(this);
    }

    abstract void requestTopColumn();

    abstract int getTotalDataColumns();

    abstract void updateNumberOfColumns(int totalNumberOfColumns);

    abstract void notifyParentChanged(T parentValue);

    abstract void notifyHierarchyChanged();

    protected Bundle parcel() {
        return mRecordCache.parcel();
    }

    @Override
    public void onBindViewHolder(HierarchyColumnHolder holder, int position) {
        // The column position indexes the cache's adapters directly.
        holder.mRecyclerView.setAdapter(mRecordCache.getAdapter(position));
    }

    void notifyChildrenRangeInserted(T parent, int positionStart, int itemCount) {
        int column = mRecordCache.childrenColumnForParent(parent);
        // A negative column means the parent's children are not on screen, so nothing is notified.
        if (column < 0) return;
        HierarchyItemAdapterInternal<T,K> childAdapter = mRecordCache.getAdapter(column);
        if (childAdapter != null) {
            childAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    void notifyChildrenChanged(T parent) {
        int column = mRecordCache.childrenColumnForParent(parent);
        if (column < 0) return;
        int prevColumnCount = mRecordCache.size();
        mRecordCache.removeAdaptersBeyond(column);
        int currentColumns = mRecordCache.size();
        // For example, 5 columns trimmed to 3 at column 2 remove 2 columns starting at position 3.
        int numColumnsRemoved = prevColumnCount - currentColumns;
        // The column count is updated before notifyItemRangeRemoved, so the outer adapter's item
        // count already matches the removal.
        updateNumberOfColumns(currentColumns);
        notifyItemRangeRemoved(column+1, numColumnsRemoved);
        RecyclerView.Adapter childAdapter = mRecordCache.getAdapter(column);
        if (childAdapter != null) {
            // The whole child list may differ, so the column is refreshed in full rather than by
            // range.
            childAdapter.notifyDataSetChanged();
        }
    }

    void notifyChildrenRangeRemoved(T parent, int positionStart, int itemCount) {
        int column = mRecordCache.childrenColumnForParent(parent);
        if (column < 0) return;
        HierarchyItemAdapterInternal<T,K> childAdapter = mRecordCache.getAdapter(column);
        if (childAdapter != null) {
            childAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }
    }

    void notifyItemChanged(T data) {
        HierarchyItemAdapterInternal<T,K> itemAdapter = mRecordCache.getInternalAdapterForId(data);
        if (itemAdapter != null) {
            int index = itemAdapter.getPosition(data);
            // A negative position means the item is not in that adapter, so no change is sent.
            if (index >= 0) {
                itemAdapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        mRecyclerView.setHasFixedSize(true);
        // The cast requires the attached RecyclerView to use a HierarchyLayoutManager.
        mHierarchyLayoutManager = (HierarchyLayoutManager) mRecyclerView.getLayoutManager();
    }

    HierarchyRecordCache<T,K> getRecordCache() {
        return mRecordCache;
    }

    boolean isVisibleAsParent(T datum) {
        // A parent counts as visible only while a column shows its children.
        return (mRecordCache.childrenColumnForParent(datum) >= 0);
    }

    static class HierarchyColumnHolder extends RecyclerView.ViewHolder {
        RecyclerView mRecyclerView;

        HierarchyColumnHolder(View view) {
            super(view);

            // mRecyclerView stays null unless the column's root view is itself a RecyclerView.
            if (view instanceof RecyclerView) {
                mRecyclerView = (RecyclerView) view;
            }
        }
    }

}
