/*
 * Implements a two-state sheet purely with horizontal translation. Layout places the child
 * normally, records its width and snaps it to the offset of the current state; setState animates
 * the translation to the new offset. The child is held through a weak reference taken at layout. A
 * state change before the first layout is therefore only recorded, and it is applied when the
 * sheet is laid out.
 */
package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.ref.WeakReference;

/**
 * The behavior of the map's info sheet on tablets in landscape: a panel along the start edge of
 * the {@link CoordinatorLayout} that slides in when expanded and out of sight when collapsed.
 *
 * @param <V> the type of the sheet view
 */
public class SideSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /** The sheet is slid out of sight. */
    public static final int STATE_COLLAPSED = 3;
    /** The sheet is shown along the start edge. */
    public static final int STATE_EXPANDED = 4;

    private static final long SLIDE_DURATION = 300;

    /** Width of the shown sheet; 0 until laid out. */
    public int expandedWidth;

    /**
     * Starts collapsed, so the first layout places the sheet out of sight.
     */
    private int mState = STATE_COLLAPSED;
    private WeakReference<V> mViewRef;

    public SideSheetBehavior() {
        super();
    }

    public SideSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        // The parent lays the child out as it would without a behavior, and returning true tells
        // CoordinatorLayout that layout is done. The translation is then set directly, so a
        // relayout never animates.
        parent.onLayoutChild(child, layoutDirection);
        // Weak, so the behavior does not keep a detached sheet alive.
        mViewRef = new WeakReference<>(child);
        expandedWidth = child.getWidth();
        child.setTranslationX(translationForState(child, mState));
        return true;
    }

    /**
     * Slides the sheet in ({@link #STATE_EXPANDED}) or out ({@link #STATE_COLLAPSED}).
     *
     * @param state the new state
     */
    public void setState(int state) {
        mState = state;
        V view = mViewRef == null ? null : mViewRef.get();
        if (view != null) {
            view.animate().translationX(translationForState(view, state)).setDuration(SLIDE_DURATION).start();
        }
    }

    /** A collapsed sheet is moved its own width past the start edge. */
    private float translationForState(View view, int state) {
        if (state == STATE_EXPANDED) {
            return 0;
        }
        // Any state other than STATE_EXPANDED counts as collapsed. With a width of 400 the offset
        // is -400 in left-to-right layout and +400 in right-to-left, which puts the sheet just
        // past the start edge. Before layout the width is 0, and so is the offset.
        boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        return rtl ? view.getWidth() : -view.getWidth();
    }

    /**
     * Returns the {@code SideSheetBehavior} of a child of a {@link CoordinatorLayout}; a child
     * without one gets a new one.
     *
     * @param view the sheet
     * @param <V>  the type of the sheet view
     * @return the sheet's behavior
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public static <V extends View> SideSheetBehavior<V> from(@NonNull V view) {
        // Same contract as MapBottomSheetBehavior.from: the view must sit in a CoordinatorLayout,
        // and any other behavior is replaced.
        CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        CoordinatorLayout.Behavior<?> behavior = coordinatorParams.getBehavior();
        if (behavior instanceof SideSheetBehavior) {
            return (SideSheetBehavior<V>) behavior;
        }
        SideSheetBehavior<V> sideBehavior = new SideSheetBehavior<>();
        coordinatorParams.setBehavior(sideBehavior);
        view.requestLayout();
        return sideBehavior;
    }
}
