package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.formcell.FilterFormCell;
import com.sap.cloud.mobile.fiori.object.KeylineDividerItemDecoration;

import java.util.List;

/**
 * The slideup panel to present a list of FioriMarkers. This panel must be used with FioriMapView.
 */
public class MapListPanel<T extends RecyclerView.Adapter & MapListPanel.MapListAdapter> extends LinearLayout {

    private RecyclerView mRecyclerView;
    private T mAdapter;
    private FilterFormCell mFilterFormCell;
    private Toolbar mToolbar;
    FioriMapView mMapView;

    public MapListPanel(Context context) {
        this(context, null);
    }

    public MapListPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapListPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MapListPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // inflate list panel from R
        inflate(getContext(), R.layout.map_list_panel, this);

        // set up RecyclerView
        mRecyclerView = findViewById(R.id.results_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Fixed size lets item changes skip remeasuring the list itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new KeylineDividerItemDecoration(getContext(),
                RecyclerView.VERTICAL));

        // set up FilterFormCell
        mFilterFormCell = findViewById(R.id.filter_form_cell);
        mFilterFormCell.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // headline view hides the title use the key value
                // otherwise the at least the headline is announced
                info.setContentDescription(mFilterFormCell.getKey());
            }
        });

        mToolbar = findViewById(R.id.panel_toolbar);
    }

    /**
     * Returns the FilterFormCell of this panel.
     *
     * @return the view
     */
    public FilterFormCell getFilterFormCell() {
        return mFilterFormCell;
    }

    /**
     * Sets an adapter for the list of the panel.
     *
     * @param adapter to set
     */
    public void setAdapter(T adapter) {
        // Each call registers a new observer on the given adapter; earlier adapters keep theirs.
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // The count is read when the change fires, so header and title show the adapter's
                // current size.
                String text = getResources().getString(R.string.results, adapter.getItemCount());
                mFilterFormCell.setKey(text);
                String title = getResources().getString(R.string.map_list_title, adapter.getItemCount());
                mToolbar.setTitle(title);
                // mMapView must be set through setContainingView before the adapter reports a
                // change, otherwise this call throws.
                mMapView.onUpdateMarker();
            }
        });
    }

    /**
     * Sets the containing FioriMapView that this MapListPanel is sitting
     * in, if any.
     * @param view the containing FioriMapView
     */
    public void setContainingView(FioriMapView view) {
        mMapView = view;
    }

    /**
     * Returns the current adapter of the panel.
     *
     * @return the current adapter of the panel
     */
    public T getAdapter() {
        return mAdapter;
    }

    /**
     * Returns if the panel is filterable with the FilterFormCell.
     *
     * @return true is the panel is filterable, otherwise returns false
     */
    public boolean isFilterable() {
        // Filterability is derived from visibility rather than a separate flag, so the two cannot
        // disagree.
        return mFilterFormCell.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets whether the panel is filterable with the FilterFormCell.
     *
     * @param isFilterable to set if the panel can be filtered
     */
    public void setFilterable(boolean isFilterable) {
        // The filter cell and toolbar are mutually exclusive: exactly one of them is visible.
        if (isFilterable) {
            mFilterFormCell.setVisibility(View.VISIBLE);
            mToolbar.setVisibility(View.GONE);
        } else {
            mFilterFormCell.setVisibility(View.GONE);
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        mToolbar.setNavigationOnClickListener(listener);
    }

    /**
     * Interface used by MapListPanel. Users must implement this to
     * handle click events on a specific marker group.
     */
    public interface MapListAdapter {

        /**
         * Signals that a marker group/cluster has been clicked. Users must implement code that performs
         * the list summarization and update.
         */
        void clusterSelected(List<FioriMarkerOptions> markerOptions);
    }

}
