package com.sap.cloud.mobile.fiori.maps;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Provides the info window shown for a selected marker; set on a {@link MapActionProvider}, whose
 * map implementation asks it for the view and shows its default window when it gives none.
 */
public interface AnnotationInfoAdapter {

    /**
     * Returns the view of the info window for the marker built from the given options.
     *
     * @param markerOptions the options of the selected marker
     * @return the info window's view, or null for the default window
     */
    @Nullable
    View getInfoWindow(@NonNull FioriMarkerOptions markerOptions);
}
