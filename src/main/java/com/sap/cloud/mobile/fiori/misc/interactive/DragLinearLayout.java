/*
 * Implements dragging with plain touch handling and view translations. A handle's touch listener,
 * or startDragDetection, names a pending child; the intercept and touch handlers turn it into the
 * dragged child once vertical movement passes the slop. While dragging, only translationY changes,
 * and it is measured against the children's untouched layout positions. The view tree is reordered
 * only on a drop.
 */
package com.sap.cloud.mobile.fiori.misc.interactive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A vertical LinearLayout whose children can be reordered by dragging them by their drag handles.
 * <p>
 * A touch that goes down on a child's drag handle, or a child named by
 * {@link #startDragDetection(View)} while the finger is down, starts a drag once the finger moves
 * past the touch slop. While dragging, the child follows the finger and the children it passes move
 * out of its way. When the finger is lifted the child is moved to its new place, one neighbour at a
 * time, and the swap listener is told of each step.
 */
public class DragLinearLayout extends LinearLayout {

    /**
     * Told of each swap of two neighbouring children, after it is made.
     */
    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    private static final float DRAG_ELEVATION_DP = 8f;

    private final int mTouchSlop;
    private OnViewSwapListener mOnViewSwapListener;

    /** The child a drag was asked for; the drag starts when the finger has moved far enough. */
    private View mPendingView;
    /** The child being dragged, or null. */
    private View mDragView;
    /**
     * Both indices refer to the original child order, because no child is moved until the drop.
     */
    private int mDragStartIndex;
    private int mDragTargetIndex;
    private float mDownY;

    public DragLinearLayout(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnViewSwapListener(@Nullable OnViewSwapListener listener) {
        mOnViewSwapListener = listener;
    }

    /**
     * Makes a child of this layout draggable by the given handle.
     *
     * @param child the child
     * @param dragHandle the view inside the child that starts a drag when touched
     */
    @SuppressLint("ClickableViewAccessibility")
    public void addDragView(@NonNull View child, @NonNull View dragHandle) {
        // ViewGroup calls onInterceptTouchEvent before handing ACTION_DOWN to children, so the
        // intercept first clears mPendingView and then this listener sets it. Returning false lets
        // the handle process the touch as usual; the drag only begins on a later move.
        dragHandle.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mPendingView = child;
            }
            return false;
        });
    }

    /**
     * Asks for a drag of the child that holds the given view, for the touch in progress: it starts
     * when the finger moves past the touch slop.
     *
     * @param view a child of this layout or a view inside one
     */
    public void startDragDetection(@NonNull View view) {
        // Walks up from the view to the direct child of this layout. The view has to be inside
        // this layout for the walk to stop here.
        View child = view;
        while (child.getParent() != this) {
            child = (View) child.getParent();
        }
        mPendingView = child;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPendingView = null;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDragView == null && mPendingView != null && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    startDrag();
                }
                // Once the drag has started this returns true. ViewGroup then sends ACTION_CANCEL
                // to the child under the finger and delivers the rest of the gesture to
                // onTouchEvent.
                return mDragView != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragView == null) {
                    mPendingView = null;
                }
                return mDragView != null;
            default:
                return mDragView != null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch: keep it if it started on a handle.
                return mPendingView != null;
            case MotionEvent.ACTION_MOVE:
                // Repeats the slop test for gestures that came straight here, which happens when
                // no child took the down event.
                if (mDragView == null && mPendingView != null && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    startDrag();
                }
                if (mDragView != null) {
                    // The child moves by the distance the finger has moved since the down event: a
                    // finger 130 px below its start moves the child 130 px down.
                    mDragView.setTranslationY(ev.getY() - mDownY);
                    updateDragTarget();
                    return true;
                }
                return mPendingView != null;
            case MotionEvent.ACTION_UP:
                if (mDragView != null) {
                    finishDrag(true);
                    return true;
                }
                mPendingView = null;
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (mDragView != null) {
                    finishDrag(false);
                    return true;
                }
                mPendingView = null;
                return false;
            default:
                return mDragView != null;
        }
    }

    private void startDrag() {
        View view = mPendingView;
        mPendingView = null;
        // Children of a disabled (non-editable) list are not reordered.
        if (view == null || !view.isEnabled() || indexOfChild(view) < 0) {
            return;
        }
        // From here on the gesture belongs to the drag. Both indices start at the child's current
        // place, so a drop without movement reorders nothing.
        mDragView = view;
        mDragStartIndex = indexOfChild(view);
        mDragTargetIndex = mDragStartIndex;
        mDragView.setTranslationZ(DRAG_ELEVATION_DP * getResources().getDisplayMetrics().density);
        mDragView.setPressed(false);
        ViewParent parent = getParent();
        if (parent != null) {
            // Stops a scrolling parent from taking the vertical moves as a scroll; finishDrag
            // gives that right back.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /** The height a child takes in the layout, margins included. */
    private int getExtent(View child) {
        int extent = child.getHeight();
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            extent += ((MarginLayoutParams) lp).topMargin + ((MarginLayoutParams) lp).bottomMargin;
        }
        return extent;
    }

    /**
     * Finds the place the dragged child's centre has reached and moves the children between its
     * start and that place out of its way.
     */
    private void updateDragTarget() {
        float center = mDragView.getTop() + mDragView.getTranslationY() + mDragView.getHeight() / 2f;
        int target = mDragStartIndex;
        // The target compares the child's centre with the midpoints of the other children's
        // unshifted slots. Take four 100 px children at tops 0, 100, 200 and 300, and drag child 1
        // by 130 px. Its centre is at 100 + 130 + 50 = 280, which passes child 2's midpoint at 250
        // but not child 3's at 350, so the target is 2.
        for (int i = mDragStartIndex + 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (center > child.getTop() + child.getHeight() / 2f) {
                target = i;
            }
        }
        for (int i = mDragStartIndex - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (center < child.getTop() + child.getHeight() / 2f) {
                target = i;
            }
        }
        mDragTargetIndex = target;
        int extent = getExtent(mDragView);
        // Children between the start and the target shift toward the start by the dragged child's
        // extent, filling the slot it left; in the example child 2 moves up 100 px. All other
        // children are reset to 0, so reversing the drag puts them back.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mDragView) {
                continue;
            }
            if (i > mDragStartIndex && i <= target) {
                child.setTranslationY(-extent);
            } else if (i < mDragStartIndex && i >= target) {
                child.setTranslationY(extent);
            } else {
                child.setTranslationY(0);
            }
        }
    }

    /**
     * Puts every child back in place and, when dropped, moves the dragged child to its new place
     * one neighbour at a time, telling the swap listener of each step.
     */
    private void finishDrag(boolean drop) {
        View view = mDragView;
        mDragView = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(0);
        }
        view.setTranslationZ(0);
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        // A cancelled gesture only restores the views, and the order stays as it was.
        if (!drop) {
            return;
        }
        // Moves the child one slot per step, so the listener sees each swap of neighbours. Going
        // from 1 to 3, the first step removes the child at 1, adds it at 2 (after the former child
        // 2) and reports onSwap(view, 1, other, 2). The second step does the same from 2 to 3.
        int index = mDragStartIndex;
        while (index != mDragTargetIndex) {
            int next = index < mDragTargetIndex ? index + 1 : index - 1;
            // Read before the removal, while next still names the neighbour.
            View other = getChildAt(next);
            removeViewAt(index);
            addView(view, next);
            if (mOnViewSwapListener != null) {
                mOnViewSwapListener.onSwap(view, index, other, next);
            }
            index = next;
        }
    }
}
