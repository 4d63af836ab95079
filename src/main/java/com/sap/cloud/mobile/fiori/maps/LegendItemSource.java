package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Interface for a class capable of providing a {@link LegendItem}.
 */
public interface LegendItemSource
{
    /**
     * Gets the layer name of this Legend Item
     * @return the layer name which is used to retrieve the Legend Item
     */
    String getLegendLayerName();

    /**
     * Gets the legend title.
     *
     * @return the legend title
     */
    String getLegendTitle();

    /**
     * Creates a legend item.
     *
     * @param context the context required for Android resources
     * @return the legend item
     */
    @NonNull
    LegendItem createLegendItem(@NonNull Context context);

    /**
     * Gets the legend type.
     *
     * @return the legend type
     */
    @NonNull
    LegendItem.LegendType getLegendType();
}
