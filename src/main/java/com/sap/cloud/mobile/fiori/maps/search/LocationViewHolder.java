/*
 * Holds the two line views and fills them from a FioriAddress on each bind. Both lines are public,
 * so the code that creates the row can attach the selecting click listener to each.
 */
package com.sap.cloud.mobile.fiori.maps.search;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

/**
 * A row of the current-location choices (layout {@code map_location_list_layout}): the place's name
 * on the first line and its address on the second; tapping either line selects the address.
 */
public class LocationViewHolder extends RecyclerView.ViewHolder {

    /** The first line: the name of the place (the address when it has no name). */
    public final TextView line1;
    /** The second line: the address. */
    public final TextView line2;

    public LocationViewHolder(@NonNull View itemView) {
        super(itemView);
        line1 = itemView.findViewById(R.id.map_location_line1);
        line2 = itemView.findViewById(R.id.map_location_line2);
    }

    /**
     * Shows the address.
     *
     * @param fioriAddress the address
     */
    public void bind(FioriAddress fioriAddress) {
        String name = fioriAddress.getName();
        // Same rule as the address search rows: a null or empty name puts the address on line one
        // and hides line two. A named address shows line two again, since rows are reused.
        if (name == null || name.isEmpty()) {
            line1.setText(fioriAddress.getAddress());
            line2.setVisibility(View.GONE);
        } else {
            line1.setText(name);
            line2.setText(fioriAddress.getAddress());
            line2.setVisibility(View.VISIBLE);
        }
    }
}
