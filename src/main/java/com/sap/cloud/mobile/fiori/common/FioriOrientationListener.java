/*
 * Turns raw sensor angles into portrait or landscape changes, starting from the configuration's
 * orientation and calling changeOrientation only when the tracked state flips. Angles between the
 * bands leave the state unchanged, so small tilts near a boundary do not toggle it.
 */
package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

public class FioriOrientationListener extends OrientationEventListener {

    // sensor angle ranges; LEFT and RIGHT are treated as landscape
    private static final int ANGLE_LEFT_START = 240;
    private static final int ANGLE_LEFT_END = 300;

    // TOP and BOTTOM are treated as portrait
    private static final int ANGLE_TOP_START = 150;
    private static final int ANGLE_TOP_END = 210;

    private static final int ANGLE_RIGHT_START = 60;
    private static final int ANGLE_RIGHT_END = 120;

    private static final int ANGLE_BOTTOM_START = 330;
    /**
     * The bottom band wraps through zero, so it is checked as two ranges, 330 to 360 and 0 to 30.
     */
    private static final int ANGLE_BOTTOM_END = 30;

    private static final int ANGLE_MIN = 0;
    private static final int ANGLE_MAX = 360;

    private boolean mIsLandscape;

    /**
     * @param context the context to listen to sensor event
     */
    public FioriOrientationListener(Context context) {
        super(context);

        // check which orientation you currently are in
        Configuration configuration = context.getResources().getConfiguration();
        mIsLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Example: while landscape, an angle of 20 switches to portrait, but 45 lies in no
        // portrait band and changes nothing; an unknown angle of -1 is below every range.
        if(mIsLandscape &&
                (orientation >= ANGLE_MIN && orientation <= ANGLE_BOTTOM_END ||
                        orientation >= ANGLE_TOP_START && orientation <= ANGLE_TOP_END ||
                        orientation >= ANGLE_BOTTOM_START && orientation <= ANGLE_MAX)) {
            mIsLandscape = false;
            changeOrientation(Configuration.ORIENTATION_PORTRAIT);
        }else if (!mIsLandscape &&
                (orientation >= ANGLE_RIGHT_START && orientation <= ANGLE_RIGHT_END ||
                        orientation >= ANGLE_LEFT_START && orientation <= ANGLE_LEFT_END)) {
            mIsLandscape = true;
            changeOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Does nothing here; a subclass overrides it to react to the Configuration orientation
     * constant it receives.
     */
    public void changeOrientation(int orientation){

    }
}
