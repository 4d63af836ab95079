package com.sap.cloud.mobile.fiori.maps;

/**
 * Provides the info window shown for a selected marker; set on a {@link MapActionProvider}.
 */
public interface AnnotationInfoAdapter {
}
