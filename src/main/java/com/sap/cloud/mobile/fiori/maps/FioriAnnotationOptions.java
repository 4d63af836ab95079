/*
 * Holds the immutable description shared by map annotations (title, legend title, legend layer and
 * an optional tag) and answers the legend title and layer queries of LegendItemSource. Subclasses
 * call a protected constructor and build their own legend item from these fields.
 */
package com.sap.cloud.mobile.fiori.maps;

import androidx.annotation.Nullable;

import com.sap.cloud.mobile.fiori.R;

/**
 * FioriAnnotationOptions is the definition of the annotation being added to the map view
 */
public abstract class FioriAnnotationOptions implements LegendItemSource {
    public final String title;
    public final String legendTitle;
    public final String legendLayer;
    public final Object tag;
    private static final int IGNORE_ALPHA_MASK = 0xFFFFFFFF;
    /**
     * Ten marker colour resource IDs, indexed 0 to 9.
     */
    public static final int[] COLOR_RESOURCES = {
            R.color.maps_marker_color_1 & IGNORE_ALPHA_MASK,
            R.color.maps_marker_color_2 & IGNORE_ALPHA_MASK,
            R.color.maps_marker_color_3 & IGNORE_ALPHA_MASK,
            R.color.maps_marker_color_4 & IGNORE_ALPHA_MASK,
            R.color.maps_marker_color_5 & IGNORE_ALPHA_MASK,
            R.color.maps_marker_color_6 & IGNORE_ALPHA_MASK,
            R.color.maps_marker_color_7 & IGNORE_ALPHA_MASK,
            R.color.maps_marker_color_8 & IGNORE_ALPHA_MASK,
            R.color.maps_marker_color_9 & IGNORE_ALPHA_MASK,
            R.color.maps_marker_color_10 & IGNORE_ALPHA_MASK,
    };

    /**
     * Same as the four-argument constructor with no tag.
     */
    protected FioriAnnotationOptions(String title, String layer, String legendTitle) {
        this(title, layer, legendTitle, null);
    }

    /**
     * Argument order is title, layer, legendTitle; the layer is stored as legendLayer.
     */
    protected FioriAnnotationOptions(String title, String layer, String legendTitle, Object tag) {
        this.title = title;
        this.legendTitle = legendTitle;
        this.legendLayer = layer;
        this.tag = tag;
    }

    @Nullable
    @Override
    public String getLegendTitle() {
        // A null legend title falls back to the title, so title "Depot" with no legend title gives
        // "Depot".
        if (legendTitle != null) {
            return legendTitle;
        }
        return title;
    }

    @Nullable
    @Override
    public String getLegendLayerName() {
        return legendLayer;
    }
}
