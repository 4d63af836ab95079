package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.fiori.R;

/**
 * <p>
 *     A tappable button on the toolbar that centers the map position at the user current location.
 *     {@see OverlayToolbarButton}
 * </p>
 */
public class LocationButton extends OverlayToolbarButton {

    /**
     * Default class constructor.
     *
     * @param context the context from the container.
     */
    public LocationButton(@NonNull Context context) {
        super(context);
        setContentDescription(context.getString(R.string.map_location_button));
        setImageResource(R.drawable.ic_outline_my_location_24dp);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only forwards the tap; what happens depends entirely on the provider's
                // implementation.
                getToolbar().getMapActionProvider().doLocationAction();
            }
        });
    }
}
