package com.sap.cloud.mobile.fiori.formcell;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.footer.PersistentFooter;

/**
 * A FilterDialogFragment is used for filtering data.
 * Create a FilterDialogFragment by extending this class and implementing the abstract methods.
 * Instructions, filter headers and footers for individual sections should also be provided
 * in the subclass.
 */
public abstract class FilterDialogFragment extends SortAndFilterDialogFragment {
    private static final String LIST_STATE_KEY = "LIST_STATE_KEY";
    private LinearLayoutManager mLayoutManager = null;
    private Parcelable mListState;
    private SectionedRecyclerViewAdapter mSectionedAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Prefers the activity's inflater when the fragment is attached, and falls back to the
        // supplied inflater otherwise.
        View rootView;
        if(getActivity() != null) {
            rootView = getActivity().getLayoutInflater().
                    inflate(R.layout.fragment_fuifilter, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_fuifilter, container, false);
        }

        Toolbar toolbar = rootView.findViewById(R.id.filter_toolbar);
        setUpToolbar(toolbar);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // Connects the adapter to the subclass's abstract section, row and type hooks. The view
        // type is the WidgetType ordinal, so the adapter has to build cells from that ordinal.
        mSectionedAdapter = new SectionedRecyclerViewAdapter() {

            @Override
            public int getItemCountForSection(int section) {
                return FilterDialogFragment.this.getCountOfItemsInSection(section);
            }

            @Override
            public void onBindCellHolder(FormCellHolder holder, int section, int row) {
                // The adapter's holder item view is the FormCell itself, so the cast relies on
                // every view type producing a FormCell.
                FormCell cell = (FormCell)holder.itemView;
                FilterDialogFragment.this.fillCellAtPosition(section, row, cell);
            }

            @Override
            public int getItemViewType(int section, int row) {
                 FormCell.WidgetType type = FilterDialogFragment.this.getCellTypeInSectionAtRow(section, row);
                 return type.ordinal();
            }

            @Override
            public int getNumberOfSections() {
                return FilterDialogFragment.this.getNumberOfSections();
            }
        };

        recyclerView.setAdapter(mSectionedAdapter);


        PersistentFooter footerBar = rootView.findViewById(R.id.filter_footer);
        setUpPersistentFooter(footerBar);
        return rootView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            dismiss();
            return true;
        } else if (item.getItemId() == R.id.resetFilterButton) {
            resetChangeHandler();
            mSectionedAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The layout manager is null before onCreateView runs, so the scroll state is saved only
        // once the list exists.
        if(mLayoutManager != null) {
            mListState = mLayoutManager.onSaveInstanceState();
            outState.putParcelable(LIST_STATE_KEY, mListState);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scroll position is restored after the view exists, and only when saved state is present.
        if(savedInstanceState != null && mLayoutManager != null){
            mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
            mLayoutManager.onRestoreInstanceState(mListState);
        }
    }

    /**
     * Override to return the count of items in the section
     * @param section integer index of section in question
     * @return number of items in explicit section
     */
    protected abstract int getCountOfItemsInSection(int section);

    /**
     * Override to return the number of sections
     * @return total count of sections in a FormCells list
     */
    protected abstract int getNumberOfSections();

    /**
     * Override to return the cell type from the implementation requires differentiation by section
     * and/or row
     * @param section integer index of section in question
     * @param row integer index of row in question
     * @return the widgetType to be created for progressive build of FormCell
     */
    protected abstract FormCell.WidgetType getCellTypeInSectionAtRow(int section, int row);

    /**
     * Override to populate the contents of the FormCell
     * @param section number of section in question
     * @param row number of row in question
     * @param cell the cell to be manipulated based on section and row
     */
    protected abstract void fillCellAtPosition(int section, int row, FormCell cell);
}
