/*
 * Fills the list in CurrentLocationSelectionDialogFragment with candidate current-location
 * addresses. Each row's two text lines are tap targets that report the address through the search
 * dialog's listener and then close both dialogs.
 */
package com.sap.cloud.mobile.fiori.maps.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for managing a list of addresses
 */
public class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 until setAddressList runs. A null list passed in later
     * also counts as 0.
     */
    private List<FioriAddress> addressList = new ArrayList<>();
    private SearchDialogFragment mSearchDialogFragment;
    /**
     * Its dismiss() override also dismisses the parent search dialog.
     */
    private CurrentLocationSelectionDialogFragment mCurrentLocationSelectionDialogFragment;

    LocationAdapter(SearchDialogFragment searchDialogFragment, CurrentLocationSelectionDialogFragment currentLocationSelectionDialogFragment) {
        super();
        mSearchDialogFragment = searchDialogFragment;
        mCurrentLocationSelectionDialogFragment = currentLocationSelectionDialogFragment;
    }

    /**
     * onCreateViewHolder
     *
     * @param parent
     * @param viewType
     * @return new instance of LocationViewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_location_list_layout, parent, false);
        RecyclerView.ViewHolder holder = new LocationViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Looks up the address for this position in the list most recently set. The click handlers
        // capture this address rather than the position.
        final FioriAddress address = addressList.get(position);
        LocationViewHolder locationViewHolder = (LocationViewHolder) holder;
        // Handle the Address Selection
        locationViewHolder.line1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the address before either dialog closes.
                mSearchDialogFragment.notifySelectListener(address);
                mCurrentLocationSelectionDialogFragment.dismiss();
                mSearchDialogFragment.dismiss();
            }
        });

        // The second line has the same handler, so tapping either line selects the address.
        locationViewHolder.line2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchDialogFragment.notifySelectListener(address);
                mCurrentLocationSelectionDialogFragment.dismiss();
                mSearchDialogFragment.dismiss();
            }
        });

        locationViewHolder.bind(address);
    }

    /**
     * getItemCount this is used by the Recycler view to tell it how many items to display
     *
     * @return number of addresses set in the adapter
     */
    @Override
    public int getItemCount() {
        return addressList == null ? 0 : addressList.size();
    }

    /**
     * Set the address list
     *
     * @param addressList
     */
    void setAddressList(List<FioriAddress> addressList) {
        // Keeps the caller's list as given and redraws every row.
        this.addressList = addressList;
        notifyDataSetChanged();
    }
}
