package com.sap.cloud.mobile.fiori.maps.edit;

/**
 * An {@link Annotation} saved by the map editor for the {@link MapEditor.AnnotationType#POINT}
 * type: the single point placed on the map.
 *
 * @param <T> the type of the points
 */
public class PointAnnotation<T> extends Annotation<T> {
}
