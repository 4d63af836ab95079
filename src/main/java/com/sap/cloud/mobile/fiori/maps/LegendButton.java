package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.fiori.R;

/**
 * <p>
 *     A tappable button on the toolbar that toggles the visibility of the Legend within a map.
 *     {@see CheckableOverlayToolbarButton}
 * </p>
 */
public class LegendButton extends CheckableOverlayToolbarButton {

    /**
     * Default class constructor.
     *
     * @param context the context from the container.
     */
    public LegendButton(@NonNull Context context) {
        super(context);
        setContentDescription(context.getString(R.string.map_legend_button));
        // Starts disabled; something outside this class must enable it once a legend exists.
        setEnabled(false);
        setImageResource(R.drawable.ic_outline_legend_24dp);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked state is flipped before the provider acts. The provider then reads
                // the toolbar's own legend visibility rather than this check state.
                toggle();
                getToolbar().getMapActionProvider().doLegendAction();
            }
        });
    }
}
