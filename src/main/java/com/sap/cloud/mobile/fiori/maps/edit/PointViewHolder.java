/*
 * Looks up its five views once per row and rebinds them on every bind call, since RecyclerView
 * reuses holders for other points. Each bind sets the name, the address and its visibility, and a
 * fresh background, so nothing from an earlier point survives. The public handle, delete and
 * selectableItem views are left for the adapter to wire up.
 */
package com.sap.cloud.mobile.fiori.maps.edit;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

/**
 * A row of the map editor's point list (layout {@code map_point_list_layout}): the point's name and
 * address in a selectable area, outlined while the point is selected, a delete button and a drag
 * handle.
 */
public class PointViewHolder extends RecyclerView.ViewHolder {

    /** The drag handle that starts reordering. */
    public final View handle;
    /** The button that deletes the point. */
    public final View delete;
    /** The area that selects the point when tapped. */
    public final View selectableItem;

    private final TextView mName;
    private final TextView mAddress;

    public PointViewHolder(@NonNull View itemView) {
        super(itemView);
        handle = itemView.findViewById(R.id.map_point_handle);
        delete = itemView.findViewById(R.id.map_point_delete);
        selectableItem = itemView.findViewById(R.id.map_point_item);
        mName = itemView.findViewById(R.id.map_point_name);
        mAddress = itemView.findViewById(R.id.map_point_address);
    }

    /**
     * Shows the marker's name (its coordinates while it has none) and address, and the selection
     * outline.
     *
     * @param marker   the point
     * @param selected whether the point is selected
     */
    public void bind(AnnotationMarker marker, boolean selected) {
        String name = marker.getName();
        // An empty name is treated like a missing one, so the row shows the coordinates in
        // sexagesimal form instead.
        mName.setText(name != null && !name.isEmpty() ? name : marker.toSexagesimalString());
        String address = marker.getAddress();
        mAddress.setText(address);
        // Visibility is set both ways because a recycled row may have hidden the address for an
        // earlier point.
        mAddress.setVisibility(address != null && !address.isEmpty() ? View.VISIBLE : View.GONE);

        // A new drawable is made on each bind, with a transparent fill. Unselected rows get no
        // stroke. Selected rows get a 2 dp outline in the theme's map edit colour, or in
        // R.color.map_edit_color when the theme lacks that attribute.
        GradientDrawable outline = new GradientDrawable();
        outline.setColor(Color.TRANSPARENT);
        if (selected) {
            int color = MaterialColors.getColor(selectableItem, R.attr.sap_fiori_color_map_edit_color,
                    selectableItem.getResources().getColor(R.color.map_edit_color, null));
            outline.setStroke(Utility.dpToPx(2), color);
        }
        selectableItem.setBackground(outline);
        // Also sets the view's selected state, which state-list resources and accessibility
        // services can read.
        selectableItem.setSelected(selected);
    }
}
