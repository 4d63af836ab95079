/*
 * Extends the material bottom sheet so that each layout pass also records two measures the map
 * needs. They are recomputed on every pass, after the base class has placed the sheet, and stay 0
 * before the first one. The static from helper returns the behavior already attached to a view, or
 * attaches a fresh one and asks for a new layout.
 */
package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The bottom sheet behavior of the map's info sheet on phones (and tablets in portrait). It is a
 * {@link BottomSheetBehavior} that does not fit its contents, so the expanded state stops at the
 * expanded offset (below the search bar), and that exposes the parent's height and the top of the
 * half-expanded sheet, which the map view uses to size the sheet and to tell whether a point is
 * hidden by it.
 *
 * @param <V> the type of the sheet view
 */
public class MapBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /** Top of the sheet in the half-expanded state, in the parent's coordinates; 0 until laid out. */
    public int halfExpandedOffset;
    /** Height of the parent {@link CoordinatorLayout}; 0 until laid out. */
    public int parentHeight;

    public MapBottomSheetBehavior() {
        super();
        // BottomSheetBehavior uses the half-expanded state only when fitToContents is false, so
        // both constructors turn it off before any layout.
        setFitToContents(false);
    }

    public MapBottomSheetBehavior(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setFitToContents(false);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        parentHeight = parent.getHeight();
        // The top of the half-expanded sheet lies the ratio times the height above the bottom.
        // With a height of 2000 and a ratio of 0.3 the offset is 2000 × 0.7 = 1400; the cast
        // truncates any fraction.
        halfExpandedOffset = (int) (parentHeight * (1 - getHalfExpandedRatio()));
        return handled;
    }

    /**
     * Returns the {@code MapBottomSheetBehavior} of a child of a {@link CoordinatorLayout}; a child
     * without one gets a new one.
     *
     * @param view the sheet
     * @param <V>  the type of the sheet view
     * @return the sheet's behavior
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public static <V extends View> MapBottomSheetBehavior<V> from(@NonNull V view) {
        // The view must be a child of a CoordinatorLayout, since other layout params make this
        // cast throw. A plain BottomSheetBehavior already attached is replaced, not reused.
        CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        CoordinatorLayout.Behavior<?> behavior = coordinatorParams.getBehavior();
        if (behavior instanceof MapBottomSheetBehavior) {
            return (MapBottomSheetBehavior<V>) behavior;
        }
        MapBottomSheetBehavior<V> mapBehavior = new MapBottomSheetBehavior<>();
        coordinatorParams.setBehavior(mapBehavior);
        // The parent lays the sheet out again with its new behavior.
        view.requestLayout();
        return mapBehavior;
    }
}
