package com.sap.cloud.mobile.fiori.maps.edit;

/**
 * An {@link Annotation} saved by the map editor for the {@link MapEditor.AnnotationType#POLYGON}
 * type: a closed shape through the points, in order; the last point joins the first.
 *
 * @param <T> the type of the points
 */
public class PolygonAnnotation<T> extends Annotation<T> {
}
