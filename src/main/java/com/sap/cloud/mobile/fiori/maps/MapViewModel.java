package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A Fiori map's view model. It encapsulates data for a particular FioriMapView
 * that needs to persist through configuration changes, including:
 * - Legend status, i.e. if the legend is displayed
 * - Selected marker
 * - Location status, i.e. if the device location is visible
 */
public abstract class MapViewModel extends ViewModel {

    public static final String LEGEND_DISPLAYED_BUNDLE = "sap:fiori:maps:legend:displayed";

    /**
     * Legend items are keyed by title, so each title holds at most one item and later sources
     * merge into it.
     */
    private HashMap<String, LegendItem> mLegendItems = new HashMap<>();
    private FioriMarkerOptions mSelectedMarkerOptions;
    private String mLegendTitle;

    private boolean mIsLegendDisplayed = false;
    private boolean mIsLocationDisplayed = false;

    /**
     * Returns the legend items
     */
    public Collection<LegendItem> getLegendItems() {
        // This is a live view of the map's values, not a copy, so later additions show up in it.
        return mLegendItems.values();
    }

    /**
     * Returns the currently selected marker
     */
    public FioriMarkerOptions getSelectedMarkerOptions() {
        return mSelectedMarkerOptions;
    }

    /**
     * Sets the currently selected marker
     */
    public void setSelectedMarkerOptions(FioriMarkerOptions markerOptions) {
        mSelectedMarkerOptions = markerOptions;
    }

    /**
     * Sets the legend title
     */
    void setLegendTitle(String title) {
        mLegendTitle = title;
    }

    /**
     * Returns the legend title
     */
    public String getLegendTitle() {
        return mLegendTitle;
    }

    /**
     * Adds a legend item to the map's legend using a LegendItemSource.
     */
    public boolean addLegendItemIfNecessary(LegendItemSource source, Context context) {
        // No new item is built when an item with this title exists but cannot be merged with the
        // given type.
        if (needsNewLegendItem(source.getLegendTitle(), source.getLegendType())) {
            // check if map already has legend item with the same title and a new one needs to be created
            LegendItem item = source.createLegendItem(context);
            if (item == null) {
                // A source that cannot produce an item leaves the legend unchanged.
                return false;
            }
            // Returns false even when a new item is added; true only comes from a successful
            // merge.
            if (!mLegendItems.containsKey(source.getLegendTitle())) {
                // no legend item with same title and merging not required
                mLegendItems.put(source.getLegendTitle(), item);
            } else {
                // legend item with same title exists and symbols need to be merged
                LegendItem legendItem = mLegendItems.get(source.getLegendTitle());
                if (legendItem != null) {
                    return legendItem.merge(item, context);
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Update the visibility of the LegendItem which belongs to the given layerName
     */
    public boolean setLegendItemVisibility(String layerName, boolean visible) {
        for (Map.Entry<String, LegendItem> legendItem : mLegendItems.entrySet()) {
            // Only the first item with a matching layer name is changed; a null layer name on an
            // item throws here.
            if (legendItem.getValue().getLayerName().equals(layerName)) {
                legendItem.getValue().setVisible(visible);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns if a legend item of this map can be merged into a new one with given name and type
     */
    private boolean needsNewLegendItem(String legendItemTitle, LegendItem.LegendType legendItemType) {
        // A title not yet in the map always needs a new item.
        if (mLegendItems.containsKey(legendItemTitle)) {
            // check if map already has legend item with the same title and a new one needs to be created
            LegendItem item = mLegendItems.get(legendItemTitle);
            return LegendItem.canMerge(legendItemTitle, legendItemType, item.mTitle, item.mLegendType);
        }
        return true;
    }

    /**
     * Returns if the legend of this map is currently displayed or not
     */
    public boolean isLegendDisplayed() {
        return mIsLegendDisplayed;
    }

    /**
     * Sets the legend display status for this map
     */
    public void setLegendDisplayed(boolean isLegendDisplayed) {
        mIsLegendDisplayed = isLegendDisplayed;
    }

    /**
     * Returns if the device location is currently displayed on this map
     */
    public boolean isLocationDisplayed() {
        return mIsLocationDisplayed;
    }

    /**
     * Sets the location display status for this map
     */
    public void setLocationDisplayed(boolean isLocationDisplayed) {
        mIsLocationDisplayed = isLocationDisplayed;
    }

    /**
     * Called to clear data from this ViewModel
     */
    public void clearData() {
        mLegendItems.clear();
        // Legend title and the displayed flags are kept; only items and the selection are reset.
        mSelectedMarkerOptions = null;
    }

}
