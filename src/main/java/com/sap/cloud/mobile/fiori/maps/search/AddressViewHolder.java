/*
 * Finds the tappable row and its two text views once, then fills them per address on each bind.
 * The public address view is where a click listener that selects the result can be attached.
 */
package com.sap.cloud.mobile.fiori.maps.search;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

/**
 * A row of the address search results (layout {@code map_address_list_layout}): the place's name
 * over its address; tapping the row selects the address.
 */
public class AddressViewHolder extends RecyclerView.ViewHolder {

    /** The tappable row. */
    public final View address;

    private final TextView mName;
    private final TextView mAddressText;

    public AddressViewHolder(@NonNull View itemView) {
        super(itemView);
        address = itemView.findViewById(R.id.map_address_item);
        mName = itemView.findViewById(R.id.map_address_name);
        mAddressText = itemView.findViewById(R.id.map_address_text);
    }

    /**
     * Shows the address; without a name the address text takes the first line.
     *
     * @param fioriAddress the address
     */
    public void bind(FioriAddress fioriAddress) {
        String name = fioriAddress.getName();
        // A null or empty name moves the address up to the name line and hides the second line.
        // Its old text is left in place but invisible, and the else branch makes it visible again
        // for recycled rows.
        if (name == null || name.isEmpty()) {
            mName.setText(fioriAddress.getAddress());
            mAddressText.setVisibility(View.GONE);
        } else {
            mName.setText(name);
            mAddressText.setText(fioriAddress.getAddress());
            mAddressText.setVisibility(View.VISIBLE);
        }
    }
}
