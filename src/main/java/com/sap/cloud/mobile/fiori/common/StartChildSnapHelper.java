/*
 * Snaps a RecyclerView so that the child whose leading edge is nearest the list's start edge lines
 * up with that edge, rather than centering it as LinearSnapHelper does. findSnapView picks that
 * child, and calculateDistanceToFinalSnap gives the scroll offset that aligns it. Both measure
 * through OrientationHelper instances that are cached per layout manager.
 */
package com.sap.cloud.mobile.fiori.common;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snap to nearest view start point when scrolling to a child in a linear layout horizontally or vertically.
 *
 */
public class StartChildSnapHelper extends LinearSnapHelper {

    /**
     * These helpers are cached. Each getter rebuilds its helper when the wrapped layout manager
     * differs from the one passed in, so this snap helper stays correct when attached to another
     * RecyclerView.
     */
    private OrientationHelper mVerticalHelper;
    private OrientationHelper mHorizontalHelper;

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // Index 0 holds the x distance and index 1 the y distance. An axis that cannot scroll
        // stays at 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(layoutManager, targetView, getHorizontalOrientationHelper(layoutManager));
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(layoutManager, targetView, getVerticalOrientationHelper(layoutManager));
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // When both axes can scroll, the vertical axis decides the snap view.
        if (layoutManager.canScrollVertically()) {
            return findStartView(layoutManager, getVerticalOrientationHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            return findStartView(layoutManager, getHorizontalOrientationHelper(layoutManager));
        }
        return null;
    }

    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        final int childCount = layoutManager.getChildCount();
        View closestChild = null;

        if (childCount == 0) {
            return null;
        }
        // With clipToPadding the visible start sits after the padding; otherwise it is the raw
        // edge at 0. Example: with padding 16, children starting at -30 and 60 give distances 46
        // and 44, so the second child wins.
        int startCoordinate = layoutManager.getClipToPadding() ? helper.getStartAfterPadding() : 0;
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childStartCoordinate = helper.getDecoratedStart(child);
            int absDistance = Math.abs(childStartCoordinate - startCoordinate);

            // Strict less-than keeps the earlier child in layout order when two distances tie.
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    private int distanceToStart(RecyclerView.LayoutManager layoutManager, View child, OrientationHelper helper) {
        int startCoordinate = layoutManager.getClipToPadding() ? helper.getStartAfterPadding() : 0;
        // The result is signed. A child starting at 40 with padding 16 gives 24, a forward scroll;
        // a negative value scrolls back.
        return helper.getDecoratedStart(child) - startCoordinate;
    }

    private OrientationHelper getVerticalOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        if (mVerticalHelper == null || mVerticalHelper.getLayoutManager() != layoutManager) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }

    private OrientationHelper getHorizontalOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null || mHorizontalHelper.getLayoutManager() != layoutManager) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }
}
