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
public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty so binding works before any search result arrives; a null passed to
     * setAddressList is also tolerated by getItemCount.
     */
    private List<FioriAddress> addressList = new ArrayList<>();
    private SearchDialogFragment mSearchDialogFragment;

    AddressAdapter(SearchDialogFragment searchDialogFragment) {
        super();
        mSearchDialogFragment = searchDialogFragment;
    }

    /**
     * onCreateViewHolder
     *
     * @param parent
     * @param viewType
     * @return new instance of AddressViewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_address_list_layout, parent, false);
        RecyclerView.ViewHolder holder = new AddressViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final FioriAddress address = addressList.get(position);
        AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
        // Handle the Address Selection
        addressViewHolder.address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the dialog closes, so it receives the address while
                // the search fragment is still attached.
                mSearchDialogFragment.notifySelectListener(address);
                mSearchDialogFragment.dismiss();
            }
        });

        addressViewHolder.bind(address);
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
        // The list is kept by reference, not copied; later changes by the caller show up on the
        // next rebind.
        this.addressList = addressList;
        notifyDataSetChanged();
    }
}
