package com.sap.cloud.mobile.onboarding.utility;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Utility class to add touchable delegates to button.
 */
public class ButtonHelper {

    /**
     * Add a touchable delegate to a view with a larger touch area than the view's.
     * @param view Object with a height smaller than the minimum recommended height to add a touchable delegate to.
     * @param context Context where the view is contained.
     */
    public static void addTouchableDelegate(final View view, final Context context) {
        final View parent = (View)view.getParent();
        // Posted so the hit rect is read after the parent has laid out the view.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);

                // add 6 dp on every side
                int paddingDp = 6;
                float density = context.getResources().getDisplayMetrics().density;
                // At a density of 2.0 this gives round(6 * 2.0) = 12 px per side, so a 40 x 40 px
                // view gets a 64 x 64 px touch area.
                int pixelDelta = Math.round(paddingDp * density);

                rect.top -= pixelDelta;
                rect.bottom += pixelDelta;
                rect.left -= pixelDelta;
                rect.right += pixelDelta;

                // A parent holds only one TouchDelegate, so calling this for a second child
                // replaces the first.
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
