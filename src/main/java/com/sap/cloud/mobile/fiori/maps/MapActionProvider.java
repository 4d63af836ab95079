package com.sap.cloud.mobile.fiori.maps;

import androidx.annotation.NonNull;

/**
 * A functional abstraction of a map. Implementations of this class provide the map engine specific functionality behind the OverlayToolbar.
 */
public abstract class MapActionProvider {

    /**
     * The radius of the Earth in meters.
     */
    public static final int EARTH_RADIUS = 6378100;
    /**
     * The layer used by the option builders when none is given.
     */
    public static final String DEFAULT_LAYER = "default layer";

    /**
     * Null until setToolbar is called; the legend operations do nothing without it.
     */
    private OverlayToolbar mToolbar;
    private AnnotationInfoAdapter mAnnotationInfoAdapter;

    /**
     * Associates this provider with an overlay toolbar. This is used internally when the provider is associated with a toolbar.
     */
    protected void setToolbar(OverlayToolbar toolbar) {
        mToolbar = toolbar;
    }

    /**
     * Perform the action associated with the location button at any time.
     * Implementations may alter the state of the underlying map view.
     */
    public abstract void doLocationAction();

    /**
     * Perform the action associated with the extents button at any time.
     * Implementations may alter the state of the underlying map view.
     */
    public abstract void doExtentsAction();

    protected abstract void removeLocation();

    /**
     * Default implementation for performing the legend button action.
     * Implementations will need to handle the creation of the legend and updating the legend.
     */
    protected void doLegendAction() {
        if (mToolbar != null) {
            // The view model gets the visibility after the toggle, not the requested state.
            mToolbar.toggleLegend();
            MapViewModel mapViewModel = getMapViewModel();
            if (mapViewModel != null) {
                mapViewModel.setLegendDisplayed(mToolbar.isLegendVisible());
            }
        }
    }

    /**
     * This method will cause the toolbar to rebuild the legend based on the marker options.
     */
    public void updateLegend() {
        // Hiding first makes the rebuild start from a hidden legend. setLegendState then restores
        // the visibility.
        if (mToolbar != null && mToolbar.getLegend() != null) { //Only update legend if available
            mToolbar.hideLegend();
            mToolbar.updateLegend();
            mToolbar.setLegendState();
        }
    }

    /**
     * Set whether clustering of annotation markers is enabled.
     *
     * @param enabled true to enable clustering
     */
    public abstract void setClustering(boolean enabled);

    /**
     * Perform the clustering of annotations.
     */
    public abstract void cluster();

    /**
     * Does nothing by default; subclasses may override it.
     */
    void doShowHidePanelsAction(OverlayToolbar toolbar) {}

    /**
     * Set an {@link AnnotationInfoAdapter} to customize the info window.
     * if no custom AnnotationInfoAdapter was set, the default implementation will be used.
     *
     * @param adapter The adapter to use when providing the info window for a marker.
     */
    public void setAnnotationInfoAdapter(AnnotationInfoAdapter adapter) {
        mAnnotationInfoAdapter = adapter;
    }

    public AnnotationInfoAdapter getAnnotationInfoAdapter() {
        return mAnnotationInfoAdapter;
    }

    /**
     * Adds a {@link FioriMarker} based on a given {@link FioriMarkerOptions} to the map.
     *
     * @param markerOptions the options to build a marker from
     */
    public abstract void addMarker(@NonNull FioriMarkerOptions markerOptions);

    /**
     * Adds a {@link FioriPolyline} based on a given {@link FioriPolylineOptions} to the map.
     *
     * @param polylineOptions the options to build a polyline from
     */
    public abstract void addPolyline(@NonNull FioriPolylineOptions polylineOptions);

    /**
     * Adds a circle based on a given {@link FioriCircleOptions} to the map.
     *
     * @param circleOptions the options to build a circle from
     */
    public abstract void addCircle(@NonNull FioriCircleOptions circleOptions);

    /**
     * Adds a {@link FioriPolygon} based on a given {@link FioriPolygonOptions} to the map.
     *
     * @param polygonOptions the options to build a polygon from
     */
    public abstract void addPolygon(@NonNull FioriPolygonOptions polygonOptions);

    /**
     * Deletes a {@link FioriMarker} based on a given {@link FioriMarkerOptions} from the map.
     *
     * @param markerOptions the options to build a marker from
     */
    public abstract void deleteMarker(@NonNull FioriMarkerOptions markerOptions);

    /**
     * Deletes a {@link FioriPolyline} based on a given {@link FioriPolylineOptions} from the map.
     *
     * @param polylineOptions the options to build a polyline from
     */
    public abstract void deletePolyline(@NonNull FioriPolylineOptions polylineOptions);

    /**
     * Deletes a circle based on a given {@link FioriCircleOptions} from the map.
     *
     * @param circleOptions the options to build a circle from
     */
    public abstract void deleteCircle(@NonNull FioriCircleOptions circleOptions);

    /**
     * Deletes a {@link FioriPolygon} based on a given {@link FioriPolygonOptions} from the map.
     *
     * @param polygonOptions the options to build a polygon from
     */
    public abstract void deletePolygon(@NonNull FioriPolygonOptions polygonOptions);

    /**
     * Clears all marker options from the map.
     */
    public abstract void clear();

    /**
     * Hide all Annotation or Annotations in a specific layer
     * @param layerName the name of the layer to hide, or null to hide all layers
     */
    public abstract void hideLayer(String layerName);

    /**
     * Displays all hidden Annotation or Annotations in a specific layer
     * If the layer name is null, then all layers will be displayed
     * @param layerName the name of the layer to show, or null to display all layers
     */
    public abstract void showLayer(String layerName);

    /**
     * Programmatically select marker
     *
     * @param markerOptions the {@link FioriMarkerOptions} to select.
     */
    public abstract void selectMarker(FioriMarkerOptions markerOptions);

    public abstract void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults);

    /**
     * Returns null by default, so the legend state is not persisted unless a subclass overrides
     * this.
     */
    public MapViewModel getMapViewModel() {
        return null;
    }
}
