package com.sap.cloud.mobile.fiori.hierarchy;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A Cell view that associates with an accessory view which indicates the presence of items in the underlying data source.
 */
public interface SupportsHierarchyAccessory {

    /**
     * Get the view for the accessory icon.
     *
     * @return An {@link android.view.View} for the accessory icon which associated with this view.
     */
    @NonNull View getAccessoryView();

    /**
     * Determine whether the accessory area is being clicked.
     *
     * @param event The motion event.
     * @param self The view itself.
     * @return {@code true} if accessory is clicked; {@code false} otherwise.
     */
    boolean isAccessoryClicked(@NonNull MotionEvent event, @NonNull View self);

}
