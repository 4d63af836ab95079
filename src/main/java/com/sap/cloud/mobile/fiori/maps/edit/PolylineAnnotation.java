package com.sap.cloud.mobile.fiori.maps.edit;

/**
 * An {@link Annotation} saved by the map editor for the {@link MapEditor.AnnotationType#POLYLINE}
 * type: a line through the points, in order.
 *
 * @param <T> the type of the points
 */
public class PolylineAnnotation<T> extends Annotation<T> {
}
