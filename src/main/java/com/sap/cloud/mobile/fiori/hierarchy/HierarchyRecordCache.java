package com.sap.cloud.mobile.fiori.hierarchy;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Component to facilitate passing of {@link HierarchyViewItemAdapter} data from one
 * class to another. This class uses {@link HierarchyItemAdapterInternal} to provide lifecycle
 * management of the service associated with binding data from a given HierarchyViewItemAdapter
 * to each cell.
 *
 * @param <T>
 *     Identifier class for the hierarchical modelStructure data,
 * @param <K>
 *     Type returned as an {@link HierarchyView.CellHolder} implementation
 *     which will be used to draw the cells in the view.
 * @see HierarchyItemAdapterInternal
 * @see HierarchyOrchestrator
 */
class HierarchyRecordCache<T extends Serializable, K extends HierarchyView.CellHolder> {

    // Maximum number of recycled cell views kept in the shared pool
    static final int POOL_SIZE = 6;

    private HierarchyViewItemAdapter<T, K> mHierarchyViewItemAdapter;
    private List<HierarchyItemAdapterInternal<T, K>> mAdapterPool = new ArrayList<>();

    HierarchyRecordCache(HierarchyViewItemAdapter<T, K> adapter) {
        mHierarchyViewItemAdapter = adapter;
    }

    HierarchyRecordCache(HierarchyViewItemAdapter<T, K> adapter, Bundle saved) {
        this(adapter);
        List<T> parents = new ArrayList<>();
        // The cast is unchecked, and a bundle without "parents" fails here.
        parents.addAll((Collection<T>)saved.getSerializable("parents"));
        setParents(parents);
    }

    void addColumn(int index, HierarchyItemAdapterInternal<T, K> internalAdapter) {
        mAdapterPool.add(index, internalAdapter);
    }

    void addColumn(HierarchyItemAdapterInternal<T, K> internalAdapter) {
        mAdapterPool.add(internalAdapter);
    }

    /**
     * An existing column at the index is reused with the new parent. Otherwise a new one is
     * inserted, or appended if the index is past the end.
     */
    void addColumn(int index, T parentId) {
        HierarchyItemAdapterInternal<T, K> adapter = null;
        if (index < mAdapterPool.size()) {
            adapter = mAdapterPool.get(index);
        }

        if (adapter != null) {
            adapter.setParentId(parentId);
        } else {
            adapter = new HierarchyItemAdapterInternal<>(parentId, mHierarchyViewItemAdapter);
            if (index <= mAdapterPool.size()) {
                mAdapterPool.add(index, adapter);
            } else {
                mAdapterPool.add(adapter);
            }
        }
    }

    HierarchyItemAdapterInternal<T, K> getInternalAdapterForId(T id) {
        // Go through the columns and find the matching item
        for (HierarchyItemAdapterInternal<T, K> internalAdapter : mAdapterPool) {
            if (internalAdapter.containsChildId(id)) {
                return internalAdapter;
            }
        }
        return null;
    }

    int size() { return mAdapterPool.size(); }

    /**
     * This returns the first column whose parent matches, or -1. A null parentId throws.
     */
    int childrenColumnForParent(T parentId) {
        for(int i = 0; i < mAdapterPool.size(); ++i) {
            if (parentId.equals(mAdapterPool.get(i).getParentId())) {
                return i;
            }
        }
        return -1;
    }

    void removeAdaptersBeyond(int trimToIndex) {
        // Adjust to make sure index does not exceed adapter pool count,
        // trimToIndex + 1 because we want end index to be inclusive, hence 1 is added
        trimToIndex = Math.min(trimToIndex + 1, mAdapterPool.size());
        // Entries past the index are removed from the pool in place.
        mAdapterPool.subList(trimToIndex, mAdapterPool.size()).clear();
    }

    void removeAdaptersBelow(final int trimAtIndex) {
        // Adjust to make sure index is greater than zero
        int startingIndex = Math.max(0, trimAtIndex);
        // Entries before the index are dropped from the left, and the rest shift down to start at
        // 0.
        mAdapterPool.subList(0, startingIndex).clear();
    }

    HierarchyItemAdapterInternal<T, K> getAdapter(int index) {
        return index >= 0 && index < mAdapterPool.size() ? mAdapterPool.get(index) : null;
    }

    void clear() { mAdapterPool.clear(); }

    private void setParents(List<T> parents) {
        mAdapterPool.clear();
        // Each column except the last records its parent and the child selected within it, which
        // is the next saved parent.
        for (int i = 1; i < parents.size(); i++) {
            T parent = parents.get(i- 1);
            mAdapterPool.add(new HierarchyItemAdapterInternal<>(parent, parents.get(i), mHierarchyViewItemAdapter));
        }
        if (parents.size() > 0) {
            // The deepest column has no selection, so it keeps only its parent.
            mAdapterPool.add(new HierarchyItemAdapterInternal<>(parents.get(parents.size() - 1), mHierarchyViewItemAdapter));
        }
    }

    Bundle parcel() {
        // Only the parent ids are saved. setParents rebuilds the selections from consecutive
        // entries.
        List<T> parents = new ArrayList<>();
        for (HierarchyItemAdapterInternal<T, K> adapter : mAdapterPool) {
            parents.add(adapter.getParentId());
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("parents", (Serializable) parents);
        return bundle;
    }
}
