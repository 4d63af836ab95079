/*
 * Helpers for view tests run on Robolectric's main looper. root gives a FrameLayout in a started
 * activity, and show adds a view to it and drains the looper so the view is laid out. tap sends a
 * down and an up event at the centre of the view's visible area through its root view, then drains
 * pending work, so click handlers have run when it returns.
 */
package com.sap.cloud.mobile.fiori;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;

/** A caller's screen for the controls: an activity under the manifest's theme (FioriTheme). */
public final class Screen {
    /**
     * Holds static helpers only.
     */
    private Screen() {
    }

    /** A started activity whose content is an empty FrameLayout. */
    public static FrameLayout root() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        return root;
    }

    /** Adds the view full width, wrapping its height, and lets it lay out. */
    public static <T extends View> T show(FrameLayout root, T view) {
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        idle();
        return view;
    }

    public static void idle() {
        // Runs the tasks queued on the main looper that are due now; work posted with a delay into
        // the future stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the middle of the visible part of {@code target}, delivered to its window. */
    public static void tap(View target) {
        View window = target.getRootView();
        Rect visible = new Rect();
        // The rect is in the root view's coordinates, which is where the window dispatches, and
        // excludes clipped parts; visible (0,100)-(1080,300) gives a tap at (540,200).
        target.getGlobalVisibleRect(visible);
        float x = visible.exactCenterX();
        float y = visible.exactCenterY();
        long down = SystemClock.uptimeMillis();
        MotionEvent d = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        window.dispatchTouchEvent(d);
        // Same position, 50 ms after the down, well under the long-press timeout, so the pair
        // reads as a click.
        MotionEvent u = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(u);
        // Both events came from MotionEvent's pool and are returned once dispatched.
        d.recycle();
        u.recycle();
        idle();
    }
}
