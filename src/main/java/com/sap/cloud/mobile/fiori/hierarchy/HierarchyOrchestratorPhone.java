package com.sap.cloud.mobile.fiori.hierarchy;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;

import java.io.Serializable;

/**
 * Specialization of the HierarchyOrchestrator for phone form factor.
 * @param <T> underlying model type
 * @param <K> underlying view holder type
 */
class HierarchyOrchestratorPhone<T extends Serializable, K extends HierarchyView.CellHolder> 
    extends HierarchyOrchestrator<T, K> {

    /* view type of the column RecyclerViews held in the shared pool */
    private static final int RECYCLED_VIEW_TYPE = 0;
    private static final int MAXIMUM_RECYCLED_VIEWS = 6;
	private int mTotalColumns;
	private RecyclerView.RecycledViewPool mRecycledViewPool;
	
    HierarchyOrchestratorPhone(HierarchyViewItemAdapter<T, K> adapter, Bundle state) {
        super(adapter, state);
        // The count is restored under the same key that parcel writes; a fresh view starts with
        // one column for the hidden root.
        if (state != null) {
        	mTotalColumns = state.getInt("mTotalColumns");
        } else {
        	mTotalColumns = 1;
        }
    }
    
    /*
     * Stores the given column count as the new total.
     */
    @Override
    void updateNumberOfColumns(int oldTotalColumns) {
    	mTotalColumns = oldTotalColumns;
    }
    
	/** 
	 * Use the adapter to reset the hierarchy view.
	 */
    @Override
    final void notifyHierarchyChanged() {
        // The cache is cleared even without a layout manager, but the count and notification then
        // stay unchanged.
        mRecordCache.clear();
        if (mHierarchyLayoutManager != null) {
        	mHierarchyLayoutManager.setHasExpanded(false);
        	// A null root leaves the cache empty and shows no columns; otherwise the root gets a
        	// single hidden column.
        	T rootId = mHierarchyViewItemAdapter.getRootId();
            if (rootId != null) {
            	HierarchyItemAdapterInternal<T, K> hiddenRoot = new HierarchyItemAdapterInternal<T, K>(
            			mHierarchyViewItemAdapter.getParentId(rootId), rootId, mHierarchyViewItemAdapter);
            	mRecordCache.addColumn(hiddenRoot);
	            mTotalColumns = 1;
            } else {
            	mTotalColumns = 0;
            }
        	notifyDataSetChanged();
        }
    }
    
    /**
     * Execute the notify of data change for a change in item's parent.
     * @param newParent the item whose parent changed
     */
	@Override
    void notifyParentChanged(T newParent) {
        HierarchyItemAdapterInternal<T, K> targetColumn = mRecordCache.getInternalAdapterForId(newParent);
        if (targetColumn == null) {
        	return;
        }
        int columnPosition = mRecordCache.childrenColumnForParent(newParent);
        // if something goes wrong, nothing should happen; but verifying columnPosition for reference below
        if (columnPosition < 0) {
        	return;
        }
        // childrenColumnForParent gives the column that lists the children of newParent; stepping
        // back one gives the column that lists newParent itself. A result of 0 means newParent is
        // in the hidden root column, and nothing is done.
        columnPosition--;
        if (columnPosition >= 0) {
        	T currentParentPath = mHierarchyViewItemAdapter.getParentId(newParent);
        	// Column 0 is compared by its adapter parent, every later column by its parent id,
        	// because the top column can have been reparented by requestTopColumn.
        	T adapterParent = columnPosition > 0 ? targetColumn.getParentId() : targetColumn.getAdapterParent();
            // Compared by reference first so that two null parents count as equal, then by equals
            // in both directions.
            if (currentParentPath == adapterParent || 
            		(currentParentPath != null && currentParentPath.equals(adapterParent)) || (adapterParent != null && adapterParent.equals(currentParentPath))) {
            	// if the current item now belongs to the parent of the column, targetColumn
            	// nothing to do
            	
            } else if (currentParentPath != null) { 
	            // item is different, so the display needs to change
            	// remove all the adapters below the target column and set the new view item adapter for the target column
            	mRecordCache.removeAdaptersBelow(columnPosition);
            	// The column count is refreshed from the cache before the adapter is notified, so
            	// getItemCount already reports the smaller total when the removal is dispatched.
            	updateNumberOfColumns(mRecordCache.size());
	            targetColumn.setParentId(currentParentPath, newParent);
            	notifyItemRangeRemoved(0, columnPosition);
            } else {
            	// the item is now at the top of its hierarchy, so remove all
            	// the view item adapters beneath the first.
            	mRecordCache.removeAdaptersBelow(columnPosition);
            	updateNumberOfColumns(mRecordCache.size());
            	HierarchyItemAdapterInternal<T, K> topColumn = mRecordCache.getAdapter(0);
            	if (topColumn != null) {
	            	topColumn.setParentId(null, newParent);
            	}
            	notifyItemRangeRemoved(0, columnPosition);
            }
        }
    }
    
    @Override
    int getTotalDataColumns() {
    	return mTotalColumns;
    }

	/*
	 * Prepends a column for the parent of the current top column, if that parent exists.
	 */
	@Override
	void requestTopColumn() {
		HierarchyItemAdapterInternal<T, K> topColumn = mRecordCache.getAdapter(0);
		if (topColumn != null) {
			T topParent = topColumn.getParentId();
			if (topParent != null) {
				T parentParent = mHierarchyViewItemAdapter.getParentId(topParent);
				// The new column lists the children of topParent and remembers its own parent, so
				// repeated calls keep walking up until a parent is null.
				HierarchyItemAdapterInternal<T, K> newParent = new HierarchyItemAdapterInternal<T, K>(parentParent, topParent, mHierarchyViewItemAdapter);
				mRecordCache.addColumn(0, newParent);
	            updateNumberOfColumns(mRecordCache.size());
				notifyItemInserted(0);
			}
		}
	}

	/*
	 * The behavior for the phone form factor is direct--make the selected column ahead
	 * of the currently owning column.
	 */
	private void updateViewForItemByColumnAndPosition(int currentColumn, T currentItem) {
		// The total is captured before the cache changes, since both the removal range and the
		// choice between change and insert depend on it.
		int oldTotal = mTotalColumns;
		int newColumn = currentColumn + 1;
    	// a view has already been added to the right of the column which owns the current item
        if (newColumn < oldTotal) {
        	// there are one or more columns to the right of that one.
        	// If those columns are not going to be replaced, we need to throw them away.
        	mRecordCache.removeAdaptersBeyond(newColumn);
        	// Counts from the pre-removal total: with oldTotal 5 and currentColumn 1, columns 3..4
        	// go, so 2 items are removed starting at 3. Column 2 stays and is rebound below.
        	notifyItemRangeRemoved(currentColumn + 2, oldTotal - newColumn - 1);
        }
        // then add a new column after the current column; use the current item as an adapter parent
        mRecordCache.addColumn(newColumn, currentItem);
        // set the total count, 
        mTotalColumns = mRecordCache.size();
        // ... and add the row to the RecyclerView.  If a view already exists, then replace it.
        if (newColumn < oldTotal) {
	        notifyItemChanged(newColumn);
        } else {
        	notifyItemInserted(newColumn);
        }
    }
	
	@Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // PagerSnapHelper refuses to attach when an OnFlingListener is already set, so any
        // existing one is cleared first.
        recyclerView.setOnFlingListener(null);
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(mRecyclerView);
        // A cache restored from saved state is redisplayed as is; an empty cache is rebuilt from
        // the adapter root.
        if (mRecordCache.size() > 0) {
        	notifyDataSetChanged();
        } else {
        	notifyHierarchyChanged();
        }
    }

    @Override
    public HierarchyColumnHolder onCreateViewHolder(ViewGroup parent, int type) {
        Context context = parent.getContext();
        RecyclerView recyclerView = new RecyclerView(context);
        // The first column's pool becomes the shared pool, and every later column uses it, so item
        // views move between columns. The pool keeps up to 6 views of type 0.
        if (mRecycledViewPool == null) {
	        mRecycledViewPool = recyclerView.getRecycledViewPool();
	        mRecycledViewPool.setMaxRecycledViews(RECYCLED_VIEW_TYPE, MAXIMUM_RECYCLED_VIEWS);
        } else {
        	recyclerView.setRecycledViewPool(mRecycledViewPool);
        }
        // A generated id lets each column RecyclerView save and restore its own state, since
        // several of them share one parent.
        recyclerView.setId(View.generateViewId());
        
        // Remove background heritage from Parent
        // Resolve from theme here.
        ColorDrawable background = new ColorDrawable(MaterialColors.getColor(context, R.attr.sap_fiori_color_s0, context.getResources().getColor(R.color.primary_text_default_material_dark, context.getTheme())));
        recyclerView.setBackground(background);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        
        // Each column spans the full height and sizes its width to its content; the
        // PagerSnapHelper snaps one column into view at a time.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(layoutParams);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        recyclerView.addOnItemTouchListener(new HierarchyItemTouchListener(recyclerView, new HierarchyItemTouchListener.HierarchyItemClickListener() {
			@Override
			public void onClick(View v, int position) {
            	// locate the adapter whose view issued the click
				int sourceColumn = mRecyclerView != null ? mRecyclerView.getChildAdapterPosition((View)v.getParent()) : -1;
            	HierarchyItemAdapterInternal<T, K> sourceAdapter = mRecordCache.getAdapter(sourceColumn);
            	if (sourceAdapter != null) {
            		T sourceParent = sourceAdapter.getParentId();
                	T clickedItemId = sourceAdapter.getIdAt(position);
                	// When the column holds no id at that position, the id is asked from the
                	// adapter by parent and position.
                	if (clickedItemId == null) {
                		clickedItemId = mHierarchyViewItemAdapter.getChildId(sourceParent, position);
                	}
    				if (mHierarchyViewItemAdapter.mHierarchyItemClickListener != null) {
    					mHierarchyViewItemAdapter.mHierarchyItemClickListener.onClick(v, clickedItemId);
    				}
            	}
			}

			@Override
			public void onAccessoryClick(View v, int position) {
				int columnPosition = mRecyclerView != null ? mRecyclerView.getChildAdapterPosition((RecyclerView)v.getParent()) : -1;
            	HierarchyItemAdapterInternal<T, K> clickedAdapter = mRecordCache.getAdapter(columnPosition);
            	if (clickedAdapter != null) {
            		T clickedAdapterId = clickedAdapter.getParentId();
                	T selectedId = clickedAdapter.getSelectedId();
                	T clickedItemId = clickedAdapter.getIdAt(position);
                	if (clickedItemId == null) {
                		clickedItemId = mHierarchyViewItemAdapter.getChildId(clickedAdapterId, position);
                	}
                	// The item is handled again when it is not the current selection, or when no
                	// column exists to its right yet (the cache ends at this column), so an
                	// earlier drill-down that was trimmed can be reopened.
                	if (selectedId == null || !selectedId.equals(clickedItemId) || (mRecordCache.size() <= columnPosition + 1)) {
                		// First time, or is this item already selected?
    					if (mHierarchyViewItemAdapter.getChildCountForParent(clickedItemId) > 0) {
		                	clickedAdapter.setSelectedItemId(clickedItemId);
	                		updateViewForItemByColumnAndPosition(columnPosition, clickedItemId);
			                // Scrolls to the newly added column, which is always the last one
			                // after updateViewForItemByColumnAndPosition.
			                mRecyclerView.smoothScrollToPosition(getItemCount() - 1);
		                	// The previous selection is cleared only after the new column exists;
		                	// its holder is looked up in the clicked column, so it is found only
		                	// while still on screen.
		                	if (selectedId != null) {
							    int selectedItemPosition = clickedAdapter.getPosition(selectedId);
							    if (selectedItemPosition >= 0) {
							    	RecyclerView.ViewHolder selectedHolder = ((RecyclerView)v.getParent()).findViewHolderForAdapterPosition(selectedItemPosition);
								    if (selectedHolder != null) { // may be null if it is not within the displayed range
									    selectedHolder.itemView.setSelected(false);
								    }
	    				   	}
	    				}
    				
                	RecyclerView.ViewHolder clickedHolder = ((RecyclerView)v.getParent()).findViewHolderForAdapterPosition(position);
	                if (clickedHolder != null) { // may be null if it is not within the displayed range
	                	clickedHolder.itemView.setSelected(true);
	                }
    					}
                }
                	
                // whether current or not, user still want to be informed.
				if (mHierarchyViewItemAdapter.mHierarchyItemClickListener != null) {
					mHierarchyViewItemAdapter.mHierarchyItemClickListener.onAccessoryClick(v, clickedItemId);
				}
            	}
			}

			@Override
			public void onLongClick(View v, int position) {
				int columnPosition = mRecyclerView != null ? mRecyclerView.getChildAdapterPosition((View)v.getParent()) : -1;
            	HierarchyItemAdapterInternal<T, K> clickedAdapter = mRecordCache.getAdapter(columnPosition);
            	if (clickedAdapter != null) {
            		T clickedAdapterId = clickedAdapter.getParentId();
                	T clickedItemId = clickedAdapter.getIdAt(position);
                	if (clickedItemId == null) {
                		clickedItemId = mHierarchyViewItemAdapter.getChildId(clickedAdapterId, position);
                	}
	                
    				if (mHierarchyViewItemAdapter.mHierarchyItemClickListener != null) {
    					mHierarchyViewItemAdapter.mHierarchyItemClickListener.onLongClick(v, clickedItemId);
    				}
	            }
			}
        	
        }));
        return new HierarchyOrchestrator.HierarchyColumnHolder(recyclerView); 
    }
    
    @Override
    protected Bundle parcel() {
    	Bundle parcel = super.parcel();
    	// Stored under the key the constructor reads back.
    	parcel.putInt("mTotalColumns", mTotalColumns);
    	return parcel;
    }
    
    @Override
    public int getItemCount() {
        return mTotalColumns;
    }
}
