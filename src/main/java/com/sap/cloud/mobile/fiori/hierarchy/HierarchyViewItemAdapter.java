package com.sap.cloud.mobile.fiori.hierarchy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * The base implementation of an adapter to provide the metadata to {@link HierarchyView} to show in its UIs.
 *
 * This class is similar to a {@link androidx.recyclerview.widget.RecyclerView.Adapter}.
 *
 * @param <T> the type of the foreign key for the underlying data source.
 * @param <K> A ViewHolder subclass for your views used for indicating the hierarchy level.
 * @see HierarchyView
 */
public abstract class HierarchyViewItemAdapter<T extends Serializable, K extends HierarchyView.CellHolder> {

    /**
     * This is set by the orchestrator through setOrchestrator. While it is null, every notify call
     * and isVisibleAsParent is a no-op or false.
     */
    private HierarchyOrchestrator<T, K> mOrchestrator;

    /* package */ HierarchyItemClickListener<T> mHierarchyItemClickListener;

    /**
     * Called by {@link HierarchyView} when it needs a new {@link HierarchyView.CellHolder} to represent an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items.
     * @return A new ViewHolder that holds a View.
     */
    @NonNull protected abstract K onCreateItemViewHolder();

    /**
     * Called by {@link HierarchyView} when it associates an {@link HierarchyView.CellHolder} with the specified data.
     * <p>
     * This method should update the contents of the {@link HierarchyView.CellHolder#itemView} to reflect the item with
     * the given id.
     *
     * @param holder The {@link HierarchyView.CellHolder} that is bound to the item.
     * @param id     The id of the item within the adapter's data set.
     */
    protected abstract void onBindItemViewHolder(@NonNull K holder, @NonNull T id);

    /**
     * Called by {@link HierarchyView} when a view created by this adapter has been recycled.
     * <p>
     * A view is recycled when a {@link androidx.recyclerview.widget.RecyclerView.LayoutManager} decides that it no longer
     * needs to be attached to its parent {@link androidx.recyclerview.widget.RecyclerView}. This can be because it has
     * fallen out of visibility or a set of cached views represented by views still
     * attached to the parent RecyclerView. If an item view has large or expensive data
     * bound to it such as large bitmaps, this may be a good place to release those
     * resources.
     *
     * @param holder The {@link HierarchyView.CellHolder} that was recycled.
     */
    protected void onViewRecycled(K holder) {
    }

    /**
     * Return the root of the data set.
     *
     * @return The id of the root.
     *
     * @see #getChildId(Serializable, int)
     */
    protected abstract T getRootId();

    /**
     * Given an item in the underlying data store, return the parent ID associated with that item.
     * <p>
     * The app must ensure that this method can be called for any item in the data source.
     *
     * @param childId to be determined.
     *
     * @return The parent ID associated with the given item.
     *
     * @see #getChildCountForParent(Serializable)
     */
    protected abstract T getParentId(@NonNull T childId);

    /**
     * Return the count of children given a parent item ID.
     * <p>
     * The app must ensure that this method can be called for any item in the data source.
     * @param parentId parent ID
     * @return count of items associated with the given parent ID
     */
    protected abstract int getChildCountForParent(@NonNull T parentId);

    /**
     * Return the child ID associated with the given parent ID and query index.
     * @param parentId parent ID
     * @param childIndex The index of the child to be returned
     * @return child ID at the query index
     *
     * @see #getRootId()
     */
    @NonNull protected abstract T getChildId(@NonNull T parentId, int childIndex);

    /**
     * Given an ID from the underlying data store, return the title associated with that item.
     * @param id The id of the item within the adapter's data set whose title will be returned.
     * @return The title associated with the given ID.
     */
    protected abstract @NonNull CharSequence getTitle(@NonNull T id);

    /**
     * The package-private overload is what the view uses internally. It runs the app's binding
     * first, then always sets the selected state from active, so the app's own setSelected call is
     * overridden.
     */
    void onBindItemViewHolder(@NonNull K holder, @NonNull T id, boolean active) {
        onBindItemViewHolder(holder, id);
        holder.itemView.setSelected(active);
    }

    /**
     * This is false whenever no orchestrator is attached, even for an id that would be a parent.
     */
    final boolean isVisibleAsParent(@NonNull T id) {
        return mOrchestrator != null && mOrchestrator.isVisibleAsParent(id);
    }

    /** @see HierarchyOrchestrator#notifyChildrenChanged(Serializable) */
    public final void notifyChildrenChanged(@NonNull T id) {
        // Changes notified before the adapter is connected to a HierarchyView are silently
        // dropped. The data must already be current when the view first queries it.
        if (mOrchestrator != null)
            mOrchestrator.notifyChildrenChanged(id);
    }

    /** @see HierarchyOrchestrator#notifyItemChanged(Serializable) */
    public final void notifyItemChanged(@NonNull T id) {
        if (mOrchestrator != null)
            mOrchestrator.notifyItemChanged(id);
    }

    /** @see HierarchyOrchestrator#notifyChildrenRangeInserted(Serializable, int, int)  */
    public final void notifyChildrenRangeInserted(@NonNull T id, int index, int count) {
        if (mOrchestrator != null)
            mOrchestrator.notifyChildrenRangeInserted(id, index, count);
    }

    /** @see HierarchyOrchestrator#notifyChildrenRangeRemoved(Serializable, int, int)  */
    public final void notifyChildrenRangeRemoved(@NonNull T id, int index, int count) {
        if (mOrchestrator != null)
            mOrchestrator.notifyChildrenRangeRemoved(id, index, count);
    }

    /** @see HierarchyOrchestrator#notifyHierarchyChanged() */
    public final void notifyHierarchyChanged() {
        if (mOrchestrator != null)
            mOrchestrator.notifyHierarchyChanged();
    }

    /** @see HierarchyOrchestrator#notifyParentChanged(Serializable) */
    public final void notifyParentChanged(@NonNull T id) {
        if (mOrchestrator != null)
            mOrchestrator.notifyParentChanged(id);
    }

    /**
     * Register a callback to be invoked when the cell is clicked.
     *
     * @param itemClickListener The callback that will run
     * @see HierarchyItemClickListener
     */
    public void setHierarchyItemClickListener(@Nullable HierarchyItemClickListener<T> itemClickListener) {
        // null is accepted and clears the callback.
        mHierarchyItemClickListener = itemClickListener;
    }

    void setOrchestrator(HierarchyOrchestrator<T, K> orchestrator) {
        // A later call replaces the link, so only the most recently attached orchestrator receives
        // notifications. Orchestrators from earlier mode switches no longer do.
        mOrchestrator = orchestrator;
    }
}
