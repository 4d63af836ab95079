/*
 * Makes a WebView take part in nested scrolling by turning each vertical touch move into a
 * pre-scroll offer to the parent, a WebView scroll and a report of the leftover, all through one
 * NestedScrollingChildHelper. onTouchEvent keeps the gesture state in lastY and nestedOffsetY
 * between events. A gesture always opens with startNestedScroll on ACTION_DOWN and closes with
 * stopNestedScroll on ACTION_UP or ACTION_CANCEL. Every NestedScrollingChild method forwards to
 * the helper, which finds the parent and remembers it between start and stop.
 */
package com.sap.cloud.mobile.foundation.authentication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

/**
 * The WebView of the authentication screen (layout activity_webview): a nested scrolling child, so
 * that a CoordinatorLayout parent sees its vertical scrolls, both the part the WebView consumes and
 * the part it leaves over at the page's ends.
 */
public class NestedWebView extends WebView implements NestedScrollingChild {

    /**
     * The helper links this view to its nested scrolling parent; scrollOffset receives how far the
     * view moved in the window, and scrollConsumed how much of a scroll the parent took.
     */
    private final NestedScrollingChildHelper childHelper;
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    /**
     * The Y of the previous event in this view's coordinates, corrected for any move of the view,
     * so the next delta measures only the finger's travel.
     */
    private int lastY;
    /**
     * How far this view has been moved by the parent's consumption during the current gesture;
     * the events handed to the WebView are offset by it, so the page does not jump.
     */
    private int nestedOffsetY;

    public NestedWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The helper is created before setNestedScrollingEnabled below, because the override uses
        // it; without enabling, the helper's start and dispatch calls return false and nothing
        // reaches the parent.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A copy is offset and passed on, so the caller's event keeps its coordinates; the copy is
        // recycled before returning.
        MotionEvent event = MotionEvent.obtain(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        int eventY = (int) ev.getY();
        // The WebView sees positions as if the view had not moved during this gesture.
        event.offsetLocation(0, nestedOffsetY);
        boolean handled;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = eventY;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                handled = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up: lastY 500 and eventY 470 give 30.
                int deltaY = lastY - eventY;
                // The parent may take part of the scroll first (e.g. collapsing an app bar).
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    // Continuing the example, a parent that consumes 20 and moves the view up 20
                    // sets scrollOffset[1] to -20, which leaves a deltaY of 10 for the page.
                    deltaY -= scrollConsumed[1];
                    event.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                // The view moved with the parent, so the finger's next Y is read against the
                // shifted view: 470 - (-20) = 490, which means no new delta while the finger holds
                // still.
                lastY = eventY - scrollOffset[1];
                int oldScrollY = getScrollY();
                handled = super.onTouchEvent(event);
                // What the page could not scroll goes back to the parent.
                int consumedY = getScrollY() - oldScrollY;
                // Only the part the page did not scroll goes back: with deltaY 10 at the page's
                // end and 4 pixels scrolled, the parent is offered 6.
                if (dispatchNestedScroll(0, consumedY, 0, deltaY - consumedY, scrollOffset)) {
                    event.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    lastY -= scrollOffset[1];
                }
                break;
            default:
                // ACTION_UP, ACTION_CANCEL and the pointer events end or pass through the gesture.
                handled = super.onTouchEvent(event);
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    stopNestedScroll();
                }
                break;
        }
        event.recycle();
        return handled;
    }

    /**
     * All NestedScrollingChild methods below hand over to childHelper unchanged.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        @Nullable int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
