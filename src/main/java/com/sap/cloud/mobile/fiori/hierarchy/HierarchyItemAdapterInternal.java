/*
 * Supplies the rows of one hierarchy column to a RecyclerView, taking ids, bindings and child
 * counts from a HierarchyViewItemAdapter. It works in two modes. With a parent id, rows are that
 * parent's children, and each bind records the id-to-position pairing in a bidirectional cache.
 * With no parent id, the column shows only ids already in the cache, such as a selected id seeded
 * at position 0. That cache backs getItemCount, getIdAt, getPosition and containsChildId, so it
 * knows only about seeded or already bound rows; a snap helper is attached for as long as the
 * adapter sits on a RecyclerView.
 */
package com.sap.cloud.mobile.fiori.hierarchy;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.sap.cloud.mobile.fiori.common.StartChildSnapHelper;

import java.io.Serializable;

/**
 * Internal adapter of HierarchyAdapter for the RecyclerView in a Hierarchy instance.
 */
class HierarchyItemAdapterInternal<T extends Serializable, K extends HierarchyView.CellHolder>
    extends RecyclerView.Adapter<K> {

  private HierarchyViewItemAdapter<T, K> mHierarchyViewItemAdapter;
  // maps the id to visible 0-based adapter position
  private BiMap<T, Integer> mCache;
  private T mParentId;
  private T mSelectedId;
  private SnapHelper mSnapHelper = new StartChildSnapHelper();

  HierarchyItemAdapterInternal(
      @Nullable T parentId,
      HierarchyViewItemAdapter<T, K> hierarchyViewItemAdapter) {
    mHierarchyViewItemAdapter = hierarchyViewItemAdapter;
    mParentId = parentId;
    mCache = HashBiMap.create();
    mSelectedId = null;
  }

  /**
   * Seeds the selected id at position 0; with a null parent this makes the column report exactly
   * one row.
   */
  HierarchyItemAdapterInternal(
      T parentId, T selectedId, HierarchyViewItemAdapter<T, K> hierarchyViewItemAdapter) {
    this(parentId, hierarchyViewItemAdapter);
    mCache.put(selectedId, 0);
    mSelectedId = selectedId;
  }

  @NonNull
  @Override
  public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return mHierarchyViewItemAdapter.onCreateItemViewHolder();
  }

  @Override
  public void onBindViewHolder(@NonNull K holder, int position) {
    T id = null;

    if (mParentId != null) {
      id = mHierarchyViewItemAdapter.getChildId(mParentId, position);
      mCache.forcePut(id, position);
      mHierarchyViewItemAdapter.onBindItemViewHolder(holder, id, mHierarchyViewItemAdapter.isVisibleAsParent(id));
    } else {
      // In parent-less mode the id comes only from the cache, so an unseeded position binds
      // nothing and leaves the accessory visibility untouched.
      id = mCache.inverse().get(position);
      if (id != null) {
        mHierarchyViewItemAdapter.onBindItemViewHolder(holder, id, mHierarchyViewItemAdapter.isVisibleAsParent(id));
      }
    }

    // The item view must implement SupportsHierarchyAccessory or this cast throws a
    // ClassCastException.
    SupportsHierarchyAccessory cell = (SupportsHierarchyAccessory) holder.itemView;

    if (id != null) {
      // The accessory is shown only when the item has at least one child, so leaf rows collapse it
      // with GONE.
      if (mHierarchyViewItemAdapter.getChildCountForParent(id) > 0) {
        cell.getAccessoryView().setVisibility(View.VISIBLE);
      } else {
        cell.getAccessoryView().setVisibility(View.GONE);
      }
    }
  }

  @Override
  public int getItemCount() {
    int count;

    if (mParentId == null) {
      count = mCache.size();
    } else {
      count = mHierarchyViewItemAdapter.getChildCountForParent(mParentId);
    }

    return count;
  }

  @Override
  public void onViewRecycled(@NonNull K holder) {
    super.onViewRecycled(holder);
    mHierarchyViewItemAdapter.onViewRecycled(holder);
  }

  T getParentId() {
    if (mParentId != null) {
      return mParentId;
    } else {
      // Without an explicit parent, asks the item adapter for the parent of whatever id sits at
      // position 0, or returns null when nothing is cached.
      T id = mCache.inverse().get(0);
      if (id != null) {
        return mHierarchyViewItemAdapter.getParentId(id);
      } else {
        return null;
      }
    }
  }

  T getAdapterParent() {
    return mParentId;
  }

  void setParentId(T parentId) {
    mParentId = parentId;
    // Clearing the cache before the full rebind keeps pairings from the old parent out of the new
    // column.
    mCache.clear();
    mSelectedId = null;
    notifyDataSetChanged();
  }

  void setParentId(T parentId, T selectedId) {
    mParentId = parentId;
    mCache.clear();
    mCache.put(selectedId, 0);
    mSelectedId = selectedId;
    notifyDataSetChanged();
  }

  T getIdAt(int pos) {
    return mCache.inverse().get(pos);
  }

  T getSelectedId() {
    return mSelectedId;
  }

  boolean containsChildId(T id) {
    return mCache.containsKey(id);
  }

  @Override
  public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    // The snap helper follows the adapter: attached here and released with null on detach.
    mSnapHelper.attachToRecyclerView(recyclerView);
  }

  @Override
  public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    mSnapHelper.attachToRecyclerView(null);
  }

  /**
   * Returns -1 for an id that has been neither seeded nor bound yet.
   */
  int getPosition(T id) {
    Integer index = mCache.get(id);
    return (index == null) ? -1 : index;
  }

  void setSelectedItemId(T id) {
    mSelectedId = id;
  }
}
