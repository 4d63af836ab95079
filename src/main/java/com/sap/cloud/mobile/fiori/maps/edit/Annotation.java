/*
 * Holds the points in a mutable list that starts empty. getPoints hands out that same list, so
 * changing it changes the annotation. setPoints stores the given list itself, replacing the old
 * one.
 */
package com.sap.cloud.mobile.fiori.maps.edit;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a map editing session, handed to {@link EditorView.OnSaveListener}: the edited
 * points in their order. The subclass tells what they form: {@link PointAnnotation},
 * {@link PolylineAnnotation} or {@link PolygonAnnotation}.
 *
 * @param <T> the type of the points (the map editor gives {@code FioriPoint}s)
 */
public abstract class Annotation<T> {

    private List<T> mPoints = new ArrayList<>();

    /**
     * @return the points of the annotation, in order
     */
    public List<T> getPoints() {
        return mPoints;
    }

    /**
     * Sets the points of the annotation, in order.
     *
     * @param points the points
     */
    public void setPoints(List<T> points) {
        mPoints = points;
    }
}
